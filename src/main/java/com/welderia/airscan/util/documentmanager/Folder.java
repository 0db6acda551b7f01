package com.welderia.airscan.util.documentmanager;

import java.util.ArrayList;

/**
 * Holds a folder's fields and the documents it contains, in the order they were added.
 */
public class Folder {
    private String _name;
    private String _dateCreated;
    private long _id;
    private long _order;


    private ArrayList<AirScanDocument> _documents = new ArrayList<AirScanDocument>();

    public long getOrderNumber() {
        return _order;
    }

    public void setOrderNumber(long order) {
        _order = order;
    }

    public long getID() {
        return _id;
    }

    public void setID(long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public ArrayList<AirScanDocument> getDocuments() {
        // This is the live list, and addDocument appends to it.
        return _documents;
    }

    public void setDocuments(ArrayList<AirScanDocument> documents) {
        // Stores a copy, taken before the old list is cleared, so references earlier taken from
        // getDocuments become empty while the list passed in, even that one, is kept.
        ArrayList<AirScanDocument> copy = new ArrayList<>(documents);
        _documents.clear();
        _documents = copy;
    }

    public void addDocument(AirScanDocument document) {
        _documents.add(document);
    }

    public String getDateCreated() {
        return _dateCreated;
    }

    public void setDateCreated(String date) {
        _dateCreated = date;
    }
}
