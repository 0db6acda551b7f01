/*
 * Renders each DrawerItem as a dialog list row showing its name and icon. Rows are recycled
 * through a ViewHolder stored in the view's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.welderia.airscan.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.component.DrawerItem;
import com.welderia.airscan.util.AppUtil;

import java.util.List;

public class ScanSelectionDialogAdapter extends ArrayAdapter<DrawerItem>
{
    /**
     * This is the same list handed to the ArrayAdapter superclass, so getView reads the same items
     * the adapter counts.
     */
    List<DrawerItem> drawerItemList;

    private final Activity context;

    public ScanSelectionDialogAdapter(Activity context, int textViewResourceId, List<DrawerItem> objects)
    {
        super(context, textViewResourceId, objects);
        this.drawerItemList = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;

        ViewHolder holder = null;

        if(rowView == null)
        {
            // Inflate the list item layout
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.sync_list_item, null);

            // Configure the viewholder
            holder = new ViewHolder();
            holder.text = (TextView) rowView.findViewById(R.id.sync_title);
            holder.image = (ImageView) rowView.findViewById(R.id.sync_icon);

            rowView.setTag(holder);
        }
        else
        {
            // A recycled row already carries the holder that was set on it when it was inflated.
            holder = (ViewHolder) rowView.getTag();
        }

        DrawerItem drawerItem = drawerItemList.get(position);

        // Set the title and icon for this row item
        holder.text.setText(drawerItem.getItemName());
        // The color is set on every bind, not only on inflation, so a recycled row always shows
        // black text.
        holder.text.setTextColor(AppUtil.getColorRes(R.color.Black));
        holder.image.setImageResource(drawerItem.getImgResID());

        return rowView;
    }

    static class ViewHolder
    {
        public TextView text;
        public ImageView image;
    }
}
