/*
 * Models one scanned document: its id, name, folder id, creation date, order number, PDF password
 * and the list of AirScanMediaNote pages, plus a cached path of the first page for previews. It
 * moves between Android components as a Parcelable, so writeToParcel and the Parcel constructor
 * must keep the same field order, and the note list is carried with AirScanMediaNote.CREATOR.
 * setImages prunes notes whose files are missing and then hands the remaining notes to
 * setFirstImageForPreview, which copies them in and refreshes the preview path.
 */
package com.welderia.airscan.util.documentmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.welderia.airscan.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AirScanDocument implements AirScanDocumentInterface, Parcelable {

    private long mDocumentId;
    private String mDocumentName;
    private long mDocument_folderId;
    private String mDocumentDateCreated;
    private int mDocumentOrderNumber;
    private String mDocumentPdfPassword;
    private ArrayList<AirScanMediaNote> listOfMediaNotes = new ArrayList<>();
    /**
     * Stays null after either non-Parcel constructor and is only set by setFirstImageForPreview or
     * read back from a parcel.
     */
    private String firstImagePath;

    public AirScanDocument() {}

    /**
     * Keeps the passed list itself rather than a copy, so the caller and this document share it;
     * firstImagePath is left null.
     */
    public AirScanDocument(long doc_id, String doc_name, long folder_id, String date_created, int doc_orderNumber, String pdfPassword, ArrayList<AirScanMediaNote> mediaNotes) {
        mDocumentId = doc_id;
        mDocumentName = doc_name;
        mDocument_folderId = folder_id;
        mDocumentDateCreated = date_created;
        mDocumentOrderNumber = doc_orderNumber;
        mDocumentPdfPassword = pdfPassword;
        listOfMediaNotes = mediaNotes;
    }

    public AirScanDocument(Parcel in) {
        // readTypedList fills an existing list, so one must be in place before the read.
        listOfMediaNotes = new ArrayList<>();
        mDocumentId = in.readLong();
        mDocumentName = in.readString();
        mDocument_folderId = in.readLong();
        mDocumentDateCreated = in.readString();
        mDocumentOrderNumber = in.readInt();
        mDocumentPdfPassword = in.readString();
        firstImagePath = in.readString();
        // The note list is read last because writeToParcel writes it last.
        in.readTypedList(listOfMediaNotes,AirScanMediaNote.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mDocumentId);
        dest.writeString(mDocumentName);
        dest.writeLong(mDocument_folderId);
        dest.writeString(mDocumentDateCreated);
        dest.writeInt(mDocumentOrderNumber);
        dest.writeString(mDocumentPdfPassword);
        dest.writeString(firstImagePath);
        dest.writeTypedList(listOfMediaNotes);
    }

    public static final Creator<AirScanDocument> CREATOR = new Creator<AirScanDocument>() {
        @Override
        public AirScanDocument createFromParcel(Parcel source) {
            return new AirScanDocument(source);
        }

        @Override
        public AirScanDocument[] newArray(int size) {
            return new AirScanDocument[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getDocumentId() {
        return mDocumentId;
    }

    @Override
    public String getDocumentName() {
        return mDocumentName;
    }

    @Override
    public long getDocumentParentFolder() {
        return mDocument_folderId;
    }

    @Override
    public String getDocumentCreatedDate() {
        return mDocumentDateCreated;
    }

    @Override
    public int getDocumentOrderNumber() {
        return mDocumentOrderNumber;
    }

    @Override
    public String getDocumentPDFPassword() {
        return mDocumentPdfPassword;
    }

    @Override
    public ArrayList<AirScanMediaNote> getMediaNotes() {
        // Returns the internal list, so edits made by the caller change this document.
        return listOfMediaNotes;
    }

    /**
     * Empties the current list, then walks the given list. For each note whose media file no
     * longer exists, it calls AppUtil.deleteRow with the note's id and "media" and removes the
     * note from the caller's list. For example, notes [a, b] where only b's file is missing leave
     * [a], so the preview path becomes a's path.
     */
    public void setImages(ArrayList<AirScanMediaNote> mediaNotes) {
        listOfMediaNotes.clear();
        Iterator<AirScanMediaNote> iterator = mediaNotes.iterator();
        while (iterator.hasNext()) {
            AirScanMediaNote airscanMediaNote = iterator.next();
            File temp = new File(airscanMediaNote.getMediaPath());
            if (temp.exists()) {
                continue;
            } else {
                AppUtil.deleteRow(airscanMediaNote.getMediaId(), "media");
                iterator.remove();
            }
        }
        setFirstImageForPreview(mediaNotes);
    }

    /**
     * Stores a copy of the list and sets the preview path to the first note's media path, or to
     * null when the list is empty.
     */
    public void setFirstImageForPreview(ArrayList<AirScanMediaNote> mediaNotes) {
        listOfMediaNotes = new ArrayList<>(mediaNotes);
        if (listOfMediaNotes.size() > 0){
            firstImagePath = listOfMediaNotes.get(0).getMediaPath();
        } else {
            firstImagePath = null;
        }
    }

    public String getFirstImagePathForPreview() {
        return this.firstImagePath;
    }

    public void setDocumentName(String documentName) {
        mDocumentName = documentName;
    }

    public void setDocumentFolderId(long documentFolderId) {
        mDocument_folderId = documentFolderId;
    }

    public void setDocumentOrderNumber(int documentOrderNumber) {
        mDocumentOrderNumber = documentOrderNumber;
    }

    public void setDocumentPassword(String documentPassword) {
        mDocumentPdfPassword = documentPassword;
    }

    public void setId(long id) {
        mDocumentId = id;
    }

    public void setDateCreated(String dateCreated) {
        mDocumentDateCreated = dateCreated;
    }

    public int getMediaNotesCount() {
        return listOfMediaNotes.size();
    }
}
