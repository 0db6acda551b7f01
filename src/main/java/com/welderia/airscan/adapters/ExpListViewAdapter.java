/*
 * Adapts a list of group titles, and a map from each title to its texts, for an
 * ExpandableListView. Groups are looked up by position. A group's children are looked up in the
 * map by the group's title, so two groups with the same title show the same texts. Each row is a
 * TextView inflated from a group or child layout, or the recycled view the list passes back.
 */
package com.welderia.airscan.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welderia.airscan.R;

import java.util.List;
import java.util.Map;

/**
 * The help topics of the About screen: each group title opens to its texts.
 */
public class ExpListViewAdapter extends BaseExpandableListAdapter {

	private final Activity context;
	private final List<String> groups;
	private final Map<String, List<String>> children;

	public ExpListViewAdapter(Activity context, List<String> groups, Map<String, List<String>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A title missing from the map gives a group with no children instead of a
		// NullPointerException.
		List<String> texts = children.get(groups.get(groupPosition));
		return texts == null ? 0 : texts.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list asks only for positions below getChildrenCount, which is zero for a title
		// missing from the map.
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so the same child position in different groups gets the same
		// id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as it is; the cast needs each layout's root to be a
		// TextView.
		TextView view = (TextView) (convertView != null ? convertView
				: context.getLayoutInflater().inflate(R.layout.exp_group_item, parent, false));
		view.setText((String) getGroup(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: context.getLayoutInflater().inflate(R.layout.exp_child_item, parent, false));
		view.setText((String) getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
