/*
 * Completion callback: success passes the written File, failure passes a message.
 */
package com.welderia.airscan.interfaces;

import java.io.File;

public interface RequestPdfFileCompleteListener {
  void onPdfWriteComplete(File pdfFile);
  void onPdfWriteFailed(String message);
}
