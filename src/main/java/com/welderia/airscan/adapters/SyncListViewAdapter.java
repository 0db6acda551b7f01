/*
 * Lists sharing and export targets taken from a map's keys, showing each name with a matching
 * icon. The map value for the row's name is stored on the row under the R.id.any tag. The row id
 * is set to the target's string resource id, so a click handler can tell which target was picked
 * and read its value. Rows reuse a ViewHolder kept in the view tag.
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

import java.util.Map;

public class SyncListViewAdapter extends ArrayAdapter<String>
{
	private final Activity context;
	
	/**
	 * The key order of this map sets the row order, because the constructor and getView both take
	 * positions from keySet's iteration order.
	 */
	private final Map<String, String> namesAndFunctions;
	
	static class ViewHolder
	{
		public ImageView image;
		public TextView text;
	}

	public SyncListViewAdapter(Activity context, int resource, Map<String,String> namesAndFunctions)
	{
		// The keys become the adapter's items, so the row count equals the map's size at
		// construction.
		super(context, R.layout.sync_list_item, namesAndFunctions.keySet().toArray(new String[0]));
		
		this.namesAndFunctions = namesAndFunctions;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		
		if(rowView == null)
		{
			// Inflate the list item layout
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.sync_list_item, null);
			
			// Configure the viewholder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.sync_title);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.sync_icon);
			
			rowView.setTag(viewHolder);
		}
		
		// Fill in the list item controls
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		// The key array is rebuilt on each call. Position p maps to the p-th key in iteration
		// order, which matches the array given to super only while the map is unchanged.
		String name = namesAndFunctions.keySet().toArray(new String[0])[position];
		
		holder.text.setText(name);
		
		// Add the icons based on the action name
		if(name.equals(context.getString(R.string.sync_facebook)))
		{
			holder.image.setImageResource(R.drawable.ic_facebook);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_facebook);
		}
		else if(name.equals(context.getString(R.string.sync_g_drive)))
		{
			holder.image.setImageResource(R.drawable.ic_drive);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_g_drive);
		}
		else if(name.startsWith("Box"))
		{
			// Box matches by prefix, so any name starting with "Box" gets this icon. The row id is
			// set to NO_ID because no string resource stands for it here.
			holder.image.setImageResource(R.drawable.ic_box);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(View.NO_ID);
		}
		else if(name.equals(context.getString(R.string.sync_dropbox)))
		{
			holder.image.setImageResource(R.drawable.ic_dropbox);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_dropbox);
		}
		else if(name.equals(context.getString(R.string.sync_twitter)))
		{
			holder.image.setImageResource(R.drawable.ic_twitter);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_twitter);
		}
		else if(name.equals(context.getString(R.string.sync_email))) {
			holder.image.setImageResource(R.drawable.ic_email);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_email);
		}
		else if(name.startsWith(context.getString(R.string.sync_gallery))) {
			// Gallery also matches by prefix, here the prefix of its localized label.
			holder.image.setImageResource(R.drawable.ic_sd);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_gallery);
		}
		else if(name.equals(context.getString(R.string.sync_sky))){
			holder.image.setImageResource(R.drawable.ic_skydrive);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_sky);
		}
		else if(name.equals(context.getString(R.string.sync_mms))){
			holder.image.setImageResource(R.drawable.ic_mms);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_mms);
		}
		else if(name.equals(context.getString(R.string.sync_print))){
			holder.image.setImageResource(R.drawable.ic_print);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_print);
		}
		else if(name.equals(context.getString(R.string.sync_evernote))){
			holder.image.setImageResource(R.drawable.ic_evernote);
			rowView.setTag(R.id.any, namesAndFunctions.get(name));
			rowView.setId(R.string.sync_evernote);
		}
		
		// A name that matches no branch keeps whatever icon, tag and id a recycled row had before.
		return rowView;
	}
}
