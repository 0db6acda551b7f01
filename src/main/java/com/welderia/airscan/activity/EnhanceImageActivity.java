/*
 * Shows the cropped scan kept in a temporary file, lets the user choose an enhancement, rotate and
 * save it, and handles the passcode flags around leaving and resuming. onCreate builds the dialogs
 * through setup, then waits for the first layout pass to learn the frame size before
 * LoadImageToViewTask decodes and shows the image. Each later enhancement runs EnhanceImageTask,
 * which decodes the temp file again rather than reusing the shown bitmap, so effects never stack.
 * Saving runs SaveImageTask, which encodes the full-size file with the current _type and
 * _rotation, writes it and records it in the database through the shared DocumentManager.
 */
package com.welderia.airscan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.welderia.airscan.R;
import com.welderia.airscan.neuscan.util.DocumentEnhanceType;
import com.welderia.airscan.neuscan.util.NeuScanUtilsImpl;
import com.welderia.airscan.photoview.PhotoViewAttacher;
import com.welderia.airscan.util.ActivityLog;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.constants.Constants;
import com.welderia.airscan.util.constants.MediaConstants;
import com.welderia.airscan.util.documentmanager.DocumentManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.opencv.android.OpenCVLoader;

public class EnhanceImageActivity extends Activity {

	/**
	 * Maps dialog labels to enhancement types; the dialog handler looks up only the last three
	 * labels here, since choosing Black & White sets _bnw and leaves the exact level to the seek
	 * bar.
	 */
	private static final Map<String, DocumentEnhanceType> ENHANCEMENTS = new HashMap<String, DocumentEnhanceType>();

	static {
		if (!OpenCVLoader.initDebug()) {
			// The initialization result is not acted on.
		}

		ENHANCEMENTS.put("Black & White", DocumentEnhanceType.BW4);
		ENHANCEMENTS.put("Grayscale", DocumentEnhanceType.GRAYSCALE);
		ENHANCEMENTS.put("Color", DocumentEnhanceType.COLOR);
		ENHANCEMENTS.put("None", DocumentEnhanceType.NONE);
	}



	// -------- OTHER MEMBERS NOT FINAL -------- //
	private DocumentEnhanceType _type;
	/**
	 * Shown while an enhancement runs; dismissed by whichever task finishes, and kept out of
	 * releaseMembers.
	 */
	private ProgressDialog _progressDialog;

	/**
	 * Created already showing in setup and first dismissed after layout, so it stays visible until
	 * the frame is measured; saveTask shows it again.
	 */
	private ProgressDialog _saveDialog;
	public static final int MEDIA_TYPE_IMAGE = 1;
	private NeuScanUtilsImpl _utils;

	private AlertDialog _alertEnhancement;
	private AlertDialog _alertSave;
	/**
	 * Seek bar position; EnhanceImageTask maps 0 to 5 onto BW1 to BW6, and any other value leaves
	 * _type unchanged.
	 */
	private int _barProgress;
	/**
	 * True while the Black & White family is active, which makes EnhanceImageTask derive _type
	 * from _barProgress instead of keeping the dialog's choice.
	 */
	private boolean _bnw;
	// -------- END OTHER MEMBERS NOT FINAL -------- //
	private AlertDialog error_msg;

	/**
	 * Adds zoom and pan to the cropped ImageView; it must be told through update when the shown
	 * bitmap is replaced, and cleaned up in onDestroy.
	 */
	PhotoViewAttacher photoViewImageHolder;

	// ---- Private members ---- //
	private final CharSequence[] ITEMS = {
			"Black & White",
			"Grayscale",
			"Color",
			"None"
	};

	private String mTitle = "Enhancements";
	
	// --- Set when the seek bar value changes during a drag --- //
	private boolean _shouldChange = false;
	
	// ---- For rotation ---- //
	private int _rotation = 0;
	/**
	 * Set when the temp file is missing; blocks saving until the activity is recreated, since
	 * nothing resets it.
	 */
	private boolean cantProceed = false;
	
	// ---- To set the size of the bitmap ---- //
	private int frameLayoutHeight = 0;
	/**
	 * Measured size of the image container, both zero until the first layout pass; getScaledBitmap
	 * scales into these, so a zero size makes the scale call throw and yields null.
	 */
	private int frameLayoutWidth = 0;

