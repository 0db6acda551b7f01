package com.welderia.airscan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows the user reorders: a long press picks a row up, and as the finger drags it
 * past a neighbour the adapter swaps the two, so the adapter's order is the order shown.
 */
public class DynamicListView extends ListView {

	/** An adapter whose items DynamicListView can reorder. */
	public interface SwappableListAdapter {
		void swap(int start, int end);
	}

	private int mMobilePosition = INVALID_POSITION;

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mMobilePosition = position;
				view.setPressed(true);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMobilePosition == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int target = pointToPosition((int) event.getX(), (int) event.getY());
				if (target != INVALID_POSITION && target != mMobilePosition) {
					SwappableListAdapter adapter = (SwappableListAdapter) getAdapter();
					int step = target > mMobilePosition ? 1 : -1;
					// One neighbour at a time, so a fast drag still moves the row past each one.
					while (mMobilePosition != target) {
						adapter.swap(mMobilePosition, mMobilePosition + step);
						mMobilePosition += step;
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mMobilePosition = INVALID_POSITION;
				super.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
						MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 0));
				return true;
			default:
				return true;
		}
	}
}
