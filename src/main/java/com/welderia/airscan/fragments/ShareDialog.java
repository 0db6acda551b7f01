package com.welderia.airscan.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welderia.airscan.util.documentmanager.AirScanDocument;

/**
 * The share panel's content for one document, or one page of it.
 */
public class ShareDialog extends Fragment {

	private AirScanDocument mDocument;
	private int mPosition;
	private boolean mFromGallery;

	public ShareDialog() {
	}

	public ShareDialog(AirScanDocument document, int position, boolean fromGallery) {
		mDocument = document;
		mPosition = position;
		mFromGallery = fromGallery;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new ListView(getActivity());
	}
}
