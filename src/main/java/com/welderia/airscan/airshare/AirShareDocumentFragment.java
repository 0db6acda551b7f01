package com.welderia.airscan.airshare;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welderia.airscan.R;
import com.welderia.airscan.adapters.AirShareAdapter;
import com.welderia.airscan.interfaces.AirShareInterface;
import com.welderia.airscan.interfaces.HandleProgressBarInterface;
import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.documentmanager.Folder;

/**
 * Shows one folder's documents through AirShareAdapter in "DOCUMENT" mode.
 */
public class AirShareDocumentFragment extends Fragment {

	private static final String FOLDER_ID = "folder_id";
	private Context mContext;
	private Folder mFolder;

	// This callback will alert the calling activity when a document is
	// selected.
	private AirShareInterface onDocumentSelectedCallback;

	// This callback will alert you the calling activity about the progress bar
	// status.
	private HandleProgressBarInterface progressBarCallback;

	/**
	 * The context given here must implement both AirShareInterface and HandleProgressBarInterface,
	 * because onAttach casts it.
	 */
	public AirShareDocumentFragment(Context context, Folder folder) {
		super();
		mContext = context;
		mFolder = folder;
		Bundle arguments = new Bundle();
		arguments.putLong(FOLDER_ID, folder.getID());
		setArguments(arguments);
	}

	/**
	 * Used when the framework recreates the fragment: the activity stands in for the context and
	 * the folder is read back from its id.
	 */
	public AirShareDocumentFragment() {
		super();
	}

    public void onPause() {
        super.onPause();
        L.i("onPause");
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mContext == null) {
			mContext = activity;
			mFolder = DBHelper.getInstance(activity).getFolder(getArguments().getLong(FOLDER_ID));
		}
		// The context passed to the constructor must implement the
		// callback interfaces. If not, it throws an exception.
		onDocumentSelectedCallback = (AirShareInterface) mContext; // from constructor
		progressBarCallback = (HandleProgressBarInterface) mContext; // from constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.airshare_folder_fragment,
				container, false);

		// The adapter is built on the UI thread within this call, so the bar is shown and hidden
		// before the view is returned.
		progressBarCallback.showProgressBar();

		ListView lv = (ListView) view.findViewById(R.id.airshare_folders);

		lv.setAdapter(new AirShareAdapter(getActivity(), R.layout.airshare_item_test,
				mFolder.getDocuments(), onDocumentSelectedCallback,
				progressBarCallback, "DOCUMENT", mFolder));
		progressBarCallback.hideProgressBar();
		return view;
	}
}
