/*
 * Paired no-argument callbacks that expand and close a sliding share dialog.
 */
package com.welderia.airscan.interfaces;

public interface HandleSlidingShareDialogInterface {
  void expandSlidingShareDialog();
  void closeSlidingShareDialog();
}
