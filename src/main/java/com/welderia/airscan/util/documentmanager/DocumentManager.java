/*
 * Keeps, in one shared instance, the state of the document currently being assembled: its name,
 * id, parent folder, date, the growing list of media notes, and flags recording where the flow
 * started. Callers obtain it through getInstance, append pages with addImage and call reset to
 * drop the name, id, folder and notes before starting another document.
 */
package com.welderia.airscan.util.documentmanager;

import com.welderia.airscan.util.L;

import java.util.ArrayList;

public class DocumentManager {

    private static DocumentManager _instance = null;

    private String _name;
    private long _id;
    private long _parentFolderID;
    private String _date;
    private boolean isFromGalleryActivity = false;
    private boolean isAddingFromDocumentsFragment = false;

    private ArrayList<AirScanMediaNote> _mediaNotes = new ArrayList<AirScanMediaNote>();
    private boolean _addingToImage = false;

    protected DocumentManager() {

    }

    /**
     * Creates the instance on the first call; it is synchronized so that two threads calling at
     * once cannot each create one.
     */
    public static synchronized DocumentManager getInstance() {
        if(_instance == null) {
            _instance = new DocumentManager();
        }
        return _instance;
    }

    /**
     * Both branches build the same note, and isTypeImage only changes what is logged. The stored
     * order number is the list size plus one, not mediaOrderNumber, which is only logged. With two
     * notes already held, the new note gets 3 whatever number was passed.
     */
    public void addImage(long mediaId, String mediaPath, String mediaThumbPath, long doc_id, String mediaType, int mediaOrderNumber, String mediaCreationDate, boolean isTypeImage) {

        logMediaNoteInformation(mediaId, mediaPath, mediaThumbPath, doc_id, mediaType, mediaOrderNumber, mediaCreationDate, isTypeImage);

        L.v("adding image!!!!!");
        AirScanMediaNote imageNote = null;
        if(isTypeImage){
            L.d("it is true that this is of type image");
            L.d("getting ready to create an AirScanMediaNote");
            L.d("are the order numbers equal??? " + ((_mediaNotes.size()+1) == mediaOrderNumber));
            L.d("mediaNotes.size()+1: " + (_mediaNotes.size()+1) + " vs mediaOrderNumber: " + mediaOrderNumber);
            imageNote = new AirScanMediaNote(mediaId, mediaPath, mediaThumbPath, doc_id, mediaType, _mediaNotes.size() + 1, mediaCreationDate);
            _mediaNotes.add(imageNote);
        }else{
            L.d("it is not the case that this is an image....");
            imageNote = new AirScanMediaNote(mediaId, mediaPath, mediaThumbPath, doc_id, mediaType, _mediaNotes.size() + 1, mediaCreationDate);
            _mediaNotes.add(imageNote);
        }
    }

    public void logMediaNoteInformation(long mediaId, String mediaPath, String mediaThumbPath, long doc_id, String mediaType, int mediaOrderNumber, String mediaCreationDate, boolean isTypeImage){
        L.v(
            "mediaId:"+mediaId+
            "\nmediaPath:"+mediaPath+
            "\nmediaThumbPath:"+mediaThumbPath+
            "\ndocument_id:"+doc_id+
            "\nmediaType:"+mediaType+
            "\nmediaOrderNumber:"+mediaOrderNumber+
            "\nmediaCreationDate:"+mediaCreationDate+
            "\nistypeImage:"+isTypeImage
        );
    }

    /**
     * Uses -1 to mean no id and no folder. The date and the two source flags keep their values.
     */
    public synchronized void reset() {
        _name = null;
        _id = -1;
        if(_mediaNotes.size() > 0)
            _mediaNotes.clear();
        _addingToImage = false;
        _parentFolderID = -1;
    }

    public String getName() {
        return _name;
    }

    /**
     * An empty name becomes "My File"; a null name throws NullPointerException from isEmpty.
     */
    public void setName(String name) {
        _name = (name.isEmpty()) ? "My File" : name;
    }

    /**
     * Returns the live list, so later addImage calls show up in it and edits made by the caller
     * change the stored notes.
     */
    public ArrayList<AirScanMediaNote> getAllImages() {
        return _mediaNotes;
    }

    public void setAllImages(ArrayList<AirScanMediaNote> mediaNotes) {
        // The copy means later changes to the caller's list do not reach the stored notes. It is
        // taken before the clear, since the caller may pass the list from getAllImages.
        ArrayList<AirScanMediaNote> copy = new ArrayList<>(mediaNotes);
        _mediaNotes.clear();
        _mediaNotes = copy;
    }

    /**
     * Clearing before the swap empties any list earlier returned by getAllImages. New notes then
     * go to a fresh list that those references no longer see.
     */
    public void clearNotes() {
        _mediaNotes.clear();
        _mediaNotes = new ArrayList<>();
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    public int getImageCount() {
        return _mediaNotes.size();
    }

    public String getDateCreated() {
        return _date;
    }

    public void setDateCreated(String _date) {
        this._date = _date;
    }

    public void setFlagToAddFromImage(boolean b) {
        _addingToImage = b;
    }

    public boolean isAddingToImage() {
        return _addingToImage;
    }

    public void setParentFolder(long id) {
        L.i("set parentFolderID:"+id);
        _parentFolderID = id;
    }

    public long getParentFolder() {
        L.i("get parentFolderID:"+_parentFolderID);
        return _parentFolderID;
    }

    public boolean isFromGalleryActivity() {
        return isFromGalleryActivity;
    }

    public void setIsFromGalleryActivity(boolean wasFromGalleryActivity) {
        this.isFromGalleryActivity = wasFromGalleryActivity;
    }
    public void setIsAddingFromDocumentsFragment(boolean status) {isAddingFromDocumentsFragment = status; }

    public boolean getIsAddingFromDocumentsFragment() {return isAddingFromDocumentsFragment; }
}
