/*
 * Declares operations on a held bitmap: setting and releasing it, cropping, enhancing by
 * DocumentEnhanceType, post-processing and building a Cropper.
 */
package com.welderia.airscan.neuscan.util;

import android.graphics.Bitmap;

import java.util.Map;

public interface NeuScanUtils {

  public void setImage(Bitmap image);
  public void releaseImage();
  public Bitmap crop();
  public Bitmap enhanceDocument(Bitmap originalImage, DocumentEnhanceType enhanceType);
  public Bitmap postProcessDocument(Bitmap image);
  public Cropper generateCropper(Map<String, Object> settings);
}
