/*
 * Read accessors for one media note's id, paths, owning document, type, order and creation date.
 */
package com.welderia.airscan.util.documentmanager;

public interface MediaNoteInterface {
    long getMediaId();
    String getMediaPath();
    String getMediaThumbnailPath();
    long getDocumentId();
    String getMediaType();
    int getOrderNumber();
    String getMediaCreatedDate();
}
