/*
 * Read accessors for a document's id, name, parent folder, creation date, order number, PDF
 * password and media notes.
 */
package com.welderia.airscan.util.documentmanager;

import java.util.ArrayList;

public interface AirScanDocumentInterface {
    long getDocumentId();
    String getDocumentName();
    long getDocumentParentFolder();
    String getDocumentCreatedDate();
    int getDocumentOrderNumber();
    String getDocumentPDFPassword();
    ArrayList<AirScanMediaNote> getMediaNotes();
}
