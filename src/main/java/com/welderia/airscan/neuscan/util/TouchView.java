/*
 * Declares a view that exposes the ScannedImage it shows and edits.
 */
package com.welderia.airscan.neuscan.util;

public interface TouchView {

  public ScannedImage getImage();
}
