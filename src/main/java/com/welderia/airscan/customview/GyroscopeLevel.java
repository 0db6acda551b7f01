/*
 * Draws a spirit-level style indicator: a fixed outer crosshair bitmap centred in the view and a
 * smaller inner crosshair shifted by the device's roll and pitch. Callers push angles through
 * updateRotation, which stores them and invalidates, so onDraw redraws with the new offsets.
 * Bitmaps are decoded and scaled lazily on the first draw and cached in the fields for every later
 * draw.
 */
package com.welderia.airscan.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welderia.airscan.R;

public final class GyroscopeLevel extends View {

	private Paint mPaint;
	/**
	 * Orientation angles in radians; index 1 is read as pitch and index 2 as roll. The initial
	 * zeros centre the indicator if a draw comes before any update.
	 */
	private float[] rotation = new float[3];
	private Bitmap airScanOutside = null;
	private Bitmap airScanInside = null;
	private Bitmap outsideCircle = null;
	private Bitmap innerCircle = null;
	/**
	 * Scratch sizes shared by both bitmaps: the outer block sets and uses them first, then the
	 * inner block overwrites them.
	 */
	int airWidth;
	int airHeight;
	int newWidth;
	int newHeight;

	public GyroscopeLevel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAirScan();
	}

	public GyroscopeLevel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAirScan();
	}

	public GyroscopeLevel(Context context) {
		super(context);
		initAirScan();
	}

	/**
	 * creates mpaint and sets all fields for it
	 */
	private void initAirScan() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mPaint.setStrokeWidth(2f);
		mPaint.setTextSize(40f);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.BLACK);
	}

	/**
	 * updates the field with the rotation of the phone
	 * then invalidates (redraws)
	 */
	public void updateRotation(float[] rotation) {
		// The caller's array is kept by reference, so later writes into it are seen on the next
		// draw.
		this.rotation = rotation;
		invalidate();
	}

	/**
	 * Draws the level bit maps
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		drawAirscan(canvas);
		canvas.restore();
	}

	private void drawAirscan(Canvas canvas) {
		if (airScanOutside == null) {
			// Loads the bitmap
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			// Decodes at half the width and height to cut memory before scaling.
			bitmapOptions.inSampleSize = 2;
			airScanOutside = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.leveling_circle_crosshair, bitmapOptions);
			airWidth = airScanOutside.getWidth();
			airHeight = airScanOutside.getHeight();
			// Target sizes are chosen once, from the canvas width at the first draw; a
			// 720-pixel-wide canvas gets a 600x600 outer ring and later a 200x200 inner one.
			if (canvas.getWidth() < 700) {
				newWidth = 400;
				newHeight = 400;
			} else {
				newWidth = 600;
				newHeight = 600;
			}
		}
		if (outsideCircle == null) {
			// calculate the scale
			float scaleWidth = ((float) newWidth) / airWidth;
			float scaleHeight = ((float) newHeight) / airHeight;
			// createa matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);

			// recreate the new Bitmap
			outsideCircle = Bitmap.createBitmap(airScanOutside, 0, 0, airWidth, airHeight,
					matrix, true);
		}
		// Must run after the outer bitmap is scaled, because it replaces airWidth, airHeight and
		// the target size.
		if (airScanInside == null) {
			// Loads the bitmap
			airScanInside = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.leveling_inner_crosshair);
			airWidth = airScanInside.getWidth();
			airHeight = airScanInside.getHeight();
			if (canvas.getWidth() < 700) {
				newWidth = 150;
				newHeight = 150;
			} else {
				newWidth = 200;
				newHeight = 200;
			}
		}
		if (innerCircle == null) {
			// calculate the scale
			float scaleWidth = ((float) newWidth) / airWidth;
			float scaleHeight = ((float) newHeight) / airHeight;
			// createa matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);

			// recreate the new Bitmap
			innerCircle = Bitmap.createBitmap(airScanInside, 0, 0, airWidth, airHeight,
					matrix, true);
		}
		final int mainXCenter = canvas.getWidth() / 2;
		final int mainYCenter = canvas.getHeight() / 2;

		int indHeight = innerCircle.getHeight() / 2;
		int indWidth = innerCircle.getWidth() / 2;

		// Radians become degrees, and the degrees are used directly as pixel offsets: a roll of
		// 0.1 rad (about 5.7 degrees) moves the indicator about 5.7 px right, and a positive pitch
		// moves it up.
		final float pitch = (float) (rotation[1] * (180 / Math.PI));
		final float roll = (float) (rotation[2] * (180 / Math.PI));

		canvas.drawBitmap(outsideCircle, canvas.getWidth() / 2 - outsideCircle.getWidth() / 2,
				canvas.getHeight() / 2 - outsideCircle.getHeight() / 2, mPaint);

		canvas.drawBitmap(innerCircle, mainXCenter - indWidth + roll, mainYCenter - indHeight
				- pitch, mPaint);
	}
}
