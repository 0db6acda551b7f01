/*
 * Holds one page or media item of a document: its id, file and thumbnail paths, owning document
 * id, type, order number and creation date. All of these are fixed at construction, since the
 * class has no setters. It is Parcelable so that lists of notes can travel inside an
 * AirScanDocument parcel, and the Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.welderia.airscan.util.documentmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.welderia.airscan.util.L;

public class AirScanMediaNote implements MediaNoteInterface, Parcelable {

    private long mMediaId;
    private String mMediaPath;
    private String mMediaThumbPath;
    private long mMediaDocumentId;
    private String mMediaType;
    private int mMediaOrderNumber;
    private String mMediaCreatedDate;

    /**
     * Mind the argument order: the thumbnail path comes before the document id, and the type comes
     * before the order number.
     */
    public AirScanMediaNote(long mediaId, String mediaPath, String mediaThumbPath, long doc_id, String mediaType, int mediaOrderNumber, String mediaCreationDate) {
        mMediaId = mediaId;
        mMediaPath = mediaPath;
        mMediaThumbPath = mediaThumbPath;
        mMediaDocumentId = doc_id;
        mMediaType = mediaType;
        mMediaOrderNumber = mediaOrderNumber;
        mMediaCreatedDate = mediaCreationDate;
    }

    /**
     * Any change to the read order here must be mirrored in writeToParcel, or values land in the
     * wrong fields.
     */
    public AirScanMediaNote (Parcel in) {
        mMediaId = in.readLong();
        mMediaPath = in.readString();
        mMediaThumbPath = in.readString();
        mMediaDocumentId = in.readLong();
        mMediaType = in.readString();
        mMediaOrderNumber = in.readInt();
        mMediaCreatedDate = in.readString();
        L.d("printing out the media note path...\n" + mMediaPath);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMediaId);
        dest.writeString(mMediaPath);
        dest.writeString(mMediaThumbPath);
        dest.writeLong(mMediaDocumentId);
        dest.writeString(mMediaType);
        dest.writeInt(mMediaOrderNumber);
        dest.writeString(mMediaCreatedDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * AirScanDocument passes this to readTypedList to rebuild each note from its parcel.
     */
    public static final Creator<AirScanMediaNote> CREATOR = new Creator<AirScanMediaNote>() {
        @Override
        public AirScanMediaNote createFromParcel(Parcel source) {
            return new AirScanMediaNote(source);
        }

        @Override
        public AirScanMediaNote[] newArray(int size) {
            return new AirScanMediaNote[size];
        }
    };

    @Override
    public long getMediaId() {
        return mMediaId;
    }

    @Override
    public String getMediaPath() {
        return mMediaPath;
    }

    @Override
    public long getDocumentId() {
        return mMediaDocumentId;
    }

    @Override
    public String getMediaType() {
        return mMediaType;
    }

    @Override
    public int getOrderNumber() {
        return mMediaOrderNumber;
    }

    @Override
    public String getMediaCreatedDate() {
        return mMediaCreatedDate;
    }

    @Override
    public String getMediaThumbnailPath() {
        return mMediaThumbPath;
    }
}
