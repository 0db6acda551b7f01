/*
 * Paired no-argument callbacks that show and hide a progress bar.
 */
package com.welderia.airscan.interfaces;

public interface HandleProgressBarInterface {
  void showProgressBar();
  void hideProgressBar();
}
