/*
 * Callback with one no-argument method, captureImage, returning nothing.
 */
package com.welderia.airscan.interfaces;

public interface CameraCaptureListener {
  void captureImage();
}
