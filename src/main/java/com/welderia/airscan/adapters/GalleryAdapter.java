/*
 * Pages through bitmaps with one zoomable PhotoView per page, taking pages from a map of media
 * note to bitmap whose iteration order fixes each position. Every lookup by position, whether
 * reading, replacing or removing, walks the entries counting until it reaches the position, so
 * position 2 is the third entry. setItem also records the new bitmap by position in a SparseArray
 * that callers read through getRotatedImages. Because getItemPosition reports every page as gone,
 * notifyDataSetChanged makes the pager rebuild all pages from the current map.
 */
package com.welderia.airscan.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welderia.airscan.photoview.PhotoView;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GalleryAdapter extends PagerAdapter {

	private LinkedHashMap<AirScanMediaNote, Bitmap> mapOfNotesAndImages = new LinkedHashMap<AirScanMediaNote, Bitmap>();

	private ArrayList<Bitmap> _images;
	private SparseArray<Bitmap> _rotatedImages;


	// constructor
	public GalleryAdapter(Context context, LinkedHashMap<AirScanMediaNote, Bitmap> noteAndImageMapping) {
		// The caller's map is kept rather than copied, so setItem and removeObjectFromMapping
		// change the caller's map too, and the empty map from the field initializer is discarded.
		mapOfNotesAndImages = noteAndImageMapping;
		_rotatedImages = new SparseArray<Bitmap>();
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {


		for (Map.Entry<AirScanMediaNote, Bitmap> entry : mapOfNotesAndImages.entrySet()) {
			L.v("mapKey: "  + entry.getKey().getMediaPath() + "\n" + entry.getValue());
		}

		PhotoView photoView = new PhotoView(container.getContext());
		// A position past the last entry passes a null bitmap here.
		photoView.setImageBitmap(getBitmapFromMapping(position));
		container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);


		return photoView;
	}

	/**
	 * Returns null when no entry sits at the index, for example a negative index or one equal to
	 * the map size; with entries A, B, C, index 1 returns B's bitmap.
	 */
	private Bitmap getBitmapFromMapping(int indexSearchingFor) {

		Bitmap mappingBitmap = null;
		int index = 0;
		L.v("indexSearchingFor: " + indexSearchingFor);
		for (Map.Entry<AirScanMediaNote, Bitmap> entry : mapOfNotesAndImages.entrySet()) {
			L.v("running through the entry set");
			L.v("mapKey: "  + entry.getKey().getMediaPath() + "\n" + entry.getValue());
			L.v("indexSearchingFor: " + indexSearchingFor + " index: " + index);
			if (index == indexSearchingFor) {
				mappingBitmap = entry.getValue();
				L.v("breaking from loop with bitmap");
				break;
			}
			index++;
		}
		return mappingBitmap;
	}


	@Override
	public int getCount() {
		return mapOfNotesAndImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == obj;
	}


	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((ImageView) view);
	}

	public Bitmap getBitmapAtPosition(int position) {
		L.d("getting item at position: " + position);
		return getBitmapFromMapping(position);
	}

	public AirScanMediaNote getAirScanMediaNoteAtPosition(int positionSearchingFor) {
		AirScanMediaNote mediaNote = null;
		int indexForMap = 0;
		for (Map.Entry<AirScanMediaNote, Bitmap> entry : mapOfNotesAndImages.entrySet()) {
			L.v("running through the entry set");
			L.v("mapKey: "  + entry.getKey().getMediaPath() + "\n" + entry.getValue());
			L.v("indexSearchingFor: " + positionSearchingFor + " index: " + indexForMap);
			if (indexForMap == positionSearchingFor) {
				mediaNote = entry.getKey();
				L.v("breaking from loop and setting the media note to return");
				break;
			}
			indexForMap++;
		}
		return mediaNote;
	}

	public void setItem(Bitmap rotatedImage, int position) {
		int indexForMap = 0;
		for (Map.Entry<AirScanMediaNote, Bitmap> entry : mapOfNotesAndImages.entrySet()) {
			L.v("running through the entry set");
			L.v("mapKey: "  + entry.getKey().getMediaPath() + "\n" + (entry.getValue()));
			L.v("indexSearchingFor: " + position + " index: " + indexForMap);
			if (indexForMap == position) {
				// Only the value of a key already in the map changes, and the loop stops right
				// after, so the iterator is not advanced after the write.
				mapOfNotesAndImages.put(entry.getKey(), rotatedImage);
				L.v("breaking from loop and updating the bitmap in the linked hash map");
				break;
			}
			indexForMap++;
		}
		// also update the sparsearray for checking retrieval by a position
		// we will take advantage that they keys will be
		// 0
		// 1
		// 2
		// .
		// .
		// etc...
		int index = _rotatedImages.indexOfKey(position);
		// indexOfKey is negative when the position has no entry yet; otherwise the stored bitmap
		// is replaced, so rotating page 2 twice leaves one entry under key 2 holding the latest
		// bitmap.
		if (index < 0) {
			_rotatedImages.put(position, rotatedImage);
		} else {
			_rotatedImages.setValueAt(index, rotatedImage);
		}
	}

	public void setItemInMapping() {

	}

	public void removeObjectFromMapping(int indexSearchingFor) {
		int index = 0;
		L.v("indexSearchingFor: " + indexSearchingFor);
		for (Map.Entry<AirScanMediaNote, Bitmap> entry : mapOfNotesAndImages.entrySet()) {
			L.v("running through the entry set");
			L.v("mapKey: "  + entry.getKey().getMediaPath() + "\n" + entry.getValue());
			L.v("indexSearchingFor: " + indexSearchingFor + " index: " + index);
			if (index == indexSearchingFor) {
				// The break right after remove matters, since advancing the entry iterator after
				// removing through the map throws ConcurrentModificationException.
				mapOfNotesAndImages.remove(entry.getKey());
				L.v("breaking from loop and removing from mapping");
				break;
			}
			index++;
		}
	}


	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}


	public SparseArray<Bitmap> getRotatedImages() {
		return _rotatedImages;
	}


	public boolean hasRotatedImages() {
		return (_rotatedImages.size() > 0);
	}



}
