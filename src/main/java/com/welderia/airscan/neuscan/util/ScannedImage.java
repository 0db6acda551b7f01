/*
 * Pairs a bitmap with the four corner points of a crop quadrilateral; TouchViewImpl reads the
 * corners when it is built and writes dragged corners back.
 */
package com.welderia.airscan.neuscan.util;

import android.graphics.Bitmap;
import android.graphics.Point;

public interface ScannedImage {

  public void setImage(Bitmap image);

  public Bitmap getImage();

  public void setTopLeftPoint(Point point);

  public void setTopRightPoint(Point point);

  public void setBottomLeftPoint(Point point);

  public void setBottomRightPoint(Point point);

  public Point getTopLeftPoint();
  public Point getTopRightPoint();
  public Point getBottomLeftPoint();
  public Point getBottomRightPoint();
}
