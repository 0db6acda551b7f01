/*
 * Declares a crop view that exposes its ScannedImage, accepts child views and reports content
 * bounds.
 */
package com.welderia.airscan.neuscan.util;

import android.graphics.Rect;
import android.view.View;

public interface Cropper {

  public ScannedImage getImage();
  public void addChild(View view);
  public Rect getContentSize();
}
