/*
 * Keeps each item's id fixed at its starting index while DynamicListView swaps items to reorder
 * the list, and tracks where each item started. _positions and mObjects are swapped together.
 * After any number of swaps, getPositions therefore gives the 1-based original position of the
 * item now at each index. The name, type, deletion flag and selected-document fields are plain
 * values that the adapter only stores and returns.
 */
package com.welderia.airscan.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welderia.airscan.util.DynamicListView;
import com.welderia.airscan.util.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StableArrayAdapter<T> extends ArrayAdapter<T>
        implements DynamicListView.SwappableListAdapter {

    final int INVALID_ID = -1;

    /**
     * Maps each item to the index it had when the adapter was built. Equal items share one key, so
     * the later index wins.
     */
    HashMap<T, Integer> mIdMap = new HashMap<T, Integer>();
    List<T> mObjects;
    private List<Integer> _positions = new ArrayList<Integer>();
    private static String TAG = "StableArrayAdapter";
    private String _name;
    private String _type;
    private boolean  _deleted;
    private Integer _docSelected;


    public StableArrayAdapter(Context mContext, int textViewResourceId,
                              List<T> objects) {
        super(mContext, textViewResourceId, objects);

        // Stable ids follow the initial order; positions are 1-based
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i );
            // For three items the ids start as 0, 1, 2 and _positions starts as [1, 2, 3].
            _positions.add(i, i+1);
        }
        mObjects = objects;
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        T item = getItem(position);
        // Example: for [A, B, C], swap(0, 2) gives [C, B, A], and getItemId(0) then returns 2, the
        // id C was given.
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void swap(int start, int end) {
        L.d("swap " + start + " and " + end);
        L.d("positions..." + _positions);
        L.d("mObjects..." + mObjects);
        Collections.swap(_positions, start, end);
        // mObjects is the list given to super, so swapping it reorders what getItem returns. After
        // swap(0, 2), positions [1, 2, 3] read [3, 2, 1], matching the swapped items.
        Collections.swap(mObjects, start, end);

        notifyDataSetChanged();
    }

    /**
     * Get the original positions in their current order
     *
     * @return the positions list
     */
    public List<Integer> getPositions() {
        L.v("positions..." + _positions);
        return _positions;
    }

    public List<T> getObject() {
        return mObjects;
    }

    public void setType(String mType){
        this._type = mType;
    }

    /**
     * Get the docuemnt type
     *
     * @return the documents type
     */
    public String getType() {
        return _type;
    }

    public void setDocSelected(Integer mDocSelected){
        this._docSelected = mDocSelected;
    }

    /**
     * Get the docuemnt selection
     *
     * @return the document selection
     */
    public Integer getDocSelected() {
        return _docSelected;
    }

    public String getContentName(){
        return this._name;
    }

    /**
     * Set the docuemnt name
     *
     * @param mName the documents name
     */
    public void setContentName(String mName) {
        this._name = mName;
    }

    /**
     * Get the deletetion status
     *
     * @return true/false
     */
    public boolean isContentDeleted() {
        return _deleted;
    }

    public void setContentDeleted(boolean mDelete){
        this._deleted = mDelete;
    }
}
