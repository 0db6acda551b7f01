/*
 * Process-wide singleton that records folder lists loaded from the database. Each list is used as
 * a key, and every document in those folders is collected into one flat list as its value.
 * Fragments add a folder list and later read it back to fill the folder view, or look up one
 * folder's documents by id. Insertion order is kept, and getFoldersFromMapping relies on it to
 * return the last key.
 */
package com.welderia.airscan.airshare;

import com.welderia.airscan.util.L;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.Folder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AirShareFileManager {
    /**
     * ArrayList keys hash by their contents, so a list must not change after it is stored or its
     * entry can no longer be found.
     */
    private LinkedHashMap<ArrayList<Folder>, ArrayList<AirScanDocument>> mFoldersAndDocumentsMap;
    public static AirShareFileManager mInstance = null;

    protected AirShareFileManager(){
        // Exists to defeat instantiation
        mFoldersAndDocumentsMap = new LinkedHashMap<ArrayList<Folder>, ArrayList<AirScanDocument>>();
    }    
    
    /**
     * Synchronized so that two threads calling at the same time get the same instance.
     */
    public static synchronized AirShareFileManager getInstance() {
        if(mInstance == null){
            mInstance = new AirShareFileManager();
        }
        return (mInstance);
    }

    public void addFolderToMapping(ArrayList<Folder> foldersToAdd){            
    	ArrayList<AirScanDocument> documentsToAdd = new ArrayList<AirScanDocument>();
    	for(Folder tempFolder : foldersToAdd){
    		L.d("going through folder: " + tempFolder.getName());
    		for(AirScanDocument tempDocument : tempFolder.getDocuments()){
    			L.d("going through document: " + tempDocument.getDocumentName() + " and adding to arraylist");
    			documentsToAdd.add(tempDocument);
    		}
    	}
    	// Putting a list equal to one already stored replaces the value and keeps the entry in its
    	// original place.
    	mFoldersAndDocumentsMap.put(foldersToAdd, documentsToAdd);
    }
    
    public ArrayList<Folder> getFoldersFromMapping(){
    	ArrayList<Folder> foldersToReturn = new ArrayList<Folder>();
    	for(Map.Entry<ArrayList<Folder>, ArrayList<AirScanDocument>> entryOfMap : mFoldersAndDocumentsMap.entrySet()){
    		// The loop keeps overwriting, so the result is the last key in insertion order, or an
    		// empty list if nothing was added.
    		foldersToReturn = entryOfMap.getKey();
    	}
    	return foldersToReturn;
    }
    
    public ArrayList<AirScanDocument> getDocumentsFromMapping(Folder folderSearchingFor){
    	ArrayList<AirScanDocument> documentsToReturn = new ArrayList<AirScanDocument>();
    	for(Map.Entry<ArrayList<Folder>, ArrayList<AirScanDocument>> entryOfMap : mFoldersAndDocumentsMap.entrySet()){
    		for(Folder tempFolder : entryOfMap.getKey()){
    			if(tempFolder.getID() == folderSearchingFor.getID()){
    				// Returns the folder's own getDocuments list, not the flat list stored in the
    				// map. The last match across all keys wins, and an empty list is returned when
    				// no id matches.
    				documentsToReturn = tempFolder.getDocuments();
    			}
    		}
    	}
    	return documentsToReturn;
    }
    
    public void printOutMapping(){
    	L.v("*******");
    	L.i("mFoldersAndDocumentsMapping..." + mFoldersAndDocumentsMap.size());
    	for(Map.Entry<ArrayList<Folder>, ArrayList<AirScanDocument>> entryOfMap : mFoldersAndDocumentsMap.entrySet()){
    		for(Folder tempFolder : entryOfMap.getKey()){
    			L.i("folder name:" + tempFolder.getName() + " id:"+tempFolder.getID());
    			for(AirScanDocument tempDocument : tempFolder.getDocuments()){
    				L.i("document name:" + tempDocument.getDocumentName() + " id:" + tempDocument.getDocumentId() + " parentFolder:" + tempDocument.getDocumentParentFolder());
    			}
    		}
    	}
    	L.v("*******\n");
    }
    
    public int getMappingSize(){
    	return mFoldersAndDocumentsMap.size();
    }
}
