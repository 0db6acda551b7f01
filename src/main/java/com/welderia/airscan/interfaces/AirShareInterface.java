/*
 * Callback that receives a selected Folder.
 */
package com.welderia.airscan.interfaces;

import com.welderia.airscan.util.documentmanager.Folder;

public interface AirShareInterface {
  void onDocumentSelected(Folder selectedFolder);
}
