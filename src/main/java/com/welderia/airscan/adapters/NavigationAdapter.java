/*
 * Builds the navigation drawer rows from DrawerItem objects, reusing inflated rows through a
 * ViewHolder. Each row is either a spinner entry, which shows the login layout on a shadow
 * background, or a normal entry with a bold blue title and an icon.
 */
package com.welderia.airscan.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.component.DrawerItem;
import com.welderia.airscan.util.AppUtil;

import java.util.List;

public class NavigationAdapter extends ArrayAdapter<DrawerItem> {
	
	List<DrawerItem> drawerItemList;
	
	private final Activity context;

	public NavigationAdapter(Activity context, int resourceID, List<DrawerItem> navigationList) {
		// getView inflates nav_list_item itself, so resourceID reaches only the base adapter; the
		// list is shared with the base, so getCount and the rows read the same items.
		super(context, resourceID, navigationList);
		drawerItemList = navigationList;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		ViewHolder viewHolder;
		
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.nav_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.nav_title);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.nav_icon);
			viewHolder.loginLayout = (LinearLayout) rowView.findViewById(R.id.login_button_layout);

			rowView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		ViewHolder tag = (ViewHolder) rowView.getTag();
		DrawerItem dItem = drawerItemList.get(position);
		// Spinner items only show the login layout and the shadow background. Text, colour, style
		// and icon are set for the other items only, and each kind clears what the other set.
		if(dItem.isSpinner()){
			viewHolder.loginLayout.setVisibility(View.VISIBLE);
			rowView.setBackgroundDrawable(AppUtil.getDrawableRes(R.drawable.shadow_drop));
			// A recycled row may still hold an item's title and icon.
			viewHolder.text.setText("");
			viewHolder.image.setImageDrawable(null);
		} else {
			rowView.setBackgroundDrawable(null);
			// INVISIBLE rather than GONE keeps the login layout taking up its space in the row
			// layout.
			viewHolder.loginLayout.setVisibility(View.INVISIBLE);
			viewHolder.text.setText(dItem.getItemName());
			viewHolder.text.setTextColor(AppUtil.getColorRes(R.color.new_blue));
			viewHolder.text.setTextAppearance(getContext(), R.style.BoldText);
			// Set on every bind so that a row recycled from a spinner entry, whose icon was
			// cleared, shows an icon again.
			viewHolder.image.setImageResource(dItem.getImgResID());
		}

        return rowView;
	}
	
	static class ViewHolder {
		public Spinner	spinner;
		public LinearLayout loginLayout;
		public TextView text;
		public ImageView image;
	}
	
}
