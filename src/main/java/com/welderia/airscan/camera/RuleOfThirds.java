/*
 * Draws a rule-of-thirds grid in white, 2 dp wide, on each onDraw. Two vertical lines sit at one
 * and two thirds of the width, and two horizontal lines at the same fractions of the height.
 */
package com.welderia.airscan.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rule-of-thirds grid over the camera preview: two vertical and two horizontal lines.
 */
public class RuleOfThirds extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RuleOfThirds(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		// The stroke scales with density: 2 px at density 1, 6 px at density 3.
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight();
		for (int i = 1; i <= 2; i++) {
			// Example: a width of 900 puts the vertical lines at x = 300 and x = 600.
			canvas.drawLine(w * i / 3, 0, w * i / 3, h, mPaint);
			canvas.drawLine(0, h * i / 3, w, h * i / 3, mPaint);
		}
	}
}
