/*
 * Shows a crop tool over a scan image saved earlier as .temp.jpg and, once the user confirms,
 * writes the cropped result and opens EnhanceImageActivity. On resume, if the crop frame is empty,
 * LoadImageTask decodes the file in the background, builds or reuses a NeuScanUtilsImpl sized to
 * the screen, and adds the Cropper view it generates. The done button runs ScaleImageTask, which
 * crops, checks free space, writes .tempCrop.jpg and moves on. Fields _utils, _window, _context
 * and cantProceed are shared between the lifecycle methods and both tasks. The passcode preference
 * flags changedIntent and isUnlocked decide whether onResume shows the lock screen.
 */
package com.welderia.airscan.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welderia.airscan.R;
import com.welderia.airscan.keyboardsurfer.android.widget.crouton.Crouton;
import com.welderia.airscan.neuscan.util.Cropper;
import com.welderia.airscan.neuscan.util.NeuScanUtilsImpl;
import com.welderia.airscan.util.ActivityLog;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.documentmanager.DocumentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.opencv.android.OpenCVLoader;

public class CropImageActivity extends Activity {
	/**
	 * Set to true by LoadImageTask when .temp.jpg is missing. The done button reads it and refuses
	 * to start cropping.
	 */
	private boolean cantProceed = false;
	private Context _context;
	private NeuScanUtilsImpl _utils;
	private ProgressDialog progressDialog;
	private ProgressDialog croppingDialog;
	/**
	 * Screen size in pixels, used as the bounds rectangle for the image utility. onCreate fills
	 * it, and onResume fills it again if releaseMembers cleared it.
	 */
	private Point _window;
	private DocumentManager _documentManager;


	/**
	 * Returns null when the temp image is missing. Otherwise it returns the Cropper view that
	 * onPostExecute adds to the crop frame.
	 */
	private class LoadImageTask extends AsyncTask<byte[], Void, Cropper> {
		@Override
		protected Cropper doInBackground(final byte[]... strings) {
			Cropper cropper=null;
			L.i("Loading image, is utils null? " + (_utils == null));
			Bitmap bmp;
			String path = _context.getExternalFilesDir(null)+ File.separator+".temp.jpg";
			File f=new File(path);
			L.w("getFreeSpace():" + f.getFreeSpace()+" getTotalSpace:"+f.getTotalSpace()+" getUsableSpace:"+f.getUsableSpace());
			// A missing file leaves cropper null, so onPostExecute shows the file-not-found toast
			// and a placeholder.
			if(!f.exists()){
				L.e("file .temp does not exist");
				cantProceed=true;
			}else {
				bmp = BitmapFactory.decodeFile(_context.getExternalFilesDir(null)+ File.separator+".temp.jpg");
				// The first load creates the utility with the screen as its bounds, so a 1080x1920
				// screen gives Rect(0,0,1080,1920). Later loads only swap the bitmap into the
				// existing instance.
				if (_utils == null) {
					_utils = new NeuScanUtilsImpl(bmp, new Rect(0, 0, _window.x, _window.y), _context);
				} else {
					_utils.setImage(bmp);
				}

				// Option map passed to generateCropper: opaque white lines, a green halo at alpha
				// 175 of 255, four crop lines, and zoom with the crosshair drawable as the
				// magnified marker.
				Map<String, Object> settings = new HashMap<String, Object>();
				settings.put("line color", Color.argb(255, 255, 255, 255));
				settings.put("point halo color", Color.argb(175, 0, 255, 0));
				settings.put("number of crop lines", 4);
				settings.put("zoom enabled", true);
				settings.put("zoomed point image", BitmapFactory.decodeResource(getResources(), R.drawable.ic_croshair));

				cropper = _utils.generateCropper(settings);
			}
			return cropper;
		}

		@Override
		protected void onPostExecute(final Cropper crop) {
			// ProgressDialog.dismiss can throw IllegalArgumentException when its window is no
			// longer attached, so the exception is caught and the view is still set up.
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			LinearLayout layout = (LinearLayout) findViewById(R.id.frame_crop_image);
			// Adding the placeholder gives the frame a child, so onResume's child count check does
			// not start a second load.
			if(crop==null){
				L.w("crop is null");
				AppUtil.showShortToast(AppUtil.getStringRes(R.string.file_not_found));
				ImageView iv = new ImageView(AppUtil.getContext());
				iv.setBackgroundResource(R.drawable.ic_launcher);
				layout.addView(iv);
			}else{
				// The Cropper is added directly as a View, so the object generateCropper returns
				// must be a View subclass.
				layout.addView((View) crop);}
		}

	}

