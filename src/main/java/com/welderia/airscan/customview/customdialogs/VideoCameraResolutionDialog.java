/*
 * Lets the user pick a camcorder resolution from a map of profile keys to labels and saves the
 * chosen key in shared preferences. The labels become a single-choice list in the map's iteration
 * order, with the previously saved key pre-selected; a tap maps the label back to its key, stores
 * it and closes the dialog.
 */
package com.welderia.airscan.customview.customdialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.constants.MediaConstants;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoCameraResolutionDialog extends DialogFragment {

	private LinkedHashMap<Integer, String> cameraQualityProfilesAndKey = new LinkedHashMap<Integer, String>();

	public VideoCameraResolutionDialog(LinkedHashMap<Integer, String> listOfProfiles) {
		cameraQualityProfilesAndKey = listOfProfiles;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String[] listForProfiles = new String[cameraQualityProfilesAndKey.size()];
		// retrieve the value of the selected Value quality based on the key from the above
		final int selectedItem = AppUtil.getSharedPrefInteger(
				MediaConstants.CAMCORDER_RESOLUTION, -1);
		// Stays -1 when no key equals the saved value, which leaves no list item checked.
		int selectedResolutionPosition = -1;
		L.v("selectedItem:" + selectedItem);
		L.v("selectedREsPosition: " + selectedResolutionPosition);
		int index = 0;
		Iterator<Map.Entry<Integer, String>> iterator = cameraQualityProfilesAndKey.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> me = iterator.next();
			listForProfiles[index] = me.getValue();
			// For a map inserted as keys 4, 5, 6 with 5 saved, the loop sets position 1.
			if (me.getKey() == selectedItem) {
				L.v("selected position be " + index + " selecteditem: " + selectedItem
						+ " key: " + me.getKey());
				selectedResolutionPosition = index;
			}
			index++;
		}

		L.e("Returning the vcr");
		return new AlertDialog.Builder(getActivity())
				.setTitle("Select Resolution")
				// by default it will be the value of -1 so its values cant conflict with the
				// listForProfiles
				.setSingleChoiceItems(listForProfiles, selectedResolutionPosition,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								for (Map.Entry<Integer, String> entry : cameraQualityProfilesAndKey
										.entrySet()) {
									// The key is found by matching the label text, so if two
									// profiles share a label the first one in iteration order is
									// saved.
									if (entry.getValue().equals(listForProfiles[which])) {
										AppUtil.putSharedPref(MediaConstants.CAMCORDER_RESOLUTION,
												entry.getKey().intValue());
										L.e("saving key: " + entry.getKey() + " and value: "
												+ entry.getValue());
										break;
									}
								}
								VideoCameraResolutionDialog.this.dismiss();
							}
						}).create();
	}
}
