/*
 * Records video from the device camera into a cache folder, then shows a thumbnail of the clip so
 * the user can play it, delete it, or save it as a media entry of a document. onResume opens the
 * camera, attaches a preview surface view and restores any unsaved clip whose path is stored in
 * shared preferences under "video_file_path" and "video_file_name". onPause stops an active
 * recording and releases the recorder, camera and preview. The record button alternates between
 * prepareMediaRecorder plus startVideoRecorder and stopVideoRecorder. Saving runs SaveImageTask in
 * the background, which writes database rows, clears the stored path and opens the documents
 * screen. The inner surface view picks 4:3 preview and picture sizes and turns screen taps into
 * camera focus and metering areas.
 */
package com.welderia.airscan.video.tutorial;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welderia.airscan.R;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.activity.VideoPreviewActivity;
import com.welderia.airscan.customview.customdialogs.VideoCameraResolutionDialog;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.cachemanager.AirScanCacheManager;
import com.welderia.airscan.util.constants.CacheConstants;
import com.welderia.airscan.util.constants.Constants;
import com.welderia.airscan.util.constants.MediaConstants;
import com.welderia.airscan.util.documentmanager.DocumentManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class AndroidVideoCapture extends Fragment {
	
	// variables used for media recorder
	private MediaRecorder mediaRecorder;
	private DocumentManager mDocumentManagerInstance;
	/**
	 * True only after mediaRecorder.start() has succeeded, and false again after stopVideoRecorder
	 * or releaseEverything; the record click, the delayed runnable and onPause all branch on it.
	 */
	boolean isVideoRecording = false;
	private Camera myCamera;
	private MyCameraSurfaceView myCameraSurfaceView;
	
	// UI variables
	FrameLayout myCameraPreview;
	FrameLayout sample_videoViewWrapper;
	RelativeLayout myButton;
	ImageView videoThumbnail, videoPlayButton;
	SurfaceHolder surfaceHolder;
	LinearLayout videoButtonBar;
	private Button clearVideoButton;
	private Button saveVideoButton;
	private Chronometer videoChronometer;
	/**
	 * Both dialogs are built once in onCreateView; their button listeners refer back to these
	 * fields to dismiss them.
	 */
	private AlertDialog _alertSave;
	private AlertDialog _alertClearFile;
	
	// random var
	String fileVideoPath = "";
	/**
	 * Set by prepareMediaRecorder, written to preferences when recording starts or on pause,
	 * reloaded from preferences in onResume and stopVideoRecorder, and emptied by
	 * resetVideoTitleAndPath; an empty path means no clip is being shown.
	 */
	String videoCaptureTitle = "";
	/**
	 * True while recording; onCreateOptionsMenu disables the resolution menu item while it holds.
	 */
	private boolean shouldHideSettingsIcon = false;
	
	// cache manager
	AirScanCacheManager cacheDirectoryManager;
	
	// handler that re-enables the record button and starts the chronometer while recording
	private Handler handler = new Handler();
	/**
	 * Posted 400 ms after every record click; it makes the button clickable again and, if
	 * recording actually began, shows the chronometer and starts it from zero, so the timer starts
	 * about 400 ms after the recorder.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			myButton.setClickable(true);
			if(isVideoRecording){
				showVideoChronometer();
				startVideoChronometer();
			}
		}
	};
	
	// dialog that shows the selection resolution
	VideoCameraResolutionDialog vcr;
	/**
	 * The same tag is used for the first show and for every later show from the options menu.
	 */
	public static String VCR_FRAG_TAG = "video_camera_resolution_dialog";
	public static final float ASPECT_RATIO = 0.75f; // for 4:3=0.75 
	/**
	 * Upper bound on width times height that determineBestPictureSize accepts for a picture size.
	 */
	private static final int MAX_CAMERA_RESOLUTION = 7990272;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	L.d("onCreateView");
    	// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sample_video_layout, container, false);
        
        // initializing the document manager to hold on to the document that 
        // gets created
        mDocumentManagerInstance = DocumentManager.getInstance();
        
        // get the camera preview (surface view) from xml
        myCameraPreview = (FrameLayout) view.findViewById(R.id.videoview);
        
        // wrapping the preview
        sample_videoViewWrapper = (FrameLayout) view.findViewById(R.id.sample_videoViewWrapper);
        
        // the button that will start and stop the video recorder
        myButton = (RelativeLayout) view.findViewById(R.id.mybutton);
        
        // the video thumbnail, plus image that overlays over the video thumbnail
        videoThumbnail = (ImageView) view.findViewById(R.id.sample_videoThumbnail);
        videoPlayButton = (ImageView) view.findViewById(R.id.sample_videoPlayButton);
        
        // the video button bar, and it's cooresponding buttons
        videoButtonBar = (LinearLayout) view.findViewById(R.id.videoButtonBar);
        clearVideoButton = (Button) view.findViewById(R.id.clear_video_file);
        saveVideoButton = (Button) view.findViewById(R.id.save_video_file);
        
        // chronometer to show that video recording is now under way
        videoChronometer = (Chronometer) view.findViewById(R.id.videoChronometer);
        
        
        // The resolution dialog appears when the "hasn't seen" flag is still at its default of
        // true or when no profile is stored (-1). The flag is cleared before the dialog is shown,
        // so on later runs the dialog appears only while the stored profile is still missing.
        if(	AppUtil.getSharedPrefBool(MediaConstants.HASNT_SEEN_CAMCORDER_RESOLUTION, true) 
        	|| 
        	AppUtil.getSharedPrefInteger(MediaConstants.CAMCORDER_RESOLUTION, -1) == -1){
        		L.w("hasnt seen freeForm, so setting freeform as default and unchecking the others");
        		AppUtil.putSharedPref(MediaConstants.HASNT_SEEN_CAMCORDER_RESOLUTION, false);
        		setUpResolutionsAlertDialog();
       	
        }else{
        	L.e("sometihgn is up...");
        }
    	
    	// setHasOptionsMenu(true) is required for this fragment's onCreateOptionsMenu and
    	// onOptionsItemSelected to be called.
    	getActivity().getActionBar().show();
    	setHasOptionsMenu(true);
        
        // setting up alert dialog to save the video recording
    	buildSaveDialog();
    	
    	// setting up alert dialog to confirm that user wants to delete the recording
    	buildClearAudioFileDialog();

    	return view;
    }
    
    /**
     * Builds the dialog from the map of available profiles. The instance is kept in vcr so the
     * menu can show the same one again. It is non-cancelable, so back presses and outside touches
     * do not dismiss it.
     */
    private void setUpResolutionsAlertDialog(){
		LinkedHashMap<Integer,String> listOfProfiles = checkWhatCamcorderProfilesAvailable();
		
		ArrayList<String> profilesAvailable = new ArrayList<String>();
		for(Map.Entry<Integer, String> profileEntry : listOfProfiles.entrySet()){
			L.v("profile key: " + profileEntry.getKey() + " profile value: " + profileEntry.getValue());
			profilesAvailable.add(profileEntry.getValue());
		}
		
		vcr = new VideoCameraResolutionDialog(listOfProfiles);
		vcr.setCancelable(false);
		vcr.show(getFragmentManager(), VCR_FRAG_TAG);
	}
	
	/**
	 * A LinkedHashMap keeps insertion order, so the dialog lists entries from 480P down to QCIF,
	 * each keyed by its CamcorderProfile quality id.
	 */
	@SuppressLint("InlinedApi") // this is handled when found in version list
	private LinkedHashMap<Integer, String> checkWhatCamcorderProfilesAvailable(){
		// we only want to check camcorder profiles that we'd use
		LinkedHashMap<Integer,String> mapOfProfilesAvailable = new LinkedHashMap<Integer, String>();
		
		if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)){
			mapOfProfilesAvailable.put(CamcorderProfile.QUALITY_480P, "SD (720 x 480)");
		}
		
		if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)){
			mapOfProfilesAvailable.put(CamcorderProfile.QUALITY_CIF, "CIF (352 x 288)");
		}
		
		// QUALITY_QVGA was added in the ICS MR1 API level, so it is only queried on that release
		// or later.
		if(AppUtil.isIceCreamSandwichMR1orHigher()){
			if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)){
				mapOfProfilesAvailable.put(CamcorderProfile.QUALITY_QVGA, "QVGA (320 x 240)");
			}
		}
		
		if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF)){
			mapOfProfilesAvailable.put(CamcorderProfile.QUALITY_QCIF, "QCIF (176 x 144)");
		}
		
		// If none of the four specific profiles exist, the generic high and low profiles are
		// offered instead, so the map is never empty. A device that reports only 480P gets a
		// single entry and no high or low fallback.
		if(mapOfProfilesAvailable.size() < 1){
			L.i("putting base high/low profiles into mapping");
			mapOfProfilesAvailable.put(CamcorderProfile.QUALITY_HIGH, "High Quality");
			mapOfProfilesAvailable.put(CamcorderProfile.QUALITY_LOW, "Low Quality");
		}
		
		return mapOfProfilesAvailable;
	}

	
    @Override
	public void onResume() {
		// onPause releases the camera, so a new camera and a new cache manager are obtained on
		// every resume.
		super.onResume();
		L.v("onResume...");
		getActivity().setProgressBarIndeterminateVisibility(false);
		
		// define the cache manager
		cacheDirectoryManager = new AirScanCacheManager(CacheConstants.AIRSCAN_FOLDER, CacheConstants.AIRSCAN_VIDEO_FOLDER, getActivity());
		
		myCamera = getCameraInstance();
		if(myCamera == null){
			AppUtil.showShortToast("Unable to open camera!");
		}
		
		// releasePreview nulls the surface view in onPause, so each resume with an open camera
		// builds a fresh view bound to the new camera. When the camera fails to open, no view is
		// attached and the button listeners are not set.
		if(myCameraSurfaceView == null && myCamera != null){
			L.e("setting up the camera view?");
			setUpCameraView();
			isVideoRecording = false;
		}else{
			L.e("not going to set up the camera view");
		}
		
		// The literal "null" is the default when the key was never written. When a stored clip
		// still exists on disk, the fields are reloaded and the thumbnail state is restored, so an
		// unsaved recording survives a pause and resume.
		if(!AppUtil.getSharedPrefString("video_file_path", "null").equals("null")){
			L.d("string was not null");
			L.d("video_file_path-> " + AppUtil.getSharedPrefString("video_file_path", ""));
			File tempVideoFile = new File(AppUtil.getSharedPrefString("video_file_path", ""));
			if(tempVideoFile.exists()){
				L.d("video file still exists on the file system");
				fileVideoPath = AppUtil.getSharedPrefString("video_file_path", "");
				videoCaptureTitle = AppUtil.getSharedPrefString("video_file_name", "");
				if(!fileVideoPath.isEmpty() && !videoCaptureTitle.isEmpty()){
					L.e("createing the thumb stuff");
					showVideoThumbnail();
				}else{
					L.e("cant create thumbnail...");
				}
			}
		}
	}
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.video_menu, menu);
		
		// invalidateOptionsMenu in startVideoRecorder and stopVideoRecorder re-runs this method,
		// toggling the settings item with the recording state.
		if(shouldHideSettingsIcon){
			menu.findItem(R.id.changeVideoSettings).setEnabled(false);
		}else{
			menu.findItem(R.id.changeVideoSettings).setEnabled(true);
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.changeVideoSettings:
	        	// vcr is null when onCreateView did not build the dialog, because a resolution was
	        	// already stored; otherwise the existing instance is shown again.
	        	if(vcr == null){
	        		setUpResolutionsAlertDialog();
	        	}else{
	        		vcr.show(getFragmentManager(), VCR_FRAG_TAG);
	        	}
	            handled = true;
	            break;
	            
	        default:
	            handled = super.onOptionsItemSelected(item);
	            break;
	    }
		
		return handled;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// A recording in progress is stopped without a preview, and its path and name are
		// persisted so onResume can show the thumbnail. This must happen before releaseEverything,
		// because stopVideoRecorder calls stop() on the live recorder that releaseMediaRecorder
		// nulls.
		if (isVideoRecording) {
			L.e("user is still recording!");
			stopVideoRecorder(false);
			AppUtil.putSharedPref("video_file_path",fileVideoPath);
			AppUtil.putSharedPref("video_file_name",videoCaptureTitle);
		}else{
			L.d("user isnt recording so we can just release everything...");
		}

		releaseEverything();
	}
	
	/**
	 * Adding the view to the preview frame leads to its surfaceCreated callback, which starts the
	 * camera preview. All button listeners are attached only here, so they exist only once a
	 * camera has opened.
	 */
	private void setUpCameraView(){
		myCameraSurfaceView = new MyCameraSurfaceView(getActivity(), myCamera);
        myCameraPreview.addView(myCameraSurfaceView);
        myButton.setOnClickListener(new recordButtonListener());
        videoPlayButton.setOnClickListener(new startPreviewActivityListener());
        videoThumbnail.setOnClickListener(new startPreviewActivityListener());
        clearVideoButton.setOnClickListener(new clearVideoListener());
        saveVideoButton.setOnClickListener(new saveVideoListener());
	}
	
	/**
	 * Each click makes the button unclickable until the runnable posted 400 ms later, so further
	 * taps in that window are ignored.
	 */
	public class recordButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			myButton.setClickable(false);
			if (isVideoRecording) {
				stopVideoRecorder(true);
			} else {
				boolean mediaRecorderPrepared = prepareMediaRecorder();
				if (!mediaRecorderPrepared) {
					L.e("somthing happened with the prepare recorder...");
					AppUtil.showShortToast("Failed preparing media recorder!");
					// The early return skips the trailing post, so the runnable is posted here to
					// re-enable the button.
					handler.postDelayed(runnable, 400);
					return;
				}
				boolean videoRecorderStarted = startVideoRecorder();
				if (!videoRecorderStarted) {
					AppUtil.showLongToast("Unable to start recording. Your device may be low on storage!");
				} 
			}
			handler.postDelayed(runnable, 400);
		}
	}
	
	// method to start the video recorder --- returns whether or not the recorder
	// has started
	private boolean startVideoRecorder(){
		L.i("up in here up in here about to start the media recorder and change videoRecording boolean");
		boolean started = true;
		try {
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// The prepared recorder is let go and the camera locked again.
			releaseMediaRecorder();
			return false;
		}

		// saving into preferences the current path of the video file
		// and the name of the video file
		AppUtil.putSharedPref("video_file_path",fileVideoPath);
		AppUtil.putSharedPref("video_file_name",videoCaptureTitle);

		isVideoRecording = true;
		shouldHideSettingsIcon = true;
		// Re-runs onCreateOptionsMenu so that the settings item is disabled during recording.
		getActivity().invalidateOptionsMenu();
		myButton.setBackgroundDrawable(AppUtil.getDrawableRes(R.drawable.red_button_states));
		
		return started;
	}
	
	private void buildSaveDialog(){
		// The EditText is created once and reused each time the dialog shows. "Done" stores the
		// typed name on the DocumentManager singleton and runs SaveImageTask(true), which inserts
		// a new document row with that name before the media row.
		final EditText input = new EditText(getActivity());
		AlertDialog.Builder save = new AlertDialog.Builder(getActivity());
		save.setTitle("Please name your Video Recording: ")
			.setView(input)
			.setPositiveButton("Done",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						L.d("File name to be "
								+ input.getText().toString().trim());
						
						// obtaining the current document manager 
						// instance
						DocumentManager _documentManager = DocumentManager.getInstance();
						
						// setting the name of the document that holds the
						// video
						_documentManager.setName(input.getText().toString());
						
						// this will run the save image task, creating 
						// entries for the documents and media tables
						SaveImageTask task = new SaveImageTask(true);
						task.execute();
					}
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						_alertSave.dismiss();
						input.setText("");
					}
				});
		_alertSave = save.create();
	}
	
	private void buildClearAudioFileDialog(){
		// "Yes" calls clearVideoDetailsAndPreview, which returns to the live camera view and
		// deletes the file at the stored path.
		AlertDialog.Builder confirmDeleteBuilder = AppUtil.getDialogBuilder(getActivity(), "Delete Audio File?", "Are you sure you want to delete your recording?", false);
		confirmDeleteBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						_alertClearFile.dismiss();
					}
				});
		confirmDeleteBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						L.w("clear video and preview");
						clearVideoDetailsAndPreview();
					}
				});
		_alertClearFile = confirmDeleteBuilder.create();
	}
	
	// this will reset the chronometer text back to 00:00
	public void resetChronometer(){
		// Only changes the displayed text; it does not stop or rebase the chronometer.
		if(videoChronometer != null){
			videoChronometer.setText("00:00");
		}
	}
	
	private void startVideoChronometer(){
		// Using the current elapsed realtime as the base makes the display count up from 00:00.
		videoChronometer.setBase(SystemClock.elapsedRealtime());
		videoChronometer.start();
	}
	
	private void stopVideoChronometer(){
		if(videoChronometer != null){
			videoChronometer.stop();
		}
	}
	
	private void hideVideoChronometer(){
		videoChronometer.setVisibility(View.GONE);
	}
	
	private void showVideoChronometer(){
		videoChronometer.setVisibility(View.VISIBLE);
	}
	
	// method that will stop and release the video recorder
	// and will reset the UI back to the record video words
	private void stopVideoRecorder(boolean shouldShowPreview){
		L.d("stopping recording...");
		myButton.setBackgroundDrawable(AppUtil.getDrawableRes(R.drawable.record_button_states)); // setting ui
		stopVideoChronometer();
		hideVideoChronometer();
		L.w("mediaRecorder status: " + (mediaRecorder == null));
		// stop() must run before releaseMediaRecorder, which resets, releases and nulls the
		// recorder.
		mediaRecorder.stop(); // stop the media recorder
		releaseMediaRecorder(); // release the media recorder
		
		L.d("video_file_path-> " + AppUtil.getSharedPrefString("video_file_path", ""));
		L.d("videoCaptureTitle-> " + AppUtil.getSharedPrefString("video_file_name", ""));
	
		if(!fileVideoPath.isEmpty() && shouldShowPreview){
			File tempVideoFile = new File(fileVideoPath);
			if(tempVideoFile.exists()){
				L.d("video file still exists on the file system");
				// Preferences hold the values written in startVideoRecorder, so these normally
				// match the fields they replace.
				fileVideoPath = AppUtil.getSharedPrefString("video_file_path", "");
				videoCaptureTitle = AppUtil.getSharedPrefString("video_file_name", "");
				
				L.d("video_file_path-> " + AppUtil.getSharedPrefString("video_file_path", ""));
				L.d("videoCaptureTitle-> " + AppUtil.getSharedPrefString("video_file_name", ""));
				if(!fileVideoPath.isEmpty() && !videoCaptureTitle.isEmpty()){
					L.e("gonna show some thumbnail stuff");
					showVideoThumbnail();
				}else{
					L.e("error when trying to show video thumbnail");
				}
			}else{
				AppUtil.showShortToast("Error opening file for preview. File does not exist");
			}
		}
		
		isVideoRecording = false;
		
		// invalidate so menu is reset
		shouldHideSettingsIcon = false;
		getActivity().invalidateOptionsMenu();
	}
	
	// method that will show a video thumbnail and overlay
	private void showVideoThumbnail(){
		// The wrapper is made visible before decoding; on failure, resetRecordingUI hides it
		// again.
		showVideoPreviewLayout(); // just to set videoThumbnail in the layout
		L.w("FILE VIDFEO PATH: " + fileVideoPath);
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(fileVideoPath,Thumbnails.FULL_SCREEN_KIND); // trying with full screen kind
		if(thumb != null){
			videoThumbnail.setImageBitmap(thumb); // reset the thumbnail to display
			hideCameraSurfacePreview(); // hide the camera surface
			hideRecordButton();
			showVideoButtonBar();
		}else{
			if(thumb == null){
				// fall back to the mini kind if the full screen kind returned null
				thumb = ThumbnailUtils.createVideoThumbnail(fileVideoPath, Thumbnails.MINI_KIND); // trying with mini kind
				if(thumb != null){
					videoThumbnail.setImageBitmap(thumb); // reset the thumbnail to display
					hideCameraSurfacePreview(); // hide the camera surface
					hideRecordButton();
					showVideoButtonBar();
					return; // return so the next two UI actions doesnt happen
				}
			}
			resetRecordingUI();
			L.e("just reset the recording UI");
			L.d("maybe call clearVideoDetailsAndPreview");
		}
	}
	
	
	
	/**
	 * Resets the UI first and then deletes the stored file through the cache manager. Both
	 * preference keys are emptied whatever the outcome, so onResume will not restore the clip.
	 */
	private void clearVideoDetailsAndPreview(){
		L.d("inside the clear video details and repview");
		resetRecordingUI();
		
		// Read from preferences because resetRecordingUI has already emptied fileVideoPath.
		String filePathToBeRemoved = AppUtil.getSharedPrefString("video_file_path", "");
		if(filePathToBeRemoved.isEmpty()){
			AppUtil.showShortToast("Error finding video path to remove");
			L.e("error finding video path to be removed: " + filePathToBeRemoved);
		}else{
			L.v("calling remove file from directory...");
			boolean removedSuccessfully = cacheDirectoryManager.removeFileFromDirectory(filePathToBeRemoved);
			if(removedSuccessfully){	
				L.v("delete was successful");
				AppUtil.showShortToast("Removed File");
			}else{
				L.v("delete was not able to complete");
				AppUtil.showShortToast("Unable to remove file!");
			}
		}
		L.v("clear the prefs so we dont have an incorrect reference to a path");
		AppUtil.putSharedPref("video_file_path", "");
		AppUtil.putSharedPref("video_file_name", "");
	}
	
	/**
	 * Returns to the live camera state: button bar and thumbnail hidden, record button and camera
	 * preview shown, path and title emptied.
	 */
	private void resetRecordingUI(){
		hideVideoButtonBar();
		showRecordButton();
		hideVideoPreview();
		showCameraSurfacePreview();
		resetVideoTitleAndPath();
	}
	
	private void showVideoPreviewLayout(){
		sample_videoViewWrapper.setVisibility(View.VISIBLE);
	}
	
	private void hideVideoPreview(){
		sample_videoViewWrapper.setVisibility(View.GONE);
	}
	
	private void hideRecordButton(){
		myButton.setVisibility(View.GONE);
	}
	
	private void showRecordButton(){
		myButton.setVisibility(View.VISIBLE);
	}
	
	private void showVideoButtonBar(){
		videoButtonBar.setVisibility(View.VISIBLE);
	}
	
	private void hideVideoButtonBar(){
		videoButtonBar.setVisibility(View.GONE);
	}
	
	private void hideCameraSurfacePreview(){
		myCameraPreview.setVisibility(View.GONE);
	}
	
	private void showCameraSurfacePreview(){
		myCameraPreview.setVisibility(View.VISIBLE);
	}
	
	public class startPreviewActivityListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent in = new Intent(getActivity(), VideoPreviewActivity.class);
			// The player receives the current path under the "Url" extra; the thumbnail and play
			// icon share this listener.
			in.putExtra("Url", fileVideoPath);
			startActivity(in);
		}
	}
	
	public class clearVideoListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			_alertClearFile.show();
		}
	}
	
	public class saveVideoListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A null name on the singleton means no document is open, so the naming dialog creates
			// one. Otherwise SaveImageTask(false) attaches the clip to the manager's current
			// document id.
			L.d("is the documentManagerNameInstance null??" + (mDocumentManagerInstance.getName() == null));
			if (mDocumentManagerInstance.getName() == null) {
				L.v("going to show the alert dialog");
				_alertSave.show();
				// The soft keyboard is forced visible once the dialog window exists, which is
				// after show().
				_alertSave.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			} else {
				L.v("going to run the save image task straight up");
				SaveImageTask task = new SaveImageTask(false);
				task.execute();
			}
		}
	}
	
	// the following class will asynchronously record the video file
	// in the documents and media tables
	private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
		
		private boolean askForDocumentName = false;
		
		public SaveImageTask(boolean shouldAskForDocumentName){
			askForDocumentName = shouldAskForDocumentName;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			boolean successfullyMovedFileToPrivateDirectory = true;
			String videoFileLocation = AppUtil.getSharedPrefString("video_file_path", "");
			File videoFile = new File(videoFileLocation);
			boolean results = true;
			L.d("image file path-> " + videoFileLocation);
			if (videoFile.exists()) {

				DBHelper dbHelper = DBHelper.getInstance(getActivity());
				mDocumentManagerInstance = DocumentManager.getInstance();
				// Formatted in the default locale's date-time style; the same string goes into the
				// document row, the media row and the manager.
				String mydate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

				if (askForDocumentName) {
					String docName = mDocumentManagerInstance.getName();
					L.v("IN THE IF PART OF SAVE IMAGE TASK...Saving document:" + docName + "!"); // retrieving the name that was passed in
					ContentValues vals = new ContentValues();
					vals.put("name", docName);
					vals.put("date_created", mydate);
					// The returned row id becomes the manager's document id, which the media row
					// below uses as its document_id.
					long docID = dbHelper.insert(vals, "documents"); // this will return the id of the inserted document
					mDocumentManagerInstance.setId(docID); // this will set the id 
					mDocumentManagerInstance.setDateCreated(mydate); // setting the document date
				}
				
				L.v("IN THE TRY of the save image task...");
				ContentValues values = new ContentValues();
				// Video rows are stored with an empty thumbnail path and media_type "VIDEO".
				values.put("thumb_path", "");
				values.put("media_type", "VIDEO");
				values.put("date_created", mydate);
				values.put("path", videoFileLocation);
				values.put("document_id", mDocumentManagerInstance.getId());
				// The next position after the manager's current count; with 3 items the row gets
				// 4. addImage below reads the count before adding, so its entry also gets 4.
				values.put("order_number", mDocumentManagerInstance.getImageCount() + 1);

				long imageID = dbHelper.insert(values, "media"); // this will give us the insert ID of the image at hand
				
				mDocumentManagerInstance.addImage(imageID, videoFileLocation, "",
					mDocumentManagerInstance.getId(), "VIDEO",
					mDocumentManagerInstance.getImageCount() + 1, mydate,true);
				values.clear();
				
				results = successfullyMovedFileToPrivateDirectory;

			}else{
				results = false;
			}
			
			return results;
		}

		@Override
		protected void onPostExecute(Boolean param) {
			// false is returned when no file existed at the stored path.
			if (!param) {
				
				AppUtil.showLongToast("There was an issue saving the Video File.\nCheck that you have enough storage space on your device.");
			} else {
				L.v("would be clearing out the file path and name prefs");
				// now we want to clear the details and only show the 
				// empty media recorder, reset the preview
				AppUtil.putSharedPref("video_file_path", "");
				AppUtil.putSharedPref("video_file_name", "");
				
				sendToDocuments();
			}
		}
	}
	
	// method that will set up the media recorder
	private boolean prepareMediaRecorder() {
		
		boolean prepared = false;
		
		// trying out for the cache directory readiness
		if(!cacheDirectoryManager.hasCreatedDirectoryStructure()){
			L.e("failed to create directory structure");
			AppUtil.showShortToast("Unable to create the file structure to store videos");
		}else{
			String timeStamp = new SimpleDateFormat("yyyMMddHHmmss",Locale.US).format(new Date());
			// The title is "VIDEO_" plus a timestamp with second resolution plus the video
			// extension, and the path places it in the cache subdirectory.
			videoCaptureTitle = "VIDEO_" + timeStamp + MediaConstants.VIDEO_EXTENSION;
			fileVideoPath = cacheDirectoryManager.getSubDirectoryFile() + File.separator + videoCaptureTitle;
			L.v("videoCaptureTitle-> " + videoCaptureTitle);
			L.v("fileVideoPath-> " + fileVideoPath);
			
			// The stored profile id is used, with QUALITY_LOW when none was stored. Its container
			// and video codec are then overridden to MPEG-4 and MPEG-4 SP before being applied.
			CamcorderProfile camcorderProfile = CamcorderProfile.get(AppUtil.getSharedPrefInteger(MediaConstants.CAMCORDER_RESOLUTION, CamcorderProfile.QUALITY_LOW));
			L.v("RECORDING WITH PROFILE: " + AppUtil.getSharedPrefInteger(MediaConstants.CAMCORDER_RESOLUTION, CamcorderProfile.QUALITY_LOW));
			
			camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
			camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.MPEG_4_SP;
			
			mediaRecorder = new MediaRecorder();
			// The preview must be stopped and the camera unlocked before setCamera so the recorder
			// process can take the camera; releaseMediaRecorder locks it again.
			myCamera.stopPreview(); // stop the camera preview
			myCamera.unlock(); // unlock the camera
			mediaRecorder.setCamera(myCamera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setProfile(camcorderProfile);
			mediaRecorder.setOutputFile(fileVideoPath); // set the output file
			mediaRecorder.setPreviewDisplay(myCameraSurfaceView.getHolder().getSurface());
			mediaRecorder.setOnErrorListener(new MediaRecorderErrorListener()); // logs any recorder errors
			
			
			try {
				mediaRecorder.prepare();
				prepared = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// Release on failure also relocks the camera, leaving it usable by this fragment.
				releaseMediaRecorder();
			} catch (IOException e) {
				e.printStackTrace();
				releaseMediaRecorder();
			}
		}
		
		return prepared;
	}
	
	/**
	 * Only logs the error code; it does not change the recording flag, the recorder or the UI.
	 */
	public class MediaRecorderErrorListener implements MediaRecorder.OnErrorListener{
		@Override
		public void onError(MediaRecorder mr, int whatErrorWasIt, int extra) {
			switch(whatErrorWasIt){
			case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
				L.e("MediaRecorder Error: MEDIA_ERROR_SERVER_DIED");
				break;
			case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
				L.e("MediaRecorder Error: MEDIA_RECORDER_ERROR_UNKNOWN");
				break;
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
				L.e("MediaRecorder Error: MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
				break;
			case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
				L.e("MediaRecorder Error: MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
				break;
			}
		}
	}
	
	// method to release everything that may have had a resource in use
	private void releaseEverything(){
		releaseMediaRecorder();
		releaseCamera();
		releasePreview();
		isVideoRecording = false;
	}
	
	private void releasePreview(){
		myCameraPreview.removeAllViews();
		myCameraSurfaceView = null;
	}
	
	private void releaseMediaRecorder() {
		// The null check makes repeated calls no-ops; nulling the field marks that no recorder is
		// held.
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			// Takes back the camera unlocked in prepareMediaRecorder.
			myCamera.lock();
		}
	}
	
	private void releaseCamera() {
		if (myCamera != null) {
			L.v("release that camera...");
			myCamera.release();
			myCamera = null;
		} else {
			L.v("didnt release anything since camera is already null");
		}
	}
	
	private void resetVideoTitleAndPath(){
		videoCaptureTitle = "";
		fileVideoPath = "";
	}
	
	/**
	 * Camera.open() without an id opens the first back-facing camera. Any exception, such as the
	 * camera being in use, yields null, which onResume reports with a toast. Display orientation
	 * 90 rotates the preview for portrait use.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
			c.setDisplayOrientation(90); // this is to rotate the surface view so it doesn't look weird
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return (c);
	}
	
	private void sendToDocuments(){
		L.v("setting frag position to documents");
		Intent in = new Intent(getActivity(), MainActivity.class);
		in.putExtra(Constants.FRAG_POSITION, AppUtil.getStringRes(R.string.option_documents));
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A boolean is set in a separate private preferences file named by a string resource.
		// commit() writes it synchronously, so it is stored before MainActivity starts with
		// CLEAR_TOP and the documents position extra.
		SharedPreferences sharedPref = getActivity().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
		editor.commit();
		startActivity(in);
		getActivity().overridePendingTransition(R.animator.push_left_in,
				R.animator.push_left_out);
	}
	
	@SuppressLint("ViewConstructor")
	public class MyCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
		
		private SurfaceHolder mHolder;
		private Camera mCamera;
		List<String> supported_flash_modes = null;
		List<String> supported_focus_modes = null;
		private boolean has_focus_area = false;
		private int focus_screen_x = 0;
		private int focus_screen_y = 0;
		/**
		 * focus_success moves to WAITING when an autofocus starts, to SUCCESS or FAILED when it
		 * completes, and to DONE on cancel or clearFocusAreas.
		 */
		private static final int FOCUS_WAITING = 0;
		private static final int FOCUS_SUCCESS = 1;
		private static final int FOCUS_FAILED = 2;
		private static final int FOCUS_DONE = 3;
		private long focus_complete_time = -1;
		private int focus_success = FOCUS_DONE;
		/**
		 * A non-empty value is applied as the flash mode when the next autofocus completes, then
		 * cleared; empty means nothing to restore.
		 */
		private String set_flash_after_autofocus = "";
		private boolean successfully_focused = false;
		private long successfully_focused_time = -1;
		/**
		 * camera_to_preview maps camera focus coordinates, -1000 to 1000 on each axis, onto view
		 * pixels; its inverse maps touches back into that range.
		 */
		private Matrix camera_to_preview_matrix = new Matrix();
		private Matrix preview_to_camera_matrix = new Matrix();
		private Camera.CameraInfo camera_info = new Camera.CameraInfo();
		/**
		 * Rotation used when building the focus matrix; only setCameraDisplayOrientation sets it,
		 * and it is 0 until then.
		 */
		private int display_orientation = 0;
		private Paint p = new Paint();
		private int ui_rotation = 0;
		private boolean isTheCameraTryingToFocus = false;

		public MyCameraSurfaceView(Context context, Camera camera) {
			// constructor
			super(context);
			mCamera = camera;
			// Registering as the holder's callback is what makes surfaceCreated start the preview
			// once the surface exists.
			mHolder = getHolder();
			mHolder.addCallback(this);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			L.e("the surface was created....");
			// method to set up the camera (this is used to display what the camera is
			//viewing to the client
			setUpCameraPreview(holder);
			
			// SurfaceView skips onDraw by default; this turns drawing on for the view.
			setWillNotDraw(false);
		}
		
		/**
		 * Logs every supported preview size and marks those whose height/width ratio is within
		 * 0.15 of the screen's height/width ratio. On a 1920x1080 landscape screen (0.5625),
		 * 1280x720 (0.5625) is marked and 640x480 (0.75, off by 0.1875) is not.
		 */
		private void logSupportedPreviewSizes(){
			
			List<Camera.Size> tmpList = mCamera.getParameters().getSupportedPreviewSizes();
			new Vector<Camera.Size>();
			
			L.e("SETTING UP CAMERA PREVIEW!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			
			Double aspectRatio = Double.valueOf(getActivity().getWindowManager().getDefaultDisplay().getHeight())
								/ getActivity().getWindowManager().getDefaultDisplay().getWidth(); // the window size aspect ratio
			
			if(tmpList == null){
				L.e("1-supported preview sizes may be null or size less than 0");
			}else{
				L.i("we got some sizes available");
				L.i("tmpList Size: " + tmpList.size());
				for (int i = 0; i < tmpList.size(); i++) {
					Camera.Size mTempSize = tmpList.get(i);
					L.i("size: width: " + mTempSize.width + "\nheight: " + mTempSize.height);
					Double tmpRatio = Double.valueOf(tmpList.get(i).height)/tmpList.get(i).width;
					if(Math.abs(aspectRatio - tmpRatio) < 0.15){
						L.v("adding size: " + mTempSize);
					}
				}
			}
		}
		
		/**
		 * Same check as logSupportedPreviewSizes, applied to the supported video sizes; a null
		 * list is only logged.
		 */
		private void logSupportedVideoSizes(){
			List<Camera.Size> tmpList = mCamera.getParameters().getSupportedVideoSizes();
			new Vector<Camera.Size>();
			
			L.e("SETTING UP CAMERA PREVIEW!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			
			Double aspectRatio = Double.valueOf(getActivity().getWindowManager().getDefaultDisplay().getHeight())
								/ getActivity().getWindowManager().getDefaultDisplay().getWidth(); // the window size aspect ratio
			
			if(tmpList == null){
				L.e("2-supported preview sizes may be null or size less than 0");
			}else{
				L.i("we got some sizes available");
				L.i("tmpList Size: " + tmpList.size());
				for (int i = 0; i < tmpList.size(); i++) {
					Camera.Size mTempSize = tmpList.get(i);
					L.i("size: width: " + mTempSize.width + "\nheight: " + mTempSize.height);
					Double tmpRatio = Double.valueOf(tmpList.get(i).height)/tmpList.get(i).width;
					if(Math.abs(aspectRatio - tmpRatio) < 0.15){
						L.v("adding size: " + mTempSize);
					}
				}
			}
		}
		
		// method that takes in the holder object to display the
		// camera in surface and then starting the preview
		private void setUpCameraPreview(SurfaceHolder holder){
			// we should already have a mCamera declared since we did the getCameraInstance()
			Camera.Parameters parameters = mCamera.getParameters();
			
			// getting supported flash mode's and focus modes
			supported_flash_modes = parameters.getSupportedFlashModes();
			supported_focus_modes = parameters.getSupportedFocusModes();
			
			Camera.Size bestPreviewSize = determineBestPreviewSize(parameters);
			Camera.Size bestPictureSize = determineBestPictureSize(parameters);
			
			parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
			parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
			
			mCamera.setParameters(parameters);
			
			try {
				// setting what the surface is going to display to the mHolder
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview(); // we will now start the preview?
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Creating a delay so that auto-focus can kick in
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					L.e("running autofocus in handler...");
					tryAutoFocus(true, false);
				}
			}, 500);
			
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			L.e("the surface was destroyed...");
		}
		
		/**
		 * After sorting by width, largest first, this keeps the first, and so widest, size whose
		 * width/4 equals height/3 in integer division. 1920x1440 gives 480 == 480 and is chosen
		 * ahead of 640x480, while 1280x720 gives 320 vs 240 and is skipped. Integer division also
		 * accepts near-4:3 sizes such as 642x480.
		 */
		private Camera.Size determineBestPreviewSize(Camera.Parameters params){
			
			List<Camera.Size> sizes = params.getSupportedPreviewSizes();
			Collections.sort(sizes,new SizeComparator());
			Camera.Size selectedSize = null;
			for(Camera.Size size : sizes){
                boolean isDesiredRatio = (size.width / 4) == (size.height / 3);
                boolean isBetterSize = (selectedSize == null) || size.width > selectedSize.width;
                boolean isInBounds = size.width <= sizes.get(0).width;

                if (isDesiredRatio && isInBounds && isBetterSize) {
                	selectedSize = size;
                }
		    }
			
			return selectedSize;
		}
		
		/**
		 * Scans sizes from widest down and takes the first whose area is at most
		 * MAX_CAMERA_RESOLUTION and whose float height/width equals 0.75 exactly. A 4000x3000 size
		 * (12,000,000) is over the bound, while 2048x1536 (3,145,728, ratio 0.75) is accepted. If
		 * nothing qualifies, the widest size is used.
		 */
		private Camera.Size determineBestPictureSize(Camera.Parameters params){
			List<Camera.Size> listOfCameraSizes = params.getSupportedPictureSizes();
			Collections.sort(listOfCameraSizes,new SizeComparator());
			
			Camera.Size picSize = null;
			
			L.v("listOfCameraSizes size: " + listOfCameraSizes.size());
			for(Camera.Size singleSize : listOfCameraSizes){
				int total = singleSize.width *  singleSize.height;
				L.v("total: " + total + "\n" + "width:" + singleSize.width + "\n"
						+ "height:" + singleSize.height);
				float rat = (float) singleSize.height / singleSize.width;
				L.v("Rat: " + rat + " is the (height/width)");
				L.v("MAX_CAMERA_RESOLUTION: " + MAX_CAMERA_RESOLUTION + "\n" +
						"ASPECT_RATIO: " + ASPECT_RATIO);
				L.v("Size: " + singleSize);
				if(total <= MAX_CAMERA_RESOLUTION && rat == ASPECT_RATIO){
					L.v("setting the pic size....");
					L.v("width:" + singleSize.width + "height:" + singleSize.height);
					picSize = singleSize;
					break;
				}
			}
			
			if(picSize == null){
				L.v("picSize turned out to be null...");
				L.v("list.get(0) is " + listOfCameraSizes.get(0));
				picSize = listOfCameraSizes.get(0);
			}
			
			return picSize;
		}
		
		// sorts sizes by width, largest first
		private class SizeComparator implements Comparator<Object> {
			@Override
			public int compare(Object object1, Object object2) {
				Camera.Size p1 = (Camera.Size) object1;
				Camera.Size p2 = (Camera.Size) object2;
				return (p1.width < p2.width ? 1 : (p1.width > p2.width ? -1 : 0));
			}
		}
		
		
		@Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > height * ASPECT_RATIO) {
                width = (int) (height * ASPECT_RATIO + 0.5);
            } else {
                // Must be using a tablet with wider aspect ratio than our camera preview
                height = (int) (width / ASPECT_RATIO + 0.5);
            }

            setMeasuredDimension(width, height);
        }
		
		/**
		 * Mirrors horizontally for a front-facing camera 0, rotates by display_orientation, then
		 * scales the 2000-unit range to the view size and shifts the origin to the view centre.
		 * With orientation 0 and a 1080-wide view, x = -1000 maps to 0 and x = 1000 maps to 1080.
		 */
		private void calculateCameraToPreviewMatrix() {
	        camera_to_preview_matrix.reset();

	        Camera.getCameraInfo(0, camera_info);
	        boolean mirror = ( camera_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT );
	        camera_to_preview_matrix.setScale(mirror ? -1 : 1, 1);
	        camera_to_preview_matrix.postRotate(display_orientation);

	        camera_to_preview_matrix.postScale(getWidth() / 2000F, getHeight() / 2000F);
	        camera_to_preview_matrix.postTranslate(getWidth() / 2F, getHeight() / 2F);
	    }
		
		private void calculatePreviewToCameraMatrix() {
	        calculateCameraToPreviewMatrix();
	        // The inverse maps view pixels back to camera focus coordinates.
	        camera_to_preview_matrix.invert(preview_to_camera_matrix);
	    }

	    /**
	     * Maps the touch into camera coordinates and builds one 100x100 area, ±50 around that
	     * point, with weight 1000. An edge overflow shifts the square back inside -1000..1000
	     * while keeping it 100 wide: focus_x = 980 gives right 1030, so right becomes 1000 and
	     * left 900.
	     */
	    private ArrayList<Camera.Area> getAreas(float x, float y) {
	        float [] coords = new float[] {x, y};
	        calculatePreviewToCameraMatrix();
	        preview_to_camera_matrix.mapPoints(coords);
	        float focus_x = coords[0];
	        float focus_y = coords[1];

	        int focus_size = 50;
	        
	        L.d("x, y: " + x + ", " + y);
            L.d("focus x, y: " + focus_x + ", " + focus_y);
            Rect rect = new Rect();
            rect.left = ((int)focus_x) - focus_size;
            rect.right = ((int)focus_x) + focus_size;
            rect.top = ((int)focus_y) - focus_size;
            rect.bottom = ((int)focus_y) + focus_size;
            if( rect.left < -1000 ) {
                rect.left = -1000;
                rect.right = rect.left + 100;
            }
            else if( rect.right > 1000 ) {
                rect.right = 1000;
                rect.left = rect.right - 100;
            }
            if( rect.top < -1000 ) {
                rect.top = -1000;
                rect.bottom = rect.top + 100;
            }
            else if( rect.bottom > 1000 ) {
                rect.bottom = 1000;
                rect.top = rect.bottom - 100;
            }
            ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
            areas.add(new Camera.Area(rect, 1000));
            return areas;
	    }

	    /**
	     * A RuntimeException from setParameters, such as from unsupported values, is printed
	     * instead of propagating, so the preview keeps running with the previous parameters.
	     */
	    private void setCameraParameters(Camera.Parameters parameters) {
	        try {
	            mCamera.setParameters(parameters);
	        }
	        catch(RuntimeException e) {
	            // just in case something has gone wrong
	            e.printStackTrace();
	        }
	    }
	    
	    /**
	     * Cancels any autofocus, removes focus and metering areas where the camera supports them,
	     * and returns the focus state to DONE with no area and no success.
	     */
	    public void clearFocusAreas() {
	    	
	        cancelAutoFocus();
	        Camera.Parameters parameters = mCamera.getParameters();
	        boolean update_parameters = false;
	        
	        if( parameters.getMaxNumFocusAreas() > 0 ) {
	            parameters.setFocusAreas(null);
	            update_parameters = true;
	        }
	        if( parameters.getMaxNumMeteringAreas() > 0 ) {
	            parameters.setMeteringAreas(null);
	            update_parameters = true;
	        }
	        if( update_parameters ) {
	            setCameraParameters(parameters);
	        }
	        Log.i("clearFocusAreas", "focus done?? " + (focus_success == FOCUS_DONE));
	        has_focus_area = false;
	        focus_success = FOCUS_DONE;
	        Log.i("clearFocusAreas", "focus done?? " + (focus_success == FOCUS_DONE));
	        successfully_focused = false;
	    }

	    /** Try to focus when requested manually (if we are in auto/macro mode). If a focus
	     * area has been set in any other mode, the focus is marked as successful.
	     */
	    private void tryAutoFocus(boolean startup, final boolean manual) {
	        if( manual ) {
	            L.e(" trying some autofocus stuff");
	        
		        Camera.Parameters parameters = mCamera.getParameters();
		        String focus_mode = parameters.getFocusMode();
		        
		        if( focus_mode != null && ( focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
									        focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO) ) ) {
		            L.e("try to start autofocus");
		            Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback(){
		                @Override
		                public void onAutoFocus(boolean success, Camera camera) {
		                	L.d("autofocus complete: " + success);
		                	
		                    autoFocusCompleted(manual, success, false);
		                }
		            };
		            Log.i("tryAutoFocus", "focus done?? " + (focus_success == FOCUS_DONE));
		            L.w("set focus_success to 0");
		            focus_success = FOCUS_WAITING;
		            L.e("isTheCameraTryingToFocus true");
		            isTheCameraTryingToFocus = true;
		            
		            
		            Log.i("tryAutoFocus", "focus done?? " + (focus_success == FOCUS_DONE));
		            focus_complete_time = -1;
		            successfully_focused = false;
		            try {
		            	mCamera.autoFocus(autoFocusCallback);
		            	L.d("autofocus started");
		            }
		            catch(RuntimeException e) {
					    autoFocusCallback.onAutoFocus(false, mCamera);
					    L.e("runtime exception from autoFocus");
		                e.printStackTrace();
		            }
		        }
		        else if( has_focus_area ) {
		            L.e("we have the focus area now!");
		    		Log.i("tryAutoFocus", "focus done?? " + (focus_success == FOCUS_DONE));
		    		focus_success = FOCUS_SUCCESS;
		    		Log.i("tryAutoFocus", "focus done?? " + (focus_success == FOCUS_DONE));
		            L.e("isTheCameraTryingToFocus false");
		        	isTheCameraTryingToFocus = false;
	                focus_complete_time = System.currentTimeMillis();
	            }
	        }
	    }

		/**
		 * Cancels on the camera and then records the cancellation through autoFocusCompleted,
		 * which sets the state to DONE; a failed cancel is logged but still recorded.
		 */
		private void cancelAutoFocus() {
	        L.d("cancelAutoFocus");
	        if( mCamera != null ) {
	            try {
	            	mCamera.cancelAutoFocus();
	            }
	            catch(RuntimeException e) {
	                L.d("camera.cancelAutoFocus() failed");
	                e.printStackTrace();
	            }
	            autoFocusCompleted(false, false, true);
	        }
	    }
	    
	    /**
	     * Cancelled completions set DONE; others set SUCCESS or FAILED and stamp the completion
	     * time. A pending flash mode is restored. For non-cancelled completions the camera's own
	     * cancelAutoFocus is called directly rather than this class's method, so this method is
	     * not entered again.
	     */
	    private void autoFocusCompleted(boolean manual, boolean success, boolean cancelled) {
	        L.d("autoFocusCompleted");
	        L.d("    manual? " + manual);
	        L.d("    success? " + success);
	        L.d("    cancelled? " + cancelled);
	        if( cancelled ) {
	            L.d("cancelled");
	    		Log.i("autoFocusCompleted", "focus done?? " + (focus_success == FOCUS_DONE));
	            focus_success = FOCUS_DONE;
	            Log.i("autoFocusCompleted", "focus done?? " + (focus_success == FOCUS_DONE));
		        isTheCameraTryingToFocus = false;
	        }
	        else {
	            L.d("in the else");
	    		Log.i("autoFocusCompleted", "focus done?? " + (focus_success == FOCUS_DONE));
	            focus_success = success ? FOCUS_SUCCESS : FOCUS_FAILED;
	            Log.i("autoFocusCompleted", "focus done?? " + (focus_success == FOCUS_DONE));
	            Log.i("autoFocusCompleted", "focus success?? " + (focus_success == FOCUS_SUCCESS));
	            Log.i("autoFocusCompleted", "focus failed?? " + (focus_success == FOCUS_FAILED));
	            focus_complete_time = System.currentTimeMillis();
	            isTheCameraTryingToFocus = false;
	        }
	        if( manual && !cancelled ) {
	            L.d("manual and not cancelled");
	            successfully_focused = true;
	            successfully_focused_time = focus_complete_time;
	        }
	        if( set_flash_after_autofocus.length() > 0 && mCamera != null ) {
	            L.d("som stuff for flash after autofocus");
	            L.d("set flash back to: " + set_flash_after_autofocus);
	            Camera.Parameters parameters = mCamera.getParameters();
	            parameters.setFlashMode(set_flash_after_autofocus);
	            set_flash_after_autofocus = "";
	            setCameraParameters(parameters);
	        }
	        if( !cancelled ) {
	            L.d("not cancelled");
	            if( mCamera != null ) {
		            try {
		            	mCamera.cancelAutoFocus();
		            }
		            catch(RuntimeException e) {
		                L.d("camera.cancelAutoFocus() failed");
		                e.printStackTrace();
		            }
	            }
	        }
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Only ACTION_UP acts; down and move events are ignored apart from being consumed.
	        if( event.getAction() != MotionEvent.ACTION_UP ) {
	            if( event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1 ) {
	            }
	        }
	        else {
	            // A running autofocus is cancelled before the new area is applied.
	            cancelAutoFocus();
	            if( mCamera != null ) {
	                Camera.Parameters parameters = mCamera.getParameters();
	                String focus_mode = parameters.getFocusMode();
	                has_focus_area = false;
	                // Focus areas are set only when the camera supports them and the mode is auto,
	                // macro or one of the continuous modes, and metering gets the same area where
	                // supported. Otherwise only a metering area is set, if metering areas are
	                // supported.
	                if( parameters.getMaxNumFocusAreas() != 0 && focus_mode != null && (focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO) || focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) || focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) ) {
	                    L.d("set focus (and metering?) area");
				        
				        has_focus_area = true;
				        focus_screen_x = (int)event.getX();
				        focus_screen_y = (int)event.getY();
				        
				        ArrayList<Camera.Area> areas = getAreas(event.getX(), event.getY());
				        parameters.setFocusAreas(areas);

				        // also set metering areas
				        if( parameters.getMaxNumMeteringAreas() == 0 ) {
				            L.d("metering areas not supported");
				        }
				        else {
					        parameters.setMeteringAreas(areas);
				        }

					    setCameraParameters(parameters);
	                }
	                else if( parameters.getMaxNumMeteringAreas() != 0 ) {
	                    L.d("set metering area");
	                	ArrayList<Camera.Area> areas = getAreas(event.getX(), event.getY());
	        	        parameters.setMeteringAreas(areas);
					    setCameraParameters(parameters);
	                }
	            }
	            
	            tryAutoFocus(false, true); // even if a focus area wasn't set (or supported), we still try to autofocus
	        }

	        // Returning true consumes every event, including ACTION_DOWN, which keeps the later
	        // ACTION_UP coming to this view.
	        return true;
	    }
	    
	    /** Sets the camera display orientation, taking the device rotation and the
	     *  rotate preview preference into account.
	     */
	    void setCameraDisplayOrientation() {
	        L.d("setCameraDisplayOrientation()");
	        if( mCamera == null ) {
	            L.d("camera not opened!");
	            return;
	        }
	        Camera.CameraInfo info = new Camera.CameraInfo();
        	Camera.getCameraInfo(0, info);

	        // get rotation relative to current device orientation
	        int degrees = 0;
	        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
	        switch (rotation) {
	            case Surface.ROTATION_0: degrees = 0; break;
	            case Surface.ROTATION_90: degrees = 90; break;
	            case Surface.ROTATION_180: degrees = 180; break;
	            case Surface.ROTATION_270: degrees = 270; break;
	        }
	        L.d("    degrees = " + degrees);
	        String rotate_preview = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("preference_rotate_preview", "0");
	        L.d("    rotate_preview = " + rotate_preview);
	        if( rotate_preview.equals("180") ) {
	            degrees = (degrees + 180)%360;
	        }
	        int result;
	        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	            result = (info.orientation + degrees) % 360;
	            result = (360 - result) % 360;  // compensate the mirror
	        } else {  // back-facing
	            result = (info.orientation - degrees + 360) % 360;
	        }
	        L.d("    info orientation is " + info.orientation);
	        L.d("    setDisplayOrientation to " + result);
	        mCamera.setDisplayOrientation(result);
	        display_orientation = result;
	    }
	    
	    /**
	     * Only stores the value; nothing else in this class reads ui_rotation.
	     */
	    void setUIRotation(int ui_rotation) {
	    	L.e("setUIRotation");
	        this.ui_rotation = ui_rotation;
	    }
	    
	    /**
	     * Draws nothing over the preview.
	     */
	    @Override
        public void onDraw(Canvas canvas) {
        }
	}// END CLASS
}
