/*
 * Shows all folders. When its view is created it shows the host's progress bar and loads the
 * folders from the database in a background task. It stores them in the AirShareFileManager
 * singleton, then binds them to the list with an AirShareAdapter in folder mode. The host activity
 * must implement both callback interfaces, because onAttach casts it to each.
 */
package com.welderia.airscan.airshare;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welderia.airscan.R;
import com.welderia.airscan.adapters.AirShareAdapter;
import com.welderia.airscan.interfaces.AirShareInterface;
import com.welderia.airscan.interfaces.HandleProgressBarInterface;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.L;

public class AirShareFolderFragment extends Fragment {
	private AirShareInterface onFolderSelectedCallback;

	private HandleProgressBarInterface progressBarCallback;

    /**
     * Kept as a field so that the task's onPostExecute can reach the list once loading ends.
     */
    private ListView lv;
	
	@Override
    public void onPause() {
        super.onPause();
        L.i("onPause");
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		onFolderSelectedCallback = (AirShareInterface) activity;
		progressBarCallback = (HandleProgressBarInterface) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.airshare_folder_fragment, container, false);
		
		lv = (ListView) view.findViewById(R.id.airshare_folders);

        // Show the loading animation
        if(progressBarCallback != null) progressBarCallback.showProgressBar();

        L.d("loading the adapter");
        // The query runs off the main thread, so the view is returned at once and filled in later.
        new LoadAdapter().execute();

		return view;
	}

    class LoadAdapter extends AsyncTask<Void, Void, AirShareFileManager> {
        @Override
        protected AirShareFileManager doInBackground(Void... arg0) {
            // This runs on a worker thread, so only data work happens here and views are touched
            // in onPostExecute.
            DBHelper dbHelper = DBHelper.getInstance(getActivity());
            AirShareFileManager airShareFileManager = AirShareFileManager.getInstance();
            airShareFileManager.addFolderToMapping(dbHelper.getFolders());
            return airShareFileManager;
        }

        @Override
        protected void onPostExecute(AirShareFileManager airShareFileManager) {
            L.i("In post exevute");
            // onPostExecute runs on the main thread. The null checks let the task finish even
            // without a list or callbacks.
            if(lv != null){
                lv.setSelector(AppUtil.getDrawableRes(R.drawable.blue_btn_states));
                // The folders are read back through getFoldersFromMapping, which returns the last
                // key in insertion order.
                lv.setAdapter(new AirShareAdapter(getActivity(), R.layout.airshare_item_test,
                        airShareFileManager.getFoldersFromMapping(), onFolderSelectedCallback, progressBarCallback, "FOLDER"));
            }

            if(progressBarCallback != null){
                progressBarCallback.hideProgressBar();
            }
        }
    }
}
