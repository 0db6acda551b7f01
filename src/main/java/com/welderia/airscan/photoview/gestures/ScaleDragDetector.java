/*
 * Turns raw touch events into scale, drag and fling calls on a listener. Each event goes first to
 * a platform ScaleGestureDetector, whose callback passes finite pinch factors on. The switch then
 * follows a single finger: down starts a velocity tracker, move reports drags once the touch slop
 * is passed, and up may report a fling before falling through to cancel, which frees the tracker.
 */
package com.welderia.airscan.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Reports pinches as scaling, one-finger moves as drags, and a fast lift as a fling.
 */
public class ScaleDragDetector implements GestureDetector {

	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private final float mMinimumVelocity;
	private OnGestureListener mListener;
	private VelocityTracker mVelocityTracker;
	private float mLastX, mLastY;
	private boolean mIsDragging;

	public ScaleDragDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// NaN or infinite factors are dropped, so the listener's scale stays finite.
				if (mListener != null && !Float.isNaN(factor) && !Float.isInfinite(factor)) {
					mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mLastX = ev.getX();
				mLastY = ev.getY();
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// During a pinch the last position still moves with the finger, so a drag resumed
				// afterwards does not jump by the distance covered while pinching.
				if (isScaling() || ev.getPointerCount() > 1) {
					mLastX = ev.getX();
					mLastY = ev.getY();
					break;
				}
				// Deltas are measured from the last reported position, which stays at the down
				// point until a drag starts. With a slop of 16 px, a move to 10 px starts nothing,
				// and a move to 20 px starts the drag and reports all 20 px.
				float dx = ev.getX() - mLastX, dy = ev.getY() - mLastY;
				if (!mIsDragging) {
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging && mListener != null) {
					mListener.onDrag(dx, dy);
					mLastX = ev.getX();
					mLastY = ev.getY();
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsDragging && mVelocityTracker != null && mListener != null) {
					mVelocityTracker.addMovement(ev);
					// Units of 1000 give velocities in pixels per second.
					mVelocityTracker.computeCurrentVelocity(1000);
					float vx = mVelocityTracker.getXVelocity(), vy = mVelocityTracker.getYVelocity();
					if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
						mListener.onFling(mLastX, mLastY, -vx, -vy);
					}
				}
				// falls through to release the tracker
			case MotionEvent.ACTION_CANCEL:
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mIsDragging = false;
				break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this detector.
		return true;
	}

	@Override
	public boolean isScaling() {
		return mScaleDetector.isInProgress();
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}
}
