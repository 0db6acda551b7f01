package com.welderia.airscan.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welderia.airscan.R;
import com.welderia.airscan.activity.CropImageActivity;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.customview.GyroscopeInitializer;
import com.welderia.airscan.customview.GyroscopeLevel;
import com.welderia.airscan.customview.QuickAction;
import com.welderia.airscan.customview.widgets.ActionItem;
import com.welderia.airscan.fragments.VoiceDialog;
import com.welderia.airscan.interfaces.CameraCaptureListener;
import com.welderia.airscan.keyboardsurfer.android.widget.crouton.Crouton;
import com.welderia.airscan.util.ActivityLog;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.PrefUtils;
import com.welderia.airscan.util.VoiceRecogService;
import com.welderia.airscan.util.documentmanager.DocumentManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Fragment which opens the camera via the Camera API and displays the camera
 * preview on the Surface. Provides a way for the user to click a picture and
 * for enabling speech recognition and changing camera settings.
 * 
 * This also hosts the pan and level tools which help the user keep the
 * pictures straight and legible.
 */
@SuppressLint("NewApi")
public class CameraFragment extends Fragment {
	private String fragmentId;

	public static String VOICE_KEY = "key_voice";
	public static String TUTORIAL_KEY = "key_voice_tut";
	public static int GALLERY_CODE = 123;
	private static String THIRDS_KEY = "key_rule_of_thirds";
	private static String LEVEL_KEY = "key_autoscan";
	private String tutorial_setting = "";
	private Boolean voice_setting;

	private Camera _camera;
	private Preview _preview;
	private FrameLayout _layout;
	private Context _context;
	private ProgressBar progressBarCapture;
	private RuleOfThirds rule_of_thirds;

	private SharedPreferences sp;

	private ProgressDialog progressDialog;

	private DocumentManager _documentManager;
	private RelativeLayout flash_holder;
	private Intent voice_service;

	/**
	 * This flag prevents the user from pressing the shutter while a capture
	 * is already processing
	 */
	private boolean takingPicture = false;

	boolean useFusedSensor = true;
	int progressValue = 0;

	private QuickAction mQuickAction;

	/**
	 * The level and pan of the camera and assistance for the user to get
	 * perfect pictures
	 */
	private GyroscopeInitializer gyroInitializer;
	private GyroscopeLevel gyroLevel;

	/**
	 * Designated Class to do the rotation of the image and resizing while the
	 * user is waiting for the image to process. A background thread is used
	 * for the rotation task. The onPostExecute is where we go to the cropping
	 * activity.
	 */
	private class RotateImageTask extends AsyncTask<byte[], Void, Boolean> {
		/**
		 * flag to determine if there is space issues that causes this tasks to
		 * return false
		 */
		private boolean spaceIssue = false;

