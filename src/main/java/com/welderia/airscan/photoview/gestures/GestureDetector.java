/*
 * Contract for a touch handler that is fed MotionEvents, reports whether it is scaling, and
 * notifies an OnGestureListener.
 */
package com.welderia.airscan.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
