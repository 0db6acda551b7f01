/*
 * Shows a short message as a coloured text band across the top of an activity's content view, and
 * removes it after a delay. show() builds the view, adds it, records the crouton in a shared
 * static list and schedules its removal on the main thread. hide() cancels that timer, detaches
 * the view and drops the crouton from the list. cancelAllCroutons() hides every crouton still in
 * the list.
 */
package com.welderia.airscan.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A short message shown as a coloured band at the top of an activity's content, which goes away
 * by itself after a few seconds.
 */
public class Crouton {

	public static final int STYLE_INFO = 0xFF1E88E5;
	public static final int STYLE_ALERT = 0xFFE53935;
	private static final long DURATION = 3000;

	/**
	 * Holds each crouton from show() until hide(), and is shared by all croutons.
	 */
	private static final List<Crouton> sShowing = new ArrayList<Crouton>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final Activity mActivity;
	private final CharSequence mText;
	private final int mBackgroundColor;
	private TextView mView;

	private final Runnable mRemover = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public Crouton(Activity activity, CharSequence text, int backgroundColor) {
		mActivity = activity;
		mText = text;
		mBackgroundColor = backgroundColor;
	}

	public void show() {
		// A second show() while the view is up does nothing, so it never adds a second view or a
		// second timer; after hide() clears mView, the crouton can be shown again.
		if (mActivity == null || mActivity.isFinishing() || mView != null) {
			return;
		}
		mView = new TextView(mActivity);
		mView.setText(mText);
		mView.setTextColor(Color.WHITE);
		mView.setBackgroundColor(mBackgroundColor);
		mView.setGravity(Gravity.CENTER);
		// 12 dp in pixels; at density 2.0 this gives 24 px.
		int padding = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
		mView.setPadding(padding, padding, padding, padding);
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		sShowing.add(this);
		sHandler.postDelayed(mRemover, DURATION);
	}

	private void hide() {
		// Cancels the pending timer, so a crouton hidden early by cancelAllCroutons gets no second
		// hide later.
		sHandler.removeCallbacks(mRemover);
		if (mView != null && mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		mView = null;
		sShowing.remove(this);
	}

	/** Removes every crouton that is showing. */
	public static void cancelAllCroutons() {
		// Iterates over a copy because hide() removes from sShowing, and removing from the list
		// being iterated would throw ConcurrentModificationException.
		for (Crouton crouton : new ArrayList<Crouton>(sShowing)) {
			crouton.hide();
		}
	}
}