		@Override
		protected Boolean doInBackground(byte[]... params) {
			byte[] data = params[0];
			// The JPEG from onPictureTaken is decoded in full and rotated 90 degrees, so the image
			// ends up in portrait orientation.
			Bitmap oldBitmap = BitmapFactory
					.decodeByteArray(data, 0, data.length);
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			Bitmap bmp = Bitmap.createBitmap(oldBitmap, 0, 0,
					oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);

			L.d("context is " + _context);
			// onPause sets _context to null. If the fragment paused while this task was decoding,
			// the task stops here and no file is written.
			if (_context == null) {
				L.d("returning false");
				return false;
			}
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(_context);
			String s = settings.getString("key_scan_quality", "-1");

			int height = bmp.getHeight();
			int width = bmp.getWidth();

			// A stored quality matching none of the four strings leaves rate at 0, so the scaled
			// size becomes 0x0. createScaledBitmap then throws IllegalArgumentException, which the
			// RuntimeException branch turns into false.
			float rate = 0;
			if (s.equals("-1") || s.equals(getString(R.string.scan_original_quality))) {
				// original resolution
				L.i("rate is 1");
				rate = 1.00f;
			} else if (s.equals(getString(R.string.scan_high_quality))) {
				rate = .75f;
				L.i("rate is .75");
			} else if (s.equals(getString(R.string.scan_medium_quality))) {
				rate = .50f;
				L.i("rate is .50");
			} else if (s.equals(getString(R.string.scan_low_quality))) {
				rate = .25f;
				L.i("rate is .25");
			}

			// The rate is applied to the rotated size. With medium quality, a 3264x2448 capture is
			// 2448x3264 after rotation and 1224x1632 after scaling.
			width = (int) (width * rate);
			height = (int) (height * rate);

			// bmp is a separate rotated copy, so the original can be freed before the scaled copy
			// is allocated. This lowers peak memory.
			oldBitmap.recycle();
			
			try {
				
				L.i("going to write to file");
				Bitmap newBmp = Bitmap.createScaledBitmap(bmp, width, height,
						false);
				// .temp.jpg in the app's external files directory is the hand-off file for
				// CropImageActivity. The gallery import in saveFile writes the same path.
				File file = new File(_context.getExternalFilesDir(null),
						".temp.jpg");
				FileOutputStream fos = new FileOutputStream(file);
				L.w("bmp.getByteCount" + newBmp.getByteCount() + "getFreeInternalSpace:" + AppUtil.getFreeInternalSpace() + " getFreeSpace():" + file.getFreeSpace() + " getTotalSpace:"+ file.getTotalSpace() +" getUsableSpace:" + file.getUsableSpace());
				L.w("space " + (file.getUsableSpace() < newBmp.getByteCount()));
				
				// not enough space to write the image
				if(file.getUsableSpace() < newBmp.getByteCount()){
					fos.close();
					spaceIssue = true;
					return false;
				}
				
				newBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (IOException e) {
				L.e(e);
				e.printStackTrace();
				spaceIssue = true;
				return false;
			} catch (RuntimeException re){
				    re.printStackTrace();
				    L.e("caught the runtime exception!");
				    return false;
			}
			bmp.recycle();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			if (success) {

				_documentManager = null;
				System.gc();

				Intent in = new Intent(getActivity(), CropImageActivity.class);
				// The changedIntent flag in the passcode preferences file is committed
				// synchronously, so it is on disk before CropImageActivity starts.
				// onActivityResult writes the same flag before the same hand-off.
				SharedPreferences sharedPref = getActivity()
						.getSharedPreferences(
								AppUtil.getStringRes(R.string.passcode),
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
				editor.commit();
				startActivity(in);
				getActivity().overridePendingTransition(
						R.animator.push_left_in, R.animator.push_left_out);
			} else {
				// The failure path dismisses the capture dialog, restarts the preview stopped in
				// onPictureTaken and lets the shutter take the next picture. On success the dialog
				// stays up while CropImageActivity starts.
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(spaceIssue){
					Crouton c = AppUtil.getAlertCrouton(getActivity(), R.string.unable_to_write);
				    c.show();
				}
				if (_camera != null) {
					_camera.startPreview();
				}
				takingPicture = false;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentId = getClass().getSimpleName();
	}

	/**
	 * Class which represents the OnClick listener used for changing the
	 * different modes in the flash.
	 */
	private class FlashClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (_camera == null) {
				return;
			}
			Camera.Parameters params = _camera.getParameters();

			// The flash button cycles ON -> OFF -> AUTO -> ON. AUTO is skipped where the device
			// does not list it, giving ON -> OFF -> ON. Each setFlashMode* helper also persists
			// the new mode through PrefUtils.
			if (PrefUtils.getPrefCurrentCameraFlash().equals(
					Camera.Parameters.FLASH_MODE_ON)) {
				setFlashModeOff(params);
			} else if (PrefUtils.getPrefCurrentCameraFlash().equals(
					Camera.Parameters.FLASH_MODE_OFF)) {
				// Check if Camera Autoflash mode is available. Not every devices
				// has this feature.
				if (mCameraFlashModes != null
						&& mCameraFlashModes
								.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
					setFlashModeAuto(params);
				} else {
					setFlashModeOn(params);
				}
			} else if (PrefUtils.getPrefCurrentCameraFlash().equals(
					Camera.Parameters.FLASH_MODE_AUTO)) {
				setFlashModeOn(params);
			}
			// The camera is updated only here. The helpers above change only params, the icon and
			// the stored preference.
			_camera.setParameters(params);
		}
	}

	private List<String> flashModes;
	private ImageButton flashImageButton;
	private List<String> mCameraFlashModes;

	/**
	 * Receiver for voice commands
	 */
	public class CustomEventReceiver extends BroadcastReceiver {
		public static final String ACTION_SCAN = "SCAN";

		@Override
		public void onReceive(Context context, Intent intent) {
			L.i("onReceive!" + intent.getAction());
			// The action is registered in setUpVoice. The guard on takingPicture matches
			// captureScan, so a voice scan cannot overlap a shutter press.
			if (intent.getAction().equals(ACTION_SCAN)) {
				L.i("voice action equals to SCAN:" + intent.getAction());
				L.i("Scanning the image");
				if (!takingPicture) {
					takingPicture = true;
					_camera.takePicture(null, null, MyJPGCallback);
					progressDialog = ProgressDialog
							.show(_context, "Capturing Image", "Please Wait");
				}
			}
		}
	}

	CustomEventReceiver mReceiver = new CustomEventReceiver();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.i("onCreateView");
		// The action bar is hidden so the preview can use the full screen.
		getActivity().getActionBar().hide();
		View view = inflater.inflate(R.layout.camera_view, container, false);
		flashImageButton = (ImageButton) view.findViewById(R.id.flash_setting);
		_context = getActivity();
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		flash_holder = (RelativeLayout) view.findViewById(R.id.flash_holder);

		_layout = (FrameLayout) view.findViewById(R.id.preview);

		// When the camera cannot be opened, the view is still returned. In that case the shutter,
		// drawer and tools listeners are never attached.
		if (safeCameraOpen()) {
			// set up the camera if we were able to open it properly.
			setUpViews();
			setUpActionsMenu();
			
			LinearLayout shutterButton = (LinearLayout) view
					.findViewById(R.id.linearLayoutBot);
			shutterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ActivityLog logger = new ActivityLog(ActivityLog.Action.SCAN);
					logger.log();

					L.v("LAYOUT INFO, w: " + _layout.getWidth() + " h: "
							+ _layout.getHeight());
					L.i("clicked shutter. Is camera null (_camera != null):"
							+ (_camera != null));

					L.i("flash setting is " + cameraFlash);
					L.i("flash setting is: "
							+ sp.getString("flash", "null"));
					L.i("_preview.flashMode: " + _preview.flashMode);
					captureScan();
				}
			});

