/*
 * Contract for an indicator that tracks a ViewPager's pages, receives its page-change events, can
 * forward them to another listener, and refreshes on notifyDataSetChanged.
 */
package com.welderia.airscan.customview;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    
    public void setViewPager(ViewPager view);
    public void setViewPager(ViewPager view, int initialPosition);
    public void setCurrentItem(int item);
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    
    public void notifyDataSetChanged();
}
