/*
 * Shows one text row per string in the list, where each string holds a tag and a label separated
 * by "--"; getView puts the label in the row's text view and stores the tag on the row.
 */
package com.welderia.airscan.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.util.L;

import java.util.ArrayList;

/**
 * Simple adapter for extra items given as "tag--text" strings
 */
public class ExtraItemsAdapter extends ArrayAdapter<String> {

    private final ArrayList<String> services;
    private Activity mContext;


    public ExtraItemsAdapter(Activity context, int resourceId,  ArrayList<String> services) {
        super(context, R.layout.extra_item, services);
        this.services = services;
        mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;


        if (rowView == null) {
            rowView = mContext.getLayoutInflater().inflate(R.layout.extra_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) rowView.findViewById(R.id.extra_text);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        String text = services.get(position);

        // For "scan--Scan now", arg[0] is "scan" and arg[1] is "Scan now"; a string without "--"
        // throws ArrayIndexOutOfBoundsException at arg[1].
        String[] arg = text.split("--");
        holder.text.setText(arg[1]);
        L.i("setting tag to be " + arg[0]);
        // Keyed under R.id.any so the ViewHolder tag on the same row stays in place.
        rowView.setTag(R.id.any, arg[0]);

        return rowView;
    }

    static class ViewHolder {
        public TextView text;
    }
}