	private boolean mIsSelectionStoreInFolder = false;
	private boolean mIsSelectionScanMore = false;
	private boolean mIsSelectionEmailDocument = false;
	private boolean mIsSelectionShareOthers = false;
	private boolean mIsSelectionPrint = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enhance);

		View v = this.getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		v.setSystemUiVisibility(uiOptions);

		getActionBar().setTitle(mTitle);

		final ImageView croppedImageView = (ImageView) findViewById(R.id.cropped);
		final RelativeLayout cropped_container = (RelativeLayout) findViewById(R.id.cropped_container);
		
		// Attached before any bitmap is shown; the load task calls update on it once the first
		// image is set.
		photoViewImageHolder = new PhotoViewAttacher(croppedImageView);

		_utils = new NeuScanUtilsImpl();
		// Must run before the layout listener fires, because that listener dismisses _saveDialog,
		// which setup creates.
		setup();

		ViewTreeObserver viewTreeObserverForFrame = cropped_container.getViewTreeObserver();
		if (viewTreeObserverForFrame.isAlive()) {
			viewTreeObserverForFrame.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removing the listener first keeps the load from being started again on every
					// later layout pass.
					cropped_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					frameLayoutHeight = cropped_container.getMeasuredHeight();
					frameLayoutWidth = cropped_container.getMeasuredWidth();

					// Started only here so that getScaledBitmap sees a real frame size instead of
					// zeros.
					new LoadImageToViewTask().execute();
					
					if (_saveDialog != null) {
						if (_saveDialog.isShowing()) {
							_saveDialog.dismiss();
						}
					}
				}
			});
		}

	}


	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}


	/**
	 * Decodes the temp crop at a size that fits the frame: a landscape source is fit to the frame
	 * width, a portrait or square one to the frame height. For example, a 3000x2000 source in a
	 * 1080-wide frame becomes 1080x720, and a 2000x3000 source in a 1500-high frame becomes
	 * 1000x1500. Returns null when the file is missing or scaling throws.
	 */
	private Bitmap getScaledBitmap() {
		String path = getExternalFilesDir(null) + File.separator + ".tempCrop.jpg";

		File f = new File(path);
		if (!f.exists()) {
			L.e("file .tempCrop does not exist");
			cantProceed = true;
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the source size without allocating pixels, so the ratio is
		// known before the full decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;

		double newHeight;
		double newWidth;

		if (srcWidth > srcHeight) {
			newHeight = ((double) srcHeight / (double) srcWidth) * frameLayoutWidth;
			newWidth = (double) frameLayoutWidth;
		} else {
			newWidth = ((double) srcWidth / (double) srcHeight) * frameLayoutHeight;
			newHeight = (double) frameLayoutHeight;
		}

		Bitmap croppedBmp;
		// Bitmap.createScaledBitmap throws IllegalArgumentException for a width or height of zero
		// or less, which happens when the frame has not been measured; that case returns null.
		try {
			croppedBmp = BitmapFactory.decodeFile(path);
			croppedBmp = Bitmap.createScaledBitmap(croppedBmp, (int) newWidth, (int) newHeight, false);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}

		return croppedBmp;
	}


	/**
	 * Runs when the temp files cannot be read: logs the file error and the rescan as two separate
	 * actions, then opens the scan screen.
	 */
	private void sendToRescan() {

		L.w("sending to rescan");

		// INFORMATION JUST FOR DEBUGS.
		AppUtil.logDeviceStorage();

		// LOGGING FILE ERROR.
		ActivityLog logger = new ActivityLog();
		logger.setAction(ActivityLog.Action.ERROR_WITH_TEMP_FILES);
		logger.log();

		logger.setAction(ActivityLog.Action.RESCAN);
		logger.log();

		sendToCamera();
	}


	/**
	 * Builds the file-error dialog, the naming dialog, the enhancement picker and the seek bar
	 * listener, then shows both progress dialogs at once. _barProgress 3 with _bnw true matches
	 * the BW3 preview only until the first black and white run, which maps position 3 to BW4.
	 */
	private void setup() {
		// Error for file not found AlertDialog.
		AlertDialog.Builder error_dialog = new AlertDialog.Builder(this);
		error_dialog.setMessage(R.string.file_not_found2)
		.setTitle(R.string.file_not_found)
		.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				sendToRescan();
			}
		});
		error_msg = error_dialog.create();
		// Returning true for every key consumes them all, so back cannot close the error dialog
		// without sending the user to rescan.
		error_msg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					sendToRescan();
				}
				return true;
			}
		});

		// Matches the BW3 enhancement that LoadImageToViewTask applies, so saving before any
		// change stores what is on screen.
		_type = DocumentEnhanceType.BW3;

		final EditText input = new EditText(this);
		AlertDialog.Builder save = new AlertDialog.Builder(this);
		save.setTitle("Please name your scan: ")
		.setView(input)
		.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DocumentManager _documentManager = DocumentManager.getInstance();
				// The name is stored on the shared DocumentManager before saving; saveTask(true)
				// then inserts a new documents row under that name.
				_documentManager.setName(input.getText().toString());

				saveTask(true);

			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_alertSave.dismiss();
				input.setText("");
			}
		});
		_alertSave = save.create();

		AlertDialog.Builder enhancement = new AlertDialog.Builder(this);
		enhancement.setTitle("Enhancement options:").setItems(ITEMS, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				System.out.println("Clicked dialog");
				String s = ITEMS[item].toString();

				// The identity check holds for the first entry because toString on a String
				// returns the same instance, so s is ITEMS[0] itself.
				if (s == ITEMS[0]) {
					((SeekBar) findViewById(R.id.black_white_bar)).setVisibility(View.VISIBLE);
					_bnw = true;
				} else {
					((SeekBar) findViewById(R.id.black_white_bar)).setVisibility(View.INVISIBLE);
					_bnw = false;
					_type = ENHANCEMENTS.get(s);
				}

				if (_progressDialog != null) {
					_progressDialog.show();
				}
				new EnhanceImageTask().execute();
			}
		});
		_alertEnhancement = enhancement.create();


		// Both dialogs appear as soon as setup runs; the layout listener closes the save dialog
		// and the load task closes the enhancement dialog.
		_saveDialog = ProgressDialog.show(this, "Saving Scan...", "Please wait");
		_progressDialog = ProgressDialog.show(this, "Enhancing Image...", "Please wait");
		_barProgress = 3;
		_bnw = true;

		((SeekBar) findViewById(R.id.black_white_bar)).setProgress(3);
		((SeekBar) findViewById(R.id.black_white_bar)).setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

						// Only a real change in value sets _shouldChange, so a drag that ends
						// where it began does not run an enhancement.
						if (_barProgress != progress) {
							_barProgress = progress;
							_shouldChange = true;
						}
						System.out.println("progress: " + progress + ", barProg: " + _barProgress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Cleared at the start of each drag so that a change from an earlier drag
						// is not counted.
						_shouldChange = false;
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Enhancing once on release, rather than on every step, keeps a drag from
						// starting one task per position.
						if (_shouldChange) {
							if (_progressDialog != null) {
								_progressDialog.show();
							}
							new EnhanceImageTask().execute();
						}
					}
		});
	}

	/**
	 * Handles the layout buttons by view id; the rotate cases turn the bitmap already on screen
	 * and add to _rotation so that later enhancement and save results get the same total turn.
	 */
	public void onClickButton(View v) {
		DocumentManager _documentManager = DocumentManager.getInstance();
		switch (v.getId()) {
			case R.id.enhancement_options:
				_alertEnhancement.show();
				break;

			case R.id.back:
				SharedPreferences sharedPref = getSharedPreferences(
						AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();

				// Sets changedIntent, which onResume treats as a reason not to show the passcode
				// screen.
				editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
				editor.commit();
				finish();
				overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
				break;

			case R.id.save:
				if (!cantProceed) {
					// A null name means no document exists yet, so the user names it first and a
					// documents row is created; otherwise the page is added to the current
					// document.
					if (_documentManager.getName() == null) { // The document has not been named yet
						_alertSave.show();
						_alertSave.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					} else {
						saveTask(false);
					}
				} else {
					L.w("cant proceed");
					AppUtil.showLongToast(R.string.file_error);
				}

				break;

			case R.id.rotate_left:
				logRotate();
				// _rotation is not wrapped to 0 to 359; two left turns give -180, which the
				// rotation matrix handles like 180.
				_rotation -= 90;
				((ImageView) findViewById(R.id.cropped)).setImageBitmap(
					rotateImage(-90, ((BitmapDrawable) ((ImageView) findViewById(R.id.cropped)).getDrawable()).getBitmap()));
				break;

			case R.id.rotate_right:
				logRotate();
				_rotation += 90;
				((ImageView) findViewById(R.id.cropped)).setImageBitmap(
					rotateImage(90, ((BitmapDrawable) ((ImageView) findViewById(R.id.cropped)).getDrawable()).getBitmap()));
				break;
		}

	}

	private void logRotate() {
		ActivityLog logger = new ActivityLog(ActivityLog.Action.ROTATE);
		logger.log();
	}


	/**
	 * saveDoc decides whether SaveImageTask inserts a new documents row before the page itself.
	 */
	private void saveTask(boolean saveDoc) {
		if (_saveDialog != null) {
			_saveDialog.show();
		}

		new SaveImageTask().execute(saveDoc);
	}

	/**
	 * Returns a new rotated copy; with a 90 degree turn, width and height swap, so a 1080x720
	 * bitmap becomes 720x1080.
	 */
	private Bitmap rotateImage(int angle, Bitmap src) {
		L.i("angle:" + angle);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
	}

	/**
	 * Builds a timestamped path in the app's external .images folder, creating the folder if
	 * needed; returns null if it cannot be created.
	 */
	private File getOutputMediaFile() {
		File mediaStorageDir = getExternalFilesDir(".images");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				L.e("failed to create storage directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat(
			"yyyMMdd_HHmmss", Locale.US).format(new Date());
		File mediaFile;

		// The yyy pattern still prints the full year, since SimpleDateFormat shortens the year
		// only for exactly two letters; names have one-second resolution.
		mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + MediaConstants.IMAGE_EXTENSION);

		return mediaFile;
	}

	/**
	 * The tasks guard the dialogs with null checks, so one that finishes after onDestroy skips
	 * dismissing them.
	 */
	private void releaseMembers() {
		_utils = null;
		_alertEnhancement = null;
		_alertSave = null;
		_saveDialog = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMembers();	
		
		photoViewImageHolder.cleanup();
		photoViewImageHolder = null;
	}

	/**
	 * Returns to MainActivity on the scan option; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
	 * MainActivity in the task and closes the activities above it.
	 */
	private void sendToCamera() {
		Intent in = new Intent(getApplicationContext(), MainActivity.class);
		in.putExtra(Constants.FRAG_POSITION, AppUtil.getStringRes(R.string.option_scan));
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		SharedPreferences sharedPref = getSharedPreferences(
				AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
		editor.commit();

		startActivity(in);

		overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
	}

	/**
	 * Same navigation as sendToCamera, but selects the documents option; called after a successful
	 * save.
	 */
	private void sendToDocuments() {
		L.v("setting frag position to documents");
		Intent in = new Intent(getApplicationContext(), MainActivity.class);
		in.putExtra(Constants.FRAG_POSITION, AppUtil.getStringRes(R.string.option_documents));
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		SharedPreferences sharedPref = getSharedPreferences(
				AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
		editor.commit();

		startActivity(in);

		overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
	}

	/**
	 * Marks the app locked when the user backs out of this screen, so a later onResume elsewhere
	 * can ask for the passcode.
	 */
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
        editor.commit();

        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }
	
	/**
	 * Clearing isUnlocked on each pause means any return to the foreground asks again unless
	 * changedIntent was set.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
        editor.commit();
	}
	
	/**
	 * Shows the passcode screen only when a lock is set, the app is not unlocked and changedIntent
	 * is false. For example, after rotating the device or coming back from another app, onPause
	 * has cleared isUnlocked and changedIntent is false, so the prompt appears.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    SharedPreferences sharedPref = getSharedPreferences(
                AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);

        boolean isPasscodeBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isPasscodeLock), false);
        boolean isUnlockedBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
        // The value read here is discarded; only the write below, in the prompt branch, changes
        // appLaunched.
        sharedPref.getBoolean(AppUtil.getStringRes(R.string.appLaunched), true);
        boolean isIntentChanged = sharedPref.getBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
		
        if (!isUnlockedBoolean && isPasscodeBoolean && !isIntentChanged) { // should ask
            
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(
                    AppUtil.getStringRes(R.string.appLaunched), false);
            editor.commit();

            L.v("this should trigger hahahahahahahha");
            Intent intent = new Intent(this, PasscodeActivity.class);
            intent.putExtra(AppUtil.getStringRes(R.string.passcode_choice_key),
                    AppUtil.getStringRes(R.string.passcode_unlock));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            
            startActivity(intent);
        }

	    // Always cleared, so a changedIntent set before navigation suppresses the prompt for one
	    // resume only.
	    SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), false);
        editor.commit();
	}
	
	// ===== PRIVATE CLASSES FOR TASKS ===== //
	private class EnhanceImageTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Reads _bnw, _barProgress and _type, which are set on the UI thread, so the settings used
		 * are those current when the task starts work.
		 */
		protected Bitmap doInBackground(Void... params) {
			if (_bnw) {
				switch (_barProgress) {
					case 0:
						_type = DocumentEnhanceType.BW1;
						break;
					case 1:
						_type = DocumentEnhanceType.BW2;
						break;
					case 2:
						_type = DocumentEnhanceType.BW3;
						break;
					case 3:
						_type = DocumentEnhanceType.BW4;
						break;
					case 4:
						_type = DocumentEnhanceType.BW5;
						break;
					case 5:
						_type = DocumentEnhanceType.BW6;
						break;
				}
			}

			System.out.println("Enhancing to type: " + _type.getCode());

			// Decodes the temp file again each time, so every enhancement starts from the
			// unmodified crop.
			Bitmap gBmp = getScaledBitmap();

			if (gBmp == null) {
				L.e("getScaledBitmap was null");
				return null;
			}

			Bitmap result = _utils.enhanceDocument(gBmp, _type);

			return result;
		}

		protected void onPostExecute(Bitmap img) {

			if (_progressDialog != null) {
				if (_progressDialog.isShowing()) {
					_progressDialog.dismiss();
				}
			}

			// A null result shows a placeholder and the error dialog, whose buttons lead to a
			// rescan.
			if (img == null) {
				L.w("image is null");

				((ImageView) findViewById(R.id.cropped)).setImageResource(R.drawable.ic_nav_scan2);
				error_msg.show();
			} else {
				// The preview being replaced is released here, on the UI thread, once it is off the screen.
				Drawable shown = ((ImageView) findViewById(R.id.cropped)).getDrawable();
				((ImageView) findViewById(R.id.cropped)).setImageBitmap(rotateImage(_rotation, img));
				if (shown instanceof BitmapDrawable) {
					((BitmapDrawable) shown).getBitmap().recycle();
				}
			}

		}
	}

	private class LoadImageToViewTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Only decoding and scaling run off the UI thread here; the enhancement in onPostExecute
		 * runs on the UI thread.
		 */
		protected Bitmap doInBackground(Void... params) {
			Bitmap gBmp = getScaledBitmap();
			return gBmp;
		}

		protected void onPostExecute(Bitmap gBmp) {

			if (gBmp == null) {
				AppUtil.showToastFromBackground(AppUtil.getContext(), AppUtil.getStringRes(R.string.unable_to_load_image_illegal), Toast.LENGTH_LONG);
				((ImageView) findViewById(R.id.cropped)).setBackgroundResource(R.drawable.empty_photo);
			}
			else {
				// Uses BW3, the same type setup leaves in _type, so the first preview matches what
				// a save would write.
				Bitmap result = _utils.enhanceDocument(gBmp, DocumentEnhanceType.BW3);
				((ImageView) findViewById(R.id.cropped)).setImageBitmap(result);
				
				// Lets the zoom helper recompute its bounds for the new drawable.
				photoViewImageHolder.update();
			}

			if (_progressDialog != null) {
				if (_progressDialog.isShowing()) {
					_progressDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Saves one page: with params[0] true it first inserts and registers a new document, then
	 * writes the enhanced, rotated full-size image to disk and inserts its media row. Returns true
	 * once the file is written, even if a later database step has no effect.
	 */
	private class SaveImageTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... params) {

			// DATABASE INITIALIZATION //
			DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());

			DocumentManager _documentManager = DocumentManager.getInstance();

			// One timestamp string is shared by the document row, the media row and the in-memory
			// record so they agree.
			String mydate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

			// a new document has just been named, so create it first
			if (params[0]) { 
				//create a new row in documents
				L.v("IN THE IF PART OF SAVE IMAGE TASK...");
				String docName = _documentManager.getName();
				System.out.println("Saving document:" + docName + "!");
				ContentValues vals = new ContentValues();
				vals.put("name", docName);
				vals.put("date_created", mydate);

				// The returned row id becomes the document id used for the media row below.
				long docID = dbHelper.insert(vals, "documents");

				_documentManager.setId(docID);
				_documentManager.setDateCreated(mydate);
			}

			//the document exists, add a new row to media with document_id
			boolean written = false;
			try {
				L.v("IN THE TRY of the save image task...");
				File file = getOutputMediaFile();

				ByteArrayOutputStream stream = new ByteArrayOutputStream();

				// Decodes the temp crop at full size instead of the scaled preview, so the saved
				// file keeps the source resolution.
				Bitmap finishedImg = _utils.enhanceDocument(
						BitmapFactory.decodeFile(getExternalFilesDir(null) + File.separator + ".tempCrop.jpg"),
						_type);

				// Uses the same accumulated _rotation as the preview, so the file matches what was
				// shown.
				finishedImg = rotateImage(_rotation, finishedImg);

				finishedImg.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] data = stream.toByteArray();

				// Closing in finally releases the file even when write throws; either IOException
				// ends the try before written is set.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
				// Set only after the file is closed, so onPostExecute reports failure for any
				// write error.
				written = true;

				ContentValues values = new ContentValues();

				String imageFilePath = Uri.fromFile(file).getPath();
				L.d("image file path-> " + imageFilePath);

				values.put("thumb_path", "");
				values.put("media_type", "IMAGE");
				values.put("date_created", mydate);
				values.put("path", imageFilePath);
				values.put("document_id", _documentManager.getId());
				// The new page goes after the current pages: with 2 images already in the
				// document, order_number is 3.
				values.put("order_number", _documentManager.getImageCount() + 1);

				long imageID = dbHelper.insert(values, "media");
				L.d("IMAGE ID after running the insert statement-> " + imageID);
				
				_documentManager.addImage(imageID, imageFilePath, "", 
						_documentManager.getId(), "IMAGE", _documentManager.getImageCount() + 1, mydate, true);
				values.clear();

				//if it came from the gallery fragment..
				if (_documentManager.isFromGalleryActivity()) {
					// After a save that came from the gallery flow, the manager's flags and state
					// are reset so the next document starts fresh.
					L.e("setting the flag to false because we are from gallery activity");
					_documentManager.setFlagToAddFromImage(false);
					_documentManager.setIsFromGalleryActivity(false);
					_documentManager.reset();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// False when any file step threw; onPostExecute then keeps the user on this screen.
			return written;
		}

		protected void onPostExecute(Boolean written) {
			if (!written) {
				// The page could not be stored: the user stays here and can save again.
				if (_saveDialog != null && _saveDialog.isShowing()) {
					_saveDialog.dismiss();
				}
				AppUtil.showLongToast(R.string.unable_to_write);
				return;
			}
			ActivityLog logger = new ActivityLog();
			// The action logged follows the type code: 0 as original, 7 as greyscale, 8 as color,
			// and any other code as black and white.
			switch (_type.getCode()) {
				case 0:
					logger.setAction(ActivityLog.Action.SAVE_AS_ORIGINAL);
					break;
				case 7:
					logger.setAction(ActivityLog.Action.SAVE_AS_GREYSCALE);
					break;
				case 8:
					logger.setAction(ActivityLog.Action.SAVE_AS_COLOR);
					break;
				default:
					logger.setAction(ActivityLog.Action.SAVE_AS_BW);
					break;
			}
			logger.log();

			if (_saveDialog != null) {
				if (_saveDialog.isShowing()) {
					_saveDialog.dismiss();
				}
			}

			// Opens the documents screen only after a successful write.
			sendToDocuments();
		}
	}

}
