/*
 * Holds a bitmap and four corner points as plain references; setters store the given objects
 * without copying them, so later changes to a stored Point show up in the getters.
 */
package com.welderia.airscan.neuscan.util;

import android.graphics.Bitmap;
import android.graphics.Point;

public class ScannedImageImpl implements ScannedImage {

  Bitmap _image;

  Point topLeftPoint;
  Point topRightPoint;
  Point bottomLeftPoint;
  Point bottomRightpPoint;

  /**
   * Corner points stay null until their setters run, and TouchViewImpl reads all four when it is
   * constructed.
   */
  public ScannedImageImpl(Bitmap image) {
    _image = image;
  }

  @Override
  public void setImage(Bitmap image) {
    _image = image;
  }

  @Override
  public Bitmap getImage() {
    return _image;
  }

  @Override
  public void setTopLeftPoint(Point point) {

    topLeftPoint = point;
  }

  @Override
  public void setTopRightPoint(Point point) {
    topRightPoint = point;
  }

  @Override
  public void setBottomLeftPoint(Point point) {
    bottomLeftPoint = point;
  }

  @Override
  public void setBottomRightPoint(Point point) {
    bottomRightpPoint = point;
  }

  @Override
  public Point getTopLeftPoint() {
    return topLeftPoint;
  }

  @Override
  public Point getTopRightPoint() {
    return topRightPoint;
  }

  @Override
  public Point getBottomLeftPoint() {
    return bottomLeftPoint;
  }

  @Override
  public Point getBottomRightPoint() {
    return bottomRightpPoint;
  }
}