	/**
	 * Crops the image off the main thread, writes it to .tempCrop.jpg and moves on to
	 * EnhanceImageActivity. It returns false when the space check or the write fails.
	 */
	private class ScaleImageTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			Bitmap bmp = _utils.crop();
			try {
				File file = new File(_context.getExternalFilesDir(null), ".tempCrop.jpg");
				FileOutputStream fos = new FileOutputStream(file);
				L.w("bmp.getByteCount" + bmp.getByteCount() + "getFreeInternalSpace:" + AppUtil.getFreeInternalSpace() + " getFreeSpace():" + file.getFreeSpace()+" getTotalSpace:"+file.getTotalSpace()+" getUsableSpace:"+file.getUsableSpace());
				L.w("space "+(file.getUsableSpace()<bmp.getByteCount()));
				// Compares usable bytes with the raw pixel size of the bitmap. For example, a
				// 2000x3000 ARGB_8888 bitmap is 24,000,000 bytes. The stream is already open, so
				// it is closed before returning false.
				if(file.getUsableSpace()<bmp.getByteCount()) {
					fos.close();
					return false;
				}else{
					// Quality 100 is the highest JPEG quality setting.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// Reached only after a successful write. The bitmap and the utility's image are freed
			// here because onPostExecute removes the crop view next.
			bmp.recycle();
			_utils.releaseImage();

			ActivityLog logger = new ActivityLog(ActivityLog.Action.CROP);
			logger.log();
			return true;
		}

		@Override
		public void onPostExecute(Boolean success) {
			// On success the preference stored under changedIntent is set to true. onResume only
			// launches PasscodeActivity when that flag is false, so the flag marks this move as
			// in-app navigation.
			if(success) {
				LinearLayout layout = (LinearLayout) findViewById(R.id.frame_crop_image);
				// Emptying the frame means a later onResume on this activity finds zero children
				// and loads the image again.
				layout.removeAllViews();
				if (croppingDialog != null && croppingDialog.isShowing()) {
					croppingDialog.dismiss();
				}
				Intent in = new Intent(_context, EnhanceImageActivity.class);
				SharedPreferences sharedPref = getSharedPreferences(AppUtil.getStringRes(R.string.passcode), MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
				editor.commit();
				startActivity(in);
				overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
			}else {
				if (croppingDialog != null && croppingDialog.isShowing()) {
					croppingDialog.dismiss();
				}
				// The cast relies on _context still referring to this activity.
				Crouton c = AppUtil.getAlertCrouton((Activity) _context,R.string.unable_to_write);
				c.show();
			}
		}

	}

	static {
		// Loads the OpenCV native libraries once, when the class is loaded. The boolean result is
		// not acted on.
		if (!OpenCVLoader.initDebug()) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_crop_image);
		View v = getWindow().getDecorView();
		// Low profile mode dims the system bars so they distract less from the crop view.
		int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		v.setSystemUiVisibility(uiOptions);


		_context = this;
		_utils = null;
		ActionBar actionBar;

		LayoutInflater inflater = (LayoutInflater) getActionBar().getThemedContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View customActionBarView = inflater.inflate(
				R.layout.actionbar_custom_view_done_cancel, null);

		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {
						// cantProceed stays false unless the image load found no file, and only
						// then is the storage error shown.
						if (!cantProceed) {
							croppingDialog.show();
							new ScaleImageTask().execute();
						}else {
							L.w("Cant proceed");
							AppUtil.showLongToast(R.string.file_error);
							AppUtil.logDeviceStorage();
						}
					}
				});

		customActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
                        // Frees resources first, then logs CANCELCROP and RESCAN in that order
                        // through one logger. It marks the move as in-app navigation before
                        // finishing.
                        releaseMembers();
                        ActivityLog logger = new ActivityLog();
                        logger.setAction(ActivityLog.Action.CANCELCROP);
                        logger.log();
                        logger.setAction(ActivityLog.Action.RESCAN);
                        logger.log();
						SharedPreferences sharedPref = getSharedPreferences(AppUtil.getStringRes(R.string.passcode), MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
						editor.commit();
						finish();
						overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
					}
				});

		// Show the custom action bar view and hide the normal Home icon and title.
		actionBar = getActionBar();
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(
				customActionBarView,
				new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));

		// Each dialog is created and dismissed at once so later code can call show() and
		// isShowing() on an existing instance. onResume calls progressDialog.isShowing() without a
		// null check.
		progressDialog = ProgressDialog.show(_context, "Loading Image...",
				"Loading tools");
		progressDialog.dismiss();

		croppingDialog = ProgressDialog.show(this, "Cropping Scan...",
				"Please wait");
		croppingDialog.dismiss();

		Display display = getWindowManager().getDefaultDisplay();
			_window = new Point();
			display.getSize(_window);

		_documentManager = DocumentManager.getInstance();
	}

	/**
	 * Guarded by _context, so a second call does nothing. It deletes .temp.jpg, so a later
	 * LoadImageTask would find no file and set cantProceed.
	 */
	private void releaseMembers(){
		if (_context != null) {
			if(_utils != null){
				_utils.releaseImage();
			}
			_documentManager = null;
			progressDialog = null;
			croppingDialog = null;
			_utils = null;
			_window = null;
			File f =new File(_context.getExternalFilesDir(null)+ File.separator + ".temp.jpg");
			f.delete();
			_context=null;
		}
	}

	@Override
	public void onBackPressed() {
		// Logs and releases before super.onBackPressed. It then clears isUnlocked so the lock
		// applies again after leaving.
		ActivityLog logger = new ActivityLog(ActivityLog.Action.CANCELCROP);
		logger.log();
		releaseMembers();
		super.onBackPressed();
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
		editor.commit();
		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores the fields that releaseMembers may have set to null.
		if (_context == null) {
			_context = this;
		}

		if (_window == null) {
			Display display = getWindowManager().getDefaultDisplay();
			_window = new Point();
			display.getSize(_window);
		}
		SharedPreferences sharedPref = getSharedPreferences(AppUtil.getStringRes(R.string.passcode), MODE_PRIVATE);
		boolean isPasscodeBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isPasscodeLock), false);
		boolean isUnlockedBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
		boolean appLaunched = sharedPref.getBoolean(AppUtil.getStringRes(R.string.appLaunched), true);
		boolean isIntentChanged = sharedPref.getBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
		// The lock screen opens only when the passcode lock is on, the app is not unlocked, and
		// this resume was not marked as in-app navigation. For example, with the lock on,
		// isUnlocked false from onPause and changedIntent false, PasscodeActivity is started.
		if (!isUnlockedBoolean && isPasscodeBoolean && !isIntentChanged) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(AppUtil.getStringRes(R.string.appLaunched), false);
			editor.commit();
			L.v("this should trigger hahahahahahahha");
			Intent intent = new Intent(this, PasscodeActivity.class);
			intent.putExtra(AppUtil.getStringRes(R.string.passcode_choice_key), AppUtil.getStringRes(R.string.passcode_unlock));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		// Resetting the flag after the check means the next resume that follows no in-app
		// navigation is checked against the lock.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), false);
		editor.commit();

		LinearLayout layout = (LinearLayout) findViewById(R.id.frame_crop_image);
		final int count = layout.getChildCount();
			L.i("total layout childs: "+count);

		// Loads only when the frame is empty, as on the first resume or after a successful crop
		// cleared it. A resume that already shows the cropper or the placeholder keeps it.
		if (count <= 0) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

			new LoadImageTask().execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Every pause clears isUnlocked, so coming back from outside the app requires the passcode
		// again when the lock is enabled.
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
		edit.commit();
	}

	@Override
	public void onDestroy() {
		// Frees the utility's image before destruction, and cancels all queued Crouton alerts
		// after super.onDestroy.
		if (_utils != null) {
			_utils.releaseImage();
		}
		super.onDestroy();
		Crouton.cancelAllCroutons();
	}

}
