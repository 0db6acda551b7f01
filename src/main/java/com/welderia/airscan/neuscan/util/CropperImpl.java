/*
 * Sizes a RelativeLayout to the largest box with a bitmap's aspect ratio that fits inside a given
 * rectangle, and reads the crop result back from its second child view. The image and the box sit
 * in static fields, so each new instance replaces them for every instance.
 */
package com.welderia.airscan.neuscan.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

public class CropperImpl extends RelativeLayout implements Cropper {
  static ScannedImage _image;
  static Rect rect;

  public CropperImpl(ScannedImage image, Context context, Rect r) {
    super(context);
    _image = image;
    rect = r;
    // getContentSize reads _image and rect, so both must be assigned first; rect is then narrowed
    // to the fitted size.
    Rect temp = getContentSize();
    LayoutParams layoutParams = new LayoutParams(temp.width(), temp.height());
    setLayoutParams(layoutParams);
    rect = temp;
  }

  public ScannedImage getImage() {
    // Index 1 requires a TouchView to have been added as the second child through addChild.
    TouchView touchView = (TouchView) getChildAt(1);
    return touchView.getImage();
  }


  public void addChild(View child) {
    addView(child);
  }

  public Rect getContentSize() {
    double iWidth = _image.getImage().getWidth();
    double iHeight = _image.getImage().getHeight();


    double wRatio = rect.width()*1.0/iWidth;
    double hRatio = rect.height()*1.0/iHeight;
    // The smaller ratio makes both sides fit: a 2000x1000 image in a 1000x1000 box gives ratios
    // 0.5 and 1.0, so 0.5 is used and the result is 1000x500.
    double ratio = wRatio < hRatio ?   rect.width()*1.0/iWidth : rect.height()*1.0/iHeight;

    System.out.println("CCSW: "+ getWidth()*1.0/iWidth +
        " H: " +(getHeight()*1.0/iHeight));

    iWidth *= ratio;
    iHeight *= ratio;

    return new Rect(0, 0, (int)iWidth, (int)iHeight);
  }
}
