/*
 * Lists documents by name for the right side drawer, one text row per document, reusing rows
 * through a ViewHolder.
 */
package com.welderia.airscan.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.util.documentmanager.AirScanDocument;

import java.util.ArrayList;

/**
 * Custom list adapter for right side drawer
 */
public class RightListAdapter extends ArrayAdapter<AirScanDocument> {

    private final Activity context;
    static private String TAG = "AdapterRightList";
    private String[] names;
    private ArrayList<AirScanDocument> _documents;

    public RightListAdapter(Activity context, ArrayList<AirScanDocument> documents){
        // document_list_item is given only to the base class; getView below inflates
        // right_side_list for every row.
        super(context, R.layout.document_list_item, documents);
        // Rows read the caller's list, the same one the count follows, so documents added to it
        // show once the caller notifies the change.
        _documents = documents;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        
        if (rowView == null) {
            // Inflating with no parent means the layout_ attributes on the root of right_side_list
            // are not applied.
            rowView = context.getLayoutInflater().inflate(R.layout.right_side_list, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.item_title);

            rowView.setTag(viewHolder);
        } 
        
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // A position at or past the list's size throws IndexOutOfBoundsException; the row shows
        // only the document's name.
        AirScanDocument doc = _documents.get(position);
        holder.text.setText(doc.getDocumentName());
        
        return rowView;
    }

    static class ViewHolder {
        public TextView text;
    }
}
