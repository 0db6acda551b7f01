/*
 * Draws one dot per page of the attached ViewPager, in a centred row, with the current page's dot
 * filled and the others outlined. setViewPager must be called first. It makes this view the
 * pager's page-change listener, so the pager's selection events update mCurrentPage and trigger a
 * redraw. Every event is then passed on to any listener given through setOnPageChangeListener. Dot
 * size and spacing come from the screen density.
 */
package com.welderia.airscan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp, the outline is a third of the radius, and dot centres are 4 radii
		// apart.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mFillPaint.setColor(Color.WHITE);
		mFillPaint.setStyle(Paint.Style.FILL);
		mStrokePaint.setColor(Color.WHITE);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(mRadius / 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a pager with an adapter is attached.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		float spacing = mRadius * 4;
		// This centres the row, since the span from the first centre to the last is spacing ×
		// (count − 1). Example: at density 1 the radius is 4 and the spacing 16, so 3 pages in a
		// 100 px wide view start at (100 − 32) / 2 = 34, giving centres at 34, 50 and 66.
		float left = (getWidth() - spacing * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius, i == mCurrentPage ? mFillPaint : mStrokePaint);
		}
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces whatever listener the pager already had, so other code must listen through
		// setOnPageChangeListener on this view.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs setViewPager first, because mViewPager is null until then.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Only redraws; the dot count is read from the adapter on every draw.
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The pager's selection events are what move the filled dot when the user swipes.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
