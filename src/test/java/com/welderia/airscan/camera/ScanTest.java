/*
 * Drives the scanning flow under Robolectric, with JpegCamera standing in for the camera, so each
 * shutter press hands the app the JPEG that setUp builds. Each test starts from a freshly set-up
 * MainActivity. The helpers next, tool, scanAndSave and drag push intents, clicks and touches
 * through MainActivity, CropImageActivity and EnhanceImageActivity, idling the main looper between
 * steps. Results are checked through views, preferences, the DocumentManager singleton, the test
 * database and files in external storage. JpegCamera.picture is static, so setUp must fill it
 * before any test presses the shutter.
 */
package com.welderia.airscan.camera;

import static org.junit.Assert.*;
import static com.welderia.airscan.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welderia.airscan.R;
import com.welderia.airscan.TestSupport;
import com.welderia.airscan.activity.CropImageActivity;
import com.welderia.airscan.activity.EnhanceImageActivity;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.neuscan.util.Cropper;
import com.welderia.airscan.util.PrefUtils;
import com.welderia.airscan.util.VoiceRecogService;
import com.welderia.airscan.util.documentmanager.DocumentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The JpegCamera shadow answers every Camera call the app makes, and native graphics mode makes
 * bitmap rotation, compression and decoding really run, which the size and rotation checks below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class ScanTest {

	/**
	 * The activity whose shutter and tools the helpers press;
	 * addMoreScansAnotherPageIntoTheSameDocument reassigns it to the documents activity so
	 * scanAndSave can work there.
	 */
	private MainActivity main;
	/**
	 * Started fresh in each setUp and stopped in tearDown; only the first test reads what it
	 * received, through TestSupport.awaitLogged.
	 */
	private standin.ActivityLogServer logServer;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The result of start is cast back to ActivityLogServer so tearDown can stop the same
		// instance.
		logServer = (standin.ActivityLogServer) new standin.ActivityLogServer().start(8091);
		// Declares the flash feature on the package manager; the first test relies on this when it
		// expects the flash button to be visible.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// The camera's sensor lies on its side: the app turns the picture 90 degrees.
		Bitmap page = TestSupport.photoOfPage();
		// A rotation of minus 90 degrees turns a portrait w by h page into an h by w landscape
		// JPEG, which is why the enhance screen later expects a picture taller than it is wide.
		Matrix turn = new Matrix();
		turn.postRotate(-90);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The filter flag smooths the rotated pixels, and quality 95 keeps the page detail that
		// the crop's corner detection is checked against.
		Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), turn, true)
				.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		// Set before the activity is built, so even the first takePicture that JpegCamera answers
		// has bytes to deliver.
		JpegCamera.picture = jpeg.toByteArray();
		// setup() takes the activity through create, start and resume, so its views and camera
		// preview exist before any click.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		logServer.stop();
	}

	/**
	 * Idles first so that startActivity calls the app posted have run, then takes one intent off
	 * the activity's started queue. It fails with the expected class name when nothing started,
	 * checks the target class, and returns the intent so the caller can build the next screen from
	 * it.
	 */
	private Intent next(Activity from, Class<?> expected) {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the camera's tool menu and taps its action at that position. */
	private void tool(int position) {
		// The tools button opens a popup whose content is a LinearLayout of actions; the tests use
		// position 0 for the grid, 1 for voice, 2 for the level and 4 for import.
		main.findViewById(R.id.tools_holder).performClick();
		LinearLayout actions = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		actions.getChildAt(position).performClick();
		// Runs whatever the tapped action posted before the test looks at its effect.
		idle();
	}

	/** Takes the picture the shutter way, through crop and enhance, and saves it. */
	private Intent scanAndSave(String name) {
		// JpegCamera answers takePicture at once, so this click already delivers the JPEG, and
		// next() only has to idle.
		main.findViewById(R.id.linearLayoutBot).performClick();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, next(main, CropImageActivity.class))
				.setup().get();
		idle();
		crop.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
		EnhanceImageActivity enhance = Robolectric.buildActivity(EnhanceImageActivity.class,
				next(crop, EnhanceImageActivity.class)).setup().get();
		idle();
		enhance.findViewById(R.id.save).performClick();
		// With a null name the naming dialog is not touched; the add-more test passes null for a
		// second page that goes into an existing document.
		if (name != null) {
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(ask).getView()).setText(name);
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// The returned intent carries the fragment to open, so a caller can build the documents
		// screen from it.
		return next(enhance, MainActivity.class);
	}

	/**
	 * Sends DOWN at (x, y), then MOVE and UP at (x + dx, y + dy), 50 ms apart, with meta state 0;
	 * for example, drag(v, 120, 100, -4, -3) ends at (116, 97).
	 */
	private static void drag(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void captureCropAndEnhanceSaveADocument() throws Exception {
		View flash = main.findViewById(R.id.flash_setting);
		assertEquals(View.VISIBLE, flash.getVisibility());
		// Starting from its stored mode, each tap moves the flash mode one step, so three taps
		// give auto, on and then off again.
		String[] cycle = { "auto", "on", "off" };
		for (String mode : cycle) {
			flash.performClick();
			assertEquals(mode, PrefUtils.getPrefCurrentCameraFlash());
		}

		main.findViewById(R.id.linearLayoutBot).performClick();
		Intent toCrop = next(main, CropImageActivity.class);
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
		TestSupport.settle(crop);
		Cropper cropper = (Cropper) ((ViewGroup) crop.findViewById(R.id.frame_crop_image)).getChildAt(0);
		android.graphics.Point topLeft = cropper.getImage().getTopLeftPoint();
		// The expected corner (120, 100) is given for a content width of 600; with a content width
		// of 300 the scale is 0.5 and the corner should lie within 6 pixels of (60, 50).
		float scale = cropper.getContentSize().width() / 600f;
		assertEquals(120 * scale, topLeft.x, 6);
		assertEquals(100 * scale, topLeft.y, 6);
		// Child 1 of the cropper is the view that takes touch, so the corner is dragged there
		// rather than on the image.
		View touch = ((ViewGroup) cropper).getChildAt(1);
		drag(touch, topLeft.x, topLeft.y, -4, -3);
		// Only x is checked: the drag moved the corner 4 pixels left and the 6-pixel tolerance
		// still applies.
		assertEquals(120 * scale - 4, cropper.getImage().getTopLeftPoint().x, 6);

		crop.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
		Intent toEnhance = next(crop, EnhanceImageActivity.class);
		// Done writes the cropped page as .tempCrop.jpg in the root of external files before it
		// starts the enhance screen.
		assertTrue(new File(crop.getExternalFilesDir(null), ".tempCrop.jpg").exists());

		// Cancel, on the same picture, goes back to the camera and drops it.
		CropImageActivity cancelled = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
		idle();
		// Reusing toCrop opens a second crop screen on the same picture after the first one has
		// already written its cropped file.
		cancelled.getActionBar().getCustomView().findViewById(R.id.actionbar_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertFalse(new File(crop.getExternalFilesDir(null), ".temp.jpg").exists());
		// Built only after the cancel, so it shows that dropping .temp.jpg leaves in place the
		// cropped file this screen loads.
		EnhanceImageActivity enhance = Robolectric.buildActivity(EnhanceImageActivity.class, toEnhance).setup().get();
		idle();
		ImageView image = (ImageView) enhance.findViewById(R.id.cropped);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Taller than wide means the app turned the landscape JPEG back upright.
		assertTrue(shown.getHeight() > shown.getWidth());

		// Options 1 to 3 must each put a new bitmap into the view; assertNotSame compares object
		// identity, not pixels.
		for (int option = 1; option < 4; option++) {
			enhance.findViewById(R.id.enhancement_options).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
			idle();
			Bitmap now = ((BitmapDrawable) image.getDrawable()).getBitmap();
			assertNotSame(shown, now);
			shown = now;
		}
		// Option 0 shows the black and white strength bar, which the following lines require to be
		// visible.
		enhance.findViewById(R.id.enhancement_options).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		SeekBar strength = (SeekBar) enhance.findViewById(R.id.black_white_bar);
		assertEquals(View.VISIBLE, strength.getVisibility());
		strength.setProgress(1);
		// setProgress does not fire onStopTrackingTouch, so the listener is called directly to
		// apply the new strength.
		shadowOf(strength).getOnSeekBarChangeListener().onStopTrackingTouch(strength);
		idle();
		assertNotSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
		shown = ((BitmapDrawable) image.getDrawable()).getBitmap();

		// The check runs without idling, so the rotation has to be applied during the click; the
		// old width becoming the new height means a quarter turn.
		enhance.findViewById(R.id.rotate_right).performClick();
		Bitmap turned = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(shown.getWidth(), turned.getHeight());

		enhance.findViewById(R.id.save).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Lease");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent toDocuments = next(enhance, MainActivity.class);
		assertEquals("Documents", toDocuments.getStringExtra("frag_position"));

		// The save leaves the new document in the DocumentManager singleton, and the database row
		// it names is then looked up by its id.
		DocumentManager dm = DocumentManager.getInstance();
		assertEquals("Lease", dm.getName());
		assertEquals(1, dm.getImageCount());
		File saved = new File(dm.getAllImages().get(0).getMediaPath());
		assertTrue(saved.exists());
		assertEquals("Lease", TestSupport.db().getDocument(dm.getId()).getDocumentName());
		assertEquals("IMAGE", TestSupport.db().getDocument(dm.getId()).getMediaNotes().get(0).getMediaType());

		MainActivity documents = Robolectric.buildActivity(MainActivity.class, toDocuments).setup().get();
		idle();
		assertNotNull(documents.getFragmentManager().findFragmentByTag(MainActivity.DOCUMENTS_FRAG));
		assertEquals(View.VISIBLE, documents.findViewById(R.id.doc_preview_layout).getVisibility());
		// Waits until the log server has received each of these event names.
		TestSupport.awaitLogged(logServer, "SCAN", "CROP", "CANCELCROP", "RESCAN", "ROTATE", "SAVE_AS_BW");
	}

	@Test
	public void aFailedCaptureLetsTheShutterTryAgain() {
		// commit() writes synchronously, so the capture reads "Unknown" as the scan quality and no
		// crop screen starts; after the value becomes "-1", the same shutter must work again.
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString("key_scan_quality", "Unknown").commit();
		main.findViewById(R.id.linearLayoutBot).performClick();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString("key_scan_quality", "-1").commit();
		main.findViewById(R.id.linearLayoutBot).performClick();
		next(main, CropImageActivity.class);
	}

	@Test
	public void enhancingWithoutTheCroppedFileAsksForOneRescan() {
		// An empty intent gives the enhance screen no cropped file, so choosing an enhancement
		// shows an error dialog instead.
		EnhanceImageActivity enhance = Robolectric.buildActivity(EnhanceImageActivity.class, new Intent()).setup().get();
		idle();
		enhance.findViewById(R.id.enhancement_options).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		// A full key press, down and then up, is sent to the dialog so that its back handling
		// runs.
		error.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		error.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("Camera", next(enhance, MainActivity.class).getStringExtra("frag_position"));
		// A second started activity here would mean the camera had been asked for twice.
		assertNull("the camera opens once", shadowOf(enhance).getNextStartedActivity());
	}

	@Test
	public void voiceTurnedOffBeforeItListensLeavesTheSoundOn() {
		// Starting the service mutes the system stream, and destroying it before any speech result
		// has arrived must unmute it.
		android.media.AudioManager audio = (android.media.AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
		org.robolectric.android.controller.ServiceController<VoiceRecogService> voice = Robolectric
				.buildService(VoiceRecogService.class).create().startCommand(0, 1);
		idle();
		assertTrue(audio.isStreamMute(android.media.AudioManager.STREAM_SYSTEM));
		voice.destroy();
		assertFalse(audio.isStreamMute(android.media.AudioManager.STREAM_SYSTEM));
	}

	@Test
	public void importedImageGoesThroughCrop() throws Exception {
		// The picture file is written under the app's Pictures directory, and the provider below
		// answers every query with one DATA row pointing at it, whatever the URI.
		File picked = new File(main.getExternalFilesDir("Pictures"), "page.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(JpegCamera.picture);
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { picked.getPath() });
				return cursor;
			}
			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri uri) { return "image/jpeg"; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});

		// Import starts an ACTION_PICK for a result; receiveResult then plays back the picker
		// returning a content URI from the registered provider.
		tool(4);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		next(main, CropImageActivity.class);
		// Equal lengths show that the picked file was copied into .temp.jpg before the crop screen
		// starts.
		assertEquals(picked.length(), new File(main.getExternalFilesDir(null), ".temp.jpg").length());

		// A picked image that can no longer be read is not handed on as the earlier one.
		picked.delete();
		// The provider still returns the deleted path, so the import has to notice that the file
		// can no longer be read.
		tool(4);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		idle();
		assertEquals("Unable to import file", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addMoreScansAnotherPageIntoTheSameDocument() throws Exception {
		// scanAndSave returns the intent that opens the documents screen, and building an activity
		// from it shows the saved document.
		MainActivity documents = Robolectric.buildActivity(MainActivity.class, scanAndSave("Lease")).setup().get();
		idle();
		View addMore = documents.findViewById(R.id.add_more);
		assertEquals(View.VISIBLE, addMore.getVisibility());
		addMore.performClick();
		idle();
		android.widget.ListView choices = (android.widget.ListView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.add_to_document_selection_list);
		// The add-more dialog lists three choices, and the first one returns to the camera
		// fragment.
		assertEquals(3, choices.getAdapter().getCount());
		shadowOf(choices).performItemClick(0);
		idle();
		assertEquals(MainActivity.CAMERA_FRAG, documents.getCurrentFragment());

		// scanAndSave always clicks on and reads from main, so it is pointed at the activity that
		// now shows the camera.
		main = documents;
		scanAndSave(null);
		DocumentManager dm = DocumentManager.getInstance();
		// Both the manager and the database row must now hold two pages in one document.
		assertEquals(2, dm.getImageCount());
		assertEquals(2, TestSupport.db().getDocument(dm.getId()).getMediaNotesCount());
	}

	@Test
	public void sayingScanTakesThePicture() {
		tool(1);
		// The voice button starts VoiceRecogService through the application; the test takes that
		// intent and starts the service itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.voice_on_button).performClick();
		idle();
		Intent listen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(VoiceRecogService.class.getName(), listen.getComponent().getClassName());
		Robolectric.buildService(VoiceRecogService.class, listen).create().startCommand(0, 1);
		idle();
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("scan")));
		// Handing the latest recognizer the word "scan" must press the shutter, which leads to the
		// crop screen.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		next(main, CropImageActivity.class);
	}

	@Test
	public void gridShowsAndLevelFillsTheBarThenTakesThePicture() {
		View grid = main.findViewById(R.id.rule_of_thirds);
		// The same tool entry toggles the rule-of-thirds grid on and then off.
		tool(0);
		assertEquals(View.VISIBLE, grid.getVisibility());
		tool(0);
		assertNotEquals(View.VISIBLE, grid.getVisibility());

		SensorManager sensors = (SensorManager) main.getSystemService(android.content.Context.SENSOR_SERVICE);
		// The accelerometer is added before the level tool is turned on, so the level can register
		// with it; while the level runs, the shutter is hidden.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		tool(2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.gyroscope_level).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.shutter_button).getVisibility());
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBarCapture);

		// Tilted: nothing fills.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 3f, 2f, 9f }).setTimestamp(0).build());
		assertEquals(0, bar.getProgress());
		// Sixteen near-level readings are sent 100 ms apart, with timestamps in nanoseconds (ms
		// times 1,000,000), covering 1.5 s, after which the picture must have been taken.
		for (long ms = 100; ms <= 1600; ms += 100) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0.1f, -0.1f, 9.8f }).setTimestamp(ms * 1000000).build());
			if (ms == 850) {
				assertEquals(50, bar.getProgress());
			}
		}
		next(main, CropImageActivity.class);
	}
}
