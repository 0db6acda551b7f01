/*
 * Process-wide singleton holding the current selection, with each chosen folder mapped to the
 * documents chosen from it. A whole folder can be added with all its documents. A single document
 * is added under the entry whose folder id equals the document's parent folder, and a new entry is
 * created when none exists. Lookups and removals match folders and documents by id rather than by
 * object identity. getFoldersAndDocumentsMapping hands out the live map itself.
 */
package com.welderia.airscan.airshare;

import com.welderia.airscan.util.L;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.Folder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AirShareObject {
    /**
     * Insertion order keeps the order in which folders were selected.
     */
    private LinkedHashMap<Folder, ArrayList<AirScanDocument>> mFoldersAndDocumentsMap;
    public static AirShareObject mInstance = null;

    protected AirShareObject(){
        // Exists to defeat instantiation
        mFoldersAndDocumentsMap = new LinkedHashMap<Folder, ArrayList<AirScanDocument>>();
    }

    public static synchronized AirShareObject getInstance() {
        if(mInstance == null){
            mInstance = new AirShareObject();
        }
        return (mInstance);
    }

    public void addFolderToMap(Folder folderSelected){
        // Copies the documents into a new list, so later adds and removes change the selection and
        // not the list the folder returned.
        ArrayList<AirScanDocument> documentsToAdd = new ArrayList<AirScanDocument>();
        for(AirScanDocument tempDocument : folderSelected.getDocuments()){
            documentsToAdd.add(tempDocument);
        }

        // If an equal folder key is already present, its document list is replaced.
        mFoldersAndDocumentsMap.put(folderSelected, documentsToAdd);
    }

    public void removeFolderFromMap(Folder folder){
        for(Map.Entry<Folder, ArrayList<AirScanDocument>> entryOfMap : mFoldersAndDocumentsMap.entrySet()){
            // Matching by id finds the entry even when a different Folder object stands for the
            // same folder.
            if(folder.getID() == entryOfMap.getKey().getID()){
                mFoldersAndDocumentsMap.remove(entryOfMap.getKey());
                // Removing during a for-each makes the next step throw
                // ConcurrentModificationException; breaking straight after the removal avoids
                // that.
                break;
            }
        }
    }

    public void addDocumentToMap(Folder folderSelected, AirScanDocument documentToAdd){
        L.e("adding document to map!!!!" + documentToAdd.getDocumentName());
        for(Map.Entry<Folder, ArrayList<AirScanDocument>> entryOfMap : mFoldersAndDocumentsMap.entrySet()){
            // Example: a document whose parent folder is 7 joins the list of the entry with folder
            // id 7, whatever folderSelected is.
            if(entryOfMap.getKey().getID() == documentToAdd.getDocumentParentFolder()){
                mFoldersAndDocumentsMap.get(entryOfMap.getKey()).add(documentToAdd);
                return;
            }
        }

        // If we get here then that means there is no key and we need to create a new key & list
        ArrayList<AirScanDocument> listOfDocumentsToAdd = new ArrayList<AirScanDocument>();
        listOfDocumentsToAdd.add(documentToAdd);
        // The new entry is keyed by folderSelected, not looked up from the document's parent id.
        mFoldersAndDocumentsMap.put(folderSelected, listOfDocumentsToAdd);
    }

    public boolean removeDocumentFromMap(AirScanDocument documentToRemove){
        for(Map.Entry<Folder, ArrayList<AirScanDocument>> entryOfMap : mFoldersAndDocumentsMap.entrySet()){
            if(entryOfMap.getKey().getID() == documentToRemove.getDocumentParentFolder()){
                int index = 0;
                for(AirScanDocument tempDocument : entryOfMap.getValue()){
                    if(tempDocument.getDocumentId() == documentToRemove.getDocumentId()){
                        // remove(int) deletes at the counted index, and the break stops the
                        // for-each before the changed list is iterated again. The outer loop goes
                        // on, so other entries with the same folder id are searched too.
                        mFoldersAndDocumentsMap.get(entryOfMap.getKey()).remove(index);
                        break;
                    }
                    index++;
                }
            }
        }

        // Returns true whether or not anything was removed.
        return true;
    }

    public int getSizeOfMapping() {
        return mFoldersAndDocumentsMap.size();
    }

    public void printOutMapping(){
        for(Map.Entry<Folder, ArrayList<AirScanDocument>> entry : mFoldersAndDocumentsMap.entrySet()){
            for(AirScanDocument document : entry.getValue()){
            }
        }
    }

    public boolean hasDocumentBeenSelectedBefore(AirScanDocument documentToSearch){
        boolean isSelected = false;
        for(Map.Entry<Folder, ArrayList<AirScanDocument>> entryOfMap : mFoldersAndDocumentsMap.entrySet()){
            for(AirScanDocument tempDocument : entryOfMap.getValue()){
                // A match in any folder's list counts as selected.
                if(tempDocument.getDocumentId() == documentToSearch.getDocumentId()){
                    isSelected = true;
                    break;
                }
            }

            if(isSelected == true){
                break;
            }
        }

        return isSelected;
    }

    public boolean hasFolderBeenSelectedBefore(Folder folderToSearch){
        boolean isSelected = false;
        for(Map.Entry<Folder, ArrayList<AirScanDocument>> entryOfMap : mFoldersAndDocumentsMap.entrySet()){
            // Only the folder id is compared, so a folder counts as selected even when its
            // document list is empty.
            if(entryOfMap.getKey().getID() == folderToSearch.getID()){

                isSelected = true;
                break;
            }
        }

        return isSelected;
    }

    public LinkedHashMap<Folder, ArrayList<AirScanDocument>> getFoldersAndDocumentsMapping(){
        return mFoldersAndDocumentsMap;
    }
}
