package com.welderia.airscan.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welderia.airscan.photoview.gestures.GestureDetector;
import com.welderia.airscan.photoview.gestures.OnGestureListener;
import com.welderia.airscan.photoview.gestures.ScaleDragDetector;

/**
 * Lets the user pinch-zoom and drag the image of an ImageView. The image is first fitted to the
 * view; zoom stays between 1x and 4x of that fit, and a drag never moves the image past its edges.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		View.OnLayoutChangeListener {

	private static final float MAX_SCALE = 4f;

	private ImageView mImageView;
	private final GestureDetector mDetector;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.addOnLayoutChangeListener(this);
		mDetector = new ScaleDragDetector(imageView.getContext());
		mDetector.setOnGestureListener(this);
		update();
	}

	/** Fits the current image to the view again and drops any zoom. */
	public void update() {
		if (mImageView == null) {
			return;
		}
		Drawable d = mImageView.getDrawable();
		int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		mSuppMatrix.reset();
		apply();
	}

	/** Lets go of the ImageView. */
	public void cleanup() {
		if (mImageView != null) {
			mImageView.setOnTouchListener(null);
			mImageView.removeOnLayoutChangeListener(this);
			mImageView = null;
		}
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView == null || mImageView.getDrawable() == null) {
			return false;
		}
		if (v.getParent() != null) {
			// While zoomed in, a pager around the image must not take the drag.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || mDetector.isScaling());
		}
		return mDetector.onTouchEvent(event);
	}

	@Override
	public void onDrag(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		apply();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// A fling carries on a tenth of a second further at its lift-off speed.
		onDrag(-velocityX / 10f, -velocityY / 10f);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * scaleFactor));
		float factor = target / getScale();
		mSuppMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	/** Keeps the image inside the view's edges, then shows it. */
	private void apply() {
		Drawable d = mImageView == null ? null : mImageView.getDrawable();
		if (d == null) {
			return;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		float vw = mImageView.getWidth(), vh = mImageView.getHeight();
		float dx = rect.width() <= vw ? (vw - rect.width()) / 2 - rect.left
				: Math.max(Math.min(0, -rect.left), vw - rect.right);
		float dy = rect.height() <= vh ? (vh - rect.height()) / 2 - rect.top
				: Math.max(Math.min(0, -rect.top), vh - rect.bottom);
		if (vw > 0 && vh > 0) {
			mSuppMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
		}
		mImageView.setImageMatrix(mDrawMatrix);
	}
}
