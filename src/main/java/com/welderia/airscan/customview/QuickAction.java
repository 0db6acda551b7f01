/*
 * Shows actions in a focusable PopupWindow below an anchor view, as a white column of text rows
 * with optional icons. addActionItem builds one row per action and fixes that row's position as
 * the number of rows added before it. Tapping a row dismisses the window, then reports that
 * position to whichever listener is set at tap time. A touch outside the window also dismisses it.
 */
package com.welderia.airscan.customview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welderia.airscan.customview.widgets.ActionItem;

/**
 * A pop-up list of actions under the view that opened it. A tap reports the action's position, in
 * the order the actions were added, and closes the list.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private final Activity mActivity;
	private final LinearLayout mTrack;
	private final PopupWindow mWindow;
	private OnActionItemClickListener mListener;

	public QuickAction(Activity activity) {
		mActivity = activity;
		mTrack = new LinearLayout(activity);
		mTrack.setOrientation(LinearLayout.VERTICAL);
		mTrack.setBackgroundColor(Color.WHITE);
		// The last argument makes the window focusable, so it takes touch and key input while
		// shown; its wrap-content size fits the widest row.
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Outside touches close a PopupWindow only when it has a background drawable, so this is
		// set alongside setOutsideTouchable.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// The position is the row count before this row is added, so the first action reports 0
		// and the second reports 1. Rows are only ever added, so positions never change.
		final int pos = mTrack.getChildCount();
		// 12 dp, so at density 2 the padding is 24 px.
		int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
		TextView row = new TextView(mActivity);
		row.setText(action.getTitle());
		row.setTextColor(Color.BLACK);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad * 2, pad);
		row.setCompoundDrawablePadding(pad);
		if (action.getIcon() != null) {
			// setCompoundDrawables draws nothing without bounds, so the icon is sized to a 24 dp
			// square first.
			action.getIcon().setBounds(0, 0, pad * 2, pad * 2);
			row.setCompoundDrawables(action.getIcon(), null, null, null);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window closes whether or not a listener has been set.
				mWindow.dismiss();
				// mListener is read at tap time, so a listener set after the rows were added still
				// receives the taps.
				if (mListener != null) {
					mListener.onItemClick(pos);
				}
			}
		});
		mTrack.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	/** The pop-up's animation: 0 for none, any other value for the dialog's grow and shrink. */
	public void setAnimStyle(int style) {
		mWindow.setAnimationStyle(style == 0 ? 0 : android.R.style.Animation_Dialog);
	}
}