			RelativeLayout drawer_holder = (RelativeLayout) view
					.findViewById(R.id.drawer_holder);
			drawer_holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).openTheDrawer();
				}
			});

			// Opens the quick action menu
			RelativeLayout tools_holder = (RelativeLayout) view
					.findViewById(R.id.tools_holder);
			tools_holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mQuickAction.show(v);
					mQuickAction.setAnimStyle(3);
				}
			});
		}
		return view;
	}

	private void initializeCameraFlashIfNeeded() {

		Camera.Parameters params = _camera.getParameters();
		mCameraFlashModes = params.getSupportedFlashModes();
		if (mCameraFlashModes == null) {
			setCameraFlashStatus(false);
			flashImageButton.setVisibility(View.GONE);
		} else if (!getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			setCameraFlashStatus(false);
			flashImageButton.setVisibility(View.GONE);
		} else if (mCameraFlashModes.size() == 1
				&& mCameraFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
			setCameraFlashStatus(false);
			flashImageButton.setVisibility(View.GONE);
		} else {
			setCameraFlashStatus(true);
			flashImageButton.setVisibility(View.VISIBLE);
			flashImageButton.setOnClickListener(new FlashClickListener());
		}
	}

	/**
	 * Sets the flash for the current session
	 * 
	 * @param isCameraFlashEnabled
	 */
	private void setCameraFlashStatus(boolean isCameraFlashEnabled) {
		if (isCameraFlashEnabled) {
			PrefUtils.setPrefDeviceCameraFlashStatus("on");
			setCurrentCameraFlash();
		} else {
			PrefUtils.setPrefDeviceCameraFlashStatus("off");
		}
	}

	/**
	 * Sets the current flash to be the same flash setting the user previously
	 * had
	 */
	private void setCurrentCameraFlash() {

		Camera.Parameters params = _camera.getParameters();

		// The literals "on" and "auto" are the values of FLASH_MODE_ON and FLASH_MODE_AUTO, so
		// they match what the setFlashMode* helpers store. Any other value falls back to off.
		if (PrefUtils.getPrefCurrentCameraFlash().equals("on")) {

			setFlashModeOn(params);
		} else if (PrefUtils.getPrefCurrentCameraFlash().equals("auto")) {
			setFlashModeAuto(params);
		} else {
			setFlashModeOff(params);
		}
		_camera.setParameters(params);
	}

	private void setFlashModeOn(Camera.Parameters params) {
		flashImageButton.setImageResource(R.drawable.ic_action_flash_on);
		params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		PrefUtils.setPrefCurrentCameraFlash(Camera.Parameters.FLASH_MODE_ON);
	}

	private void setFlashModeAuto(Camera.Parameters params) {
		flashImageButton.setImageResource(R.drawable.ic_action_flash_automatic);
		params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		PrefUtils.setPrefCurrentCameraFlash(Camera.Parameters.FLASH_MODE_AUTO);
	}

	private void setFlashModeOff(Camera.Parameters params) {
		flashImageButton.setImageResource(R.drawable.ic_action_flash_off);
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		PrefUtils.setPrefCurrentCameraFlash(Camera.Parameters.FLASH_MODE_OFF);
	}

	/**
	 * Where the picture is actually taken and captured and stored in memory
	 */
	private Camera.PictureCallback MyJPGCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
			// Preview is stopped while the task runs. It is restarted only by the task's failure
			// path, or by a new Preview after resume.
			new RotateImageTask().execute(data);
			_camera.stopPreview();
		}
	};

	private CameraCaptureCallback mCameraCaptureListener = new CameraCaptureCallback();

	/**
	 * Captures the scan. Used so the movement between the handler and the UI
	 * can be done smoothly
	 */
	public void captureScan() {
		// only take a picture if one isnt already processing
		if (!takingPicture) {
			L.i("capturing");
			takingPicture = true;
			_camera.takePicture(null, null, MyJPGCallback);
			progressDialog = ProgressDialog.show(_context,
					AppUtil.getStringRes(R.string.capturing_image), AppUtil.getStringRes(R.string.please_wait));
		}
	}

	public class CameraCaptureCallback implements CameraCaptureListener {

		@Override
		public void captureImage() {
			captureScan();
		}
	}

	/**
	 * Used to initially set up the Quick Action Menu
	 */
	private void setUpActionsMenu() {
		ActionItem gridAction = new ActionItem();
		gridAction.setActionButtonTitleIcon("Grid",
				AppUtil.getDrawableRes(R.drawable.ic_action_device_access_dial_pad2));

		ActionItem micAction = new ActionItem();
		micAction.setActionButtonTitleIcon(AppUtil.getStringRes(R.string.prefs_voice_title),
				AppUtil.getDrawableRes(R.drawable.ic_action_mic));

		ActionItem bubbleAction = new ActionItem();
		bubbleAction.setActionButtonTitleIcon("Level",
				AppUtil.getDrawableRes(R.drawable.ic_action_bubble));

		ActionItem settingsAction = new ActionItem();
		settingsAction.setActionButtonTitleIcon(AppUtil.getStringRes(R.string.option_settings),
				AppUtil.getDrawableRes(R.drawable.ic_action_new_settings));
		
		ActionItem importAction = new ActionItem();
		importAction.setActionButtonTitleIcon(AppUtil.getStringRes(R.string.import_settings),
				AppUtil.getDrawableRes(R.drawable.ic_import_image));

		mQuickAction = new QuickAction(getActivity());

		mQuickAction.addActionItem(gridAction);
		mQuickAction.addActionItem(micAction);
		mQuickAction.addActionItem(bubbleAction);
		mQuickAction.addActionItem(settingsAction);
		mQuickAction.addActionItem(importAction);
		// setup the action item click listener
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(int pos) {

						// These positions follow the addActionItem order in setUpActionsMenu:
						// grid, mic, level, settings, import. Reordering the items there means
						// changing these indices too.
						if (pos == 0) { // Grid button

							handleGridButton();
						} else if (pos == 1) { // Voice Recognition Dialog

							handleVoiceRecognitionButton();
						} else if (pos == 2) { // Gyroscope Pan and Level

							L.e("clicked level button");
							handleLevelButton();
						} else if (pos == 3) { // Settings Button

							handleSettingsButton();
						} else if (pos == 4) { // Import Button

							handleImportButton();
						}
					}

				});
	}

	/**
	 * Used to save to preferences in order to load into the preferences during
	 * the resume state.
	 * 
	 * @param key
	 *            -> the key of the value
	 * @param value
	 *            -> the value that will be saved to KEY
	 */
	private void saveToPreferences(String key, boolean value) {
		AppUtil.putDefaultPref(key, value);
	}

	/**
	 * Used to load preferences when the activity is resumed, we get a given key
	 * and return the boolean value
	 * 
	 * @param key
	 *            -> the key of the value
	 * @param defValue
	 *            -> the default value that is assigned to the key
	 * @return
	 */
	private boolean getFromPreferences(String key, boolean defValue) {
		return AppUtil.getDefaultPrefBool(key, defValue);
	}

	/**
	 * Used for Grid dialog
	 */
	private void handleGridButton() {
		// INVISIBLE rather than GONE keeps the grid's space in the layout while it is hidden. The
		// new state is saved for loadGridSettings.
		if (rule_of_thirds.getVisibility() == View.VISIBLE) {
			rule_of_thirds.setVisibility(View.INVISIBLE);
		} else {
			rule_of_thirds.setVisibility(View.VISIBLE);
		}
		saveToPreferences(THIRDS_KEY,
				rule_of_thirds.getVisibility() == View.VISIBLE ? true : false);
	}

	/**
	 * Used for Voice Recognition Dialog
	 */
	private void handleVoiceRecognitionButton() {
		L.d("handling the voice recognition");
		VoiceDialog dialog = new VoiceDialog();
		MainActivity activity = (MainActivity) getActivity();

		FragmentTransaction t = activity.getFragmentManager().beginTransaction();
		dialog.show(t, "VoiceDialog");
	}

	/**
	 * Used for Level Dialog
	 */
	private void handleLevelButton() {
		// The sensor initializer and the level visibility are toggled separately. A new
		// GyroscopeInitializer is built each time it is turned on, and mCameraCaptureListener lets
		// it call captureScan.
		if (gyroInitializer == null) {
			L.e("gyro is null");
			gyroInitializer = new GyroscopeInitializer(getActivity(),
					gyroLevel, progressBarCapture, useFusedSensor,
					mCameraCaptureListener);
			gyroInitializer.startUp();
		} else if (gyroInitializer != null) {
			L.e("gyro wasnt null");
			gyroInitializer.shutDown();
			gyroInitializer = null;
		} else {
			L.w("NOTHING");
		}
		// While the level tools are shown, the shutter is disabled. The saved LEVEL_KEY lets
		// loadLevelSettings restore both on resume.
		if (gyroLevel.getVisibility() == View.VISIBLE) {
			turnOffLevelTools();
			enableShutter();
		} else {
			turnOnLevelTools();
			disableShutter();
		}
		saveToPreferences(LEVEL_KEY, gyroLevel.getVisibility() == View.VISIBLE);
	}

	/**
	 * Used to link to settings activity
	 */
	private void handleSettingsButton() {
		((MainActivity) getActivity()).selectItem(AppUtil.getStringRes(R.string.option_settings));
	}

	private void enableShutter() {
		L.v("enableShutter");
		// Both the click area and the shutter icon are changed, so the control looks disabled as
		// well as ignoring taps.
		getView().findViewById(R.id.linearLayoutBot).setClickable(true);
		getView().findViewById(R.id.shutter_button).setVisibility(View.VISIBLE);
	}

	private void disableShutter() {
		L.v("disableShutter");
		getView().findViewById(R.id.linearLayoutBot).setClickable(false);
		getView().findViewById(R.id.shutter_button)
				.setVisibility(View.INVISIBLE);
	}

	/**
	 * Level Settings : turns off pan and level
	 */
	public void turnOffLevelTools() {

		gyroLevel.setVisibility(View.INVISIBLE);
		progressBarCapture.setVisibility(View.INVISIBLE);
	}

	/**
	 * Level Settings : turns on pan and level
	 */
	private void turnOnLevelTools() {

		gyroLevel.setVisibility(View.VISIBLE);
		progressBarCapture.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		L.i("onResume");
		dimStatusAndNavigation();
		// _context is restored before safeCameraOpen and loadVoiceSettings, because setUpVoice
		// starts the service through it.
		if (_context == null) {
			_context = getActivity();
		}
		if (_documentManager == null) {
			_documentManager = DocumentManager.getInstance();
		}

		// onPause releases the preview, so it is null on every resume after the first. On the
		// first resume, onCreateView has already built the preview and this block is skipped.
		if (_preview == null) {
			if (safeCameraOpen()) {
				setUpViews();
				takingPicture = false;
			}
		}

		loadVoiceSettings();
		// The level, progress bar and grid views are looked up again here. This must come before
		// loadGridSettings and loadLevelSettings, which use them.
		assignClassLevelVars();
		loadGridSettings();
		loadLevelSettings();
	}

	@Override
	public void onPause() {

		super.onPause();
		L.d("onPause and camera flash is " + cameraFlash);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// persist the current flash mode so it can be restored in setUpViews
		if (cameraFlash == null) {
			cameraFlash = "off";
			sp.edit().putString("flash", cameraFlash).commit();
		} else {
			sp.edit().putString("flash", cameraFlash).commit();
		}
		
		// The voice services are stopped before _context is cleared below, because
		// stopVoiceServices unregisters and stops through _context.
		stopVoiceServices();

		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		// Releasing the camera on pause lets other apps open it. onResume reopens it through
		// safeCameraOpen.
		releaseCameraAndPreview();
		_context = null;

		// Sensors are shut down only while the level tools are visible. On resume,
		// loadLevelSettings then creates a new initializer.
		if (gyroLevel.getVisibility() == View.VISIBLE) {
			L.e("shutting down the sensors");
			gyroInitializer.shutDown();
		} else {
			L.e("whoa whoa whoa");
		}
	}
	private String cameraFlash;
	@SuppressWarnings("deprecation")
	private void setUpViews() {
		L.d("inside setUpViews->creating new preview");

		_preview = new Preview(getActivity(), _camera, getActivity());
		
		L.i(
				"just initialized the preview->_preview = new Preview(CameraFragment.this.getActivity(), _camera);");
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		L.i("just initialized the shared preferences to get the flash");

		// after creating the preference object, we set the camera flash setting
		// back to what it was before leaving to a different activity or the
		// camera got destroyed in some way.
		cameraFlash = sp.getString("flash", "off");
		L.d("inside set up views after creating preview now setting flash mode to:" + cameraFlash + "-" + sp.getString("flash", "off"));
		_preview.setFlashMode(cameraFlash);
		// The preview is attached to the camera given at construction, so _camera must already be
		// open when this runs.
		_layout.addView(_preview);
		L.d("Layout, w: " + _layout.getWidth() + " h: "
				+ _layout.getHeight());

	}

	/**
	 * On resume, grabs the 'Enable voice recognition' and 'Enable tutorial'
	 * settings from the shared preferences menu and enables voice recognition
	 * as well as the tutorial crouton if those settings are enabled.
	 */
	public void loadVoiceSettings() {
		L.d("load settings for voice");
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());
		voice_setting = settings.getBoolean(VOICE_KEY, false);
		L.d("voice_setting is " + voice_setting);
		tutorial_setting = settings.getString(TUTORIAL_KEY, "-1");

		if (voice_setting) {
			L.d("voice settings are enabled");
			// set up the voice settings
			setUpVoice();
			// check if tutorial is enabled
			if (tutorial_setting.equals(getString(R.string.action_on))) {
				L.d("voice tutorial is on");
				Crouton c = AppUtil.getCrouton(getActivity(), R.string.tutorial_scan);
				c.show();
			} else {
				L.i("voice tutorial is off");
			}
		} else if (!voice_setting) {

			L.i("voice settings is off");

		}
	}

	// this event is sent by the speech recognition service and it signals the scan.
	private void setUpVoice() {

		L.d("starting the voice service");
		IntentFilter filter = new IntentFilter();
		filter.addAction(CustomEventReceiver.ACTION_SCAN);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The receiver is registered on every call. stopVoiceServices unregisters it only while
		// VOICE_KEY is on, and stopVoiceServiceFromDialog unregisters it without checking.
		getActivity().registerReceiver(mReceiver, filter);

		L.d("new voice service object and context has started service");

		L.d("voice_service is " + (voice_service == null));
		voice_service = new Intent(_context, VoiceRecogService.class);
		_context.startService(voice_service);
	}

	public void stopVoiceServices() {
		L.d("stopVoiceServices()");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		// The preference is read again rather than taken from voice_setting, so the current stored
		// value decides whether to unregister.
		voice_setting = settings.getBoolean(VOICE_KEY, false);
		
		if(voice_setting){
			L.d("voice settings were on so disable -> unregister then stop the service");
			_context.unregisterReceiver(mReceiver);
			_context.stopService(voice_service);
			L.d("stopped the voice services");
		} else if(!voice_setting){
			L.i("voice settings are off...no actions to perform");
		}
		else{
			L.wtf("error with the preferences");
		}
	}


	/**
	 * Called when voice service is started from the in menu dialog
	 */
	public void startVoiceServiceFromDialog() {
		L.d("starting voice service from dialog");
		setUpVoice();
		Crouton c = AppUtil.getCrouton(getActivity(), R.string.tutorial_scan);
		c.show();

	}


	/**
	 * Called when voice service is stopped from the in menu dialog
	 */
	public void stopVoiceServiceFromDialog() {
		L.d("stoping voice service from dialog");
		L.v("mReceiver is " + (mReceiver == null));
		_context.unregisterReceiver(mReceiver);
		L.v("mReceiver is " + (mReceiver == null));
		_context.stopService(voice_service);

	}

	private void dimStatusAndNavigation() {
		// LOW_PROFILE dims the status and navigation bars without hiding them. getView must be
		// non-null, which holds once onCreateView has run.
		int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		getView().setSystemUiVisibility(uiOptions);
	}

	private void assignClassLevelVars() {
		gyroLevel = (GyroscopeLevel) getView().findViewById(R.id.gyroscope_level);
		progressBarCapture = (ProgressBar) getView().findViewById(R.id.progressBarCapture);
		rule_of_thirds = (RuleOfThirds) getView().findViewById(R.id.rule_of_thirds);
	}

	/**
	 * This function reads in the preference which is saved in THIRDS_KEY and
	 * turns on or off the rule of thirds indicator, depending on the values
	 * passed in to the rule_of_thirds variables. This needs to be done in order
	 * to keep the same state of the app if the user leaves and comes back to a
	 * future activity.
	 */
	private void loadGridSettings() {
		boolean isGridOn = getFromPreferences(THIRDS_KEY, false);

		if (!isGridOn) {
			L.i("turning grid off");
			getView().findViewById(R.id.rule_of_thirds).setVisibility(
					View.INVISIBLE);
		} else {
			L.i("turning grid on");
			getView().findViewById(R.id.rule_of_thirds)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This function reads in the preference which is saved in LEVEL_KEY and
	 * turns on or off the pan and leveler indicator, depending on the values
	 * passed in to the leveler variables. This needs to be done in order to
	 * keep the same state of the app if the user leaves and comes back to a
	 * future activity.
	 */
	private void loadLevelSettings() {
		boolean isLevelOn = getFromPreferences(LEVEL_KEY, false);
		if (!isLevelOn) {
			L.i("turn level off");
			getView().findViewById(R.id.gyroscope_level).setVisibility(
					View.INVISIBLE);
			enableShutter();
		} else {
			L.i("turning level on");
			// A fresh initializer is created on each resume while the level is on. onPause shut
			// down the previous one.
			gyroInitializer = new GyroscopeInitializer(getActivity(),
					gyroLevel, progressBarCapture, useFusedSensor,
					mCameraCaptureListener);
			gyroInitializer.startUp();
			getView().findViewById(R.id.gyroscope_level).setVisibility(
					View.VISIBLE);
			disableShutter();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending croutons are cancelled so none are shown after the fragment is destroyed.
		Crouton.cancelAllCroutons();
	}

	private boolean safeCameraOpen() {

		L.i("safeCameraOpen");
		boolean open = false;
		try {
			
			L.i("trying to open the camera");
			releaseCameraAndPreview();
			L.i("after releaseCameraAndPreview");
			// Camera.open returns null when there is no back-facing camera.
			// initializeCameraFlashIfNeeded then throws, and the catch leaves open as false. A
			// camera held elsewhere also makes open throw, with the same result.
			_camera = Camera.open();
			L.i("camera opened");
			open = (_camera != null) ? true : false;
			L.i("open is:" + (_camera == null ? false : true));

			initializeCameraFlashIfNeeded();
			
		} catch (Exception e) {
			L.e(e);
			L.w("exception caught " + e.getLocalizedMessage() + " cause is:"
					+ e.getCause());
		}
		return open;
	}

	private void releaseCameraAndPreview() {
		L.i("releaseCameraAndPreview");
		if (_preview != null) {
			L.i("setting the camera to null");
			// The camera is detached from the preview before the camera itself is released below.
			_preview.setCamera(null);
			L.i("removing preview from layout");
			_layout.removeView(_preview);
			L.i("setting the preview to null");
			_preview = null;

		}
		if (_camera != null) {
			L.i("releasing camera then setting to null");
			_camera.release();
			_camera = null;
		}
	}
	
	/*
	 * Opens the gallery so the user can import a picture from the camera roll.
	 */
	private void handleImportButton(){

		getImageFromGallery();
	}

	/*
	 * Used for picking an image from Gallery
	 */
	public void getImageFromGallery(){
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GALLERY_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picked image with RESULT_OK is handled. A cancelled pick returns without touching
		// .temp.jpg.
		if(requestCode == GALLERY_CODE && resultCode== Activity.RESULT_OK){
			Uri imageUri = data.getData();	
			
			boolean saved = saveFile(imageUri);
			if(!saved)
				AppUtil.showShortToast("Unable to import file");
			else {
				Intent in = new Intent(getActivity(), CropImageActivity.class);
				SharedPreferences sharedPref = getActivity().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
				editor.commit();
				startActivity(in);
			}
			
		}
	}

	/*
	 * Copies picked image from the Gallery to the .temp.jpg file.
	 */
	boolean saveFile(Uri imageUri){
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		_context = getActivity();
		String sourceFilename = getRealPathFromURI(getActivity(),imageUri);

		String destinationFilename = getActivity().getExternalFilesDir(null) + File.separator+".temp.jpg";

		try {
			// getRealPathFromURI can return null. FileInputStream then throws
			// NullPointerException, which is caught below and gives false.
			bis = new BufferedInputStream(new FileInputStream(sourceFilename));
			// The append flag is false, so any earlier .temp.jpg is truncated before the copy.
			bos = new BufferedOutputStream(new FileOutputStream(destinationFilename, false));
			byte[] buf = new byte[1024];
			int len;
			// The copy runs in 1 KB chunks until read returns -1 at end of stream.
			while ((len = bis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} catch (IOException e) {
			// a copy that failed partway is not handed on
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if(bis != null) bis.close();
				if(bos != null) bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		File destinationFile = new File(destinationFilename);
		return destinationFile.exists();
	}

    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try { 
            String[] proj = { MediaStore.Images.Media.DATA };
            // Only the DATA column is requested. The cursor is closed in finally, whether or not
            // the lookup returns.
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
