package com.welderia.airscan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.cloudprint.response.PrintingResponse;
import com.welderia.airscan.util.L;

import java.util.List;

public class PrinterArrayAdapter extends ArrayAdapter<PrintingResponse.Printer> {
    int selectedPosition;

    public PrinterArrayAdapter(Context context, List<PrintingResponse.Printer> listOfPrinters) {
        super(context, R.layout.printer_item, listOfPrinters);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        PrintingResponse.Printer printer = getItem(position);
        selectedPosition  = 0;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent here.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.printer_item, parent, false);
        }
        // Lookup view for data population
        TextView printerName = (TextView) convertView.findViewById(R.id.printer_name);
        TextView printerStatus = (TextView) convertView.findViewById(R.id.printer_status);

        // Populate the data into the template view using the data object
        printerName.setText(printer.getName());
        // The status is shown with no space after the colon, for example "Status:" directly
        // followed by the connection status.
        printerStatus.setText("Status:"+printer.getConnectionStatus());

        // Return the completed view to render on screen
        L.i("printerName:"+printer.getName());
        // This logs getStatus, while the row displays getConnectionStatus.
        L.i("printerStatus:"+printer.getStatus());

        // The tag holds the printer id rather than a view holder, so both findViewById lookups run
        // on every bind.
        convertView.setTag(printer.getId());
        return convertView;
    }

    @Override
    public PrintingResponse.Printer getItem(int position) {
        return super.getItem(position);
    }
}
