/*
 * Tests audio recording, video recording and gallery playback under Robolectric with native
 * graphics, each starting from a fresh MainActivity whose controller is kept for lifecycle
 * changes. The recorders write nothing here, so the tests create files at the paths the app stores
 * in shared preferences. They also register durations, sizes and frames with Robolectric's media
 * shadows so that playing and previewing find them. Saves are checked through the DocumentManager
 * singleton and the test database, and clears through the files being gone.
 */
package com.welderia.airscan.fragments;

import static com.welderia.airscan.TestSupport.chooseInDrawer;
import static com.welderia.airscan.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.SeekBar;

import com.welderia.airscan.R;
import com.welderia.airscan.TestSupport;
import com.welderia.airscan.activity.GalleryActivity;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.activity.VideoPreviewActivity;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.constants.MediaConstants;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.DocumentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioVideoTest {

	/**
	 * Kept so the audio test can drive the activity through pause, stop, restart, start and
	 * resume.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** The recorder of a run writes no file: this stands in for what it would have written. */
	private static File recorded(String path) throws IOException {
		// The 512 zero bytes are never read as media: the durations and frames come from the media
		// shadows.
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[512]);
		}
		return file;
	}

	/**
	 * Fills the latest alert dialog's text view with the name, confirms it, and idles so that the
	 * save's posted work runs.
	 */
	private static void name(String name) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void audioRecordsPlaysSurvivesLeavingSavesAndClears() throws Exception {
		// Drawer position 3 opens the screen with the audio controls used below.
		chooseInDrawer(main, 3);
		main.findViewById(R.id.audio_record).performClick();
		// The app stores the recording path in preferences when it starts recording; the empty
		// default would fail the .3gp check.
		String path = AppUtil.getSharedPrefString(MediaConstants.MEDIA_AUDIO_FILE_PATH, "");
		assertTrue(path.endsWith(".3gp"));
		// The button bar is hidden while recording and comes back after stop.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.audio_buttonbar_holder).getVisibility());
		main.findViewById(R.id.audio_stop_playing).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.audio_buttonbar_holder).getVisibility());
		recorded(path);

		// MediaInfo(4000, 0) gives a 4000 ms duration and no preparation delay, which the
		// chronometer shows as 00:04.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
		main.findViewById(R.id.audio_start_playing).performClick();
		assertEquals("00:04", ((Chronometer) main.findViewById(R.id.chronometer2)).getText().toString());
		idle();
		assertEquals(25, ((SeekBar) main.findViewById(R.id.audio_time_seekbar)).getProgress(), 3);
		main.findViewById(R.id.audio_stop_playing).performClick();
		assertTrue(main.findViewById(R.id.audio_start_playing).isEnabled());

		// The unsaved recording must still be offered after the activity goes through a full stop
		// and restart.
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals("the recording waits", View.VISIBLE, main.findViewById(R.id.audio_buttonbar_holder).getVisibility());

		main.findViewById(R.id.save_audio_file).performClick();
		name("Memo");
		Intent documents = shadowOf(main).getNextStartedActivity();
		assertEquals("Documents", documents.getStringExtra("frag_position"));
		AirScanDocument saved = TestSupport.db().getDocument(DocumentManager.getInstance().getId());
		assertEquals("Memo", saved.getDocumentName());
		assertEquals("AUDIO", saved.getMediaNotes().get(0).getMediaType());

		// Resetting the manager makes the next recording start a new document rather than join
		// "Memo".
		DocumentManager.getInstance().reset();
		Thread.sleep(1100); // recordings are named by the second
		main.findViewById(R.id.audio_record).performClick();
		File second = recorded(AppUtil.getSharedPrefString(MediaConstants.MEDIA_AUDIO_FILE_PATH, ""));
		main.findViewById(R.id.audio_stop_playing).performClick();
		main.findViewById(R.id.clear_audio_file).performClick();
		// Confirming the clear must delete only the newer recording and leave the saved one in
		// place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(second.exists());
		assertTrue("the saved one stays", new File(path).exists());
	}

	@Test
	public void videoAsksResolutionRecordsPreviewsSavesAndClears() throws Exception {
		// Registers a back-facing camera 0 and a CIF profile with a 352 by 288 frame for it, so
		// the resolution dialog has an entry; the later metadata uses the same size.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_CIF,
				ShadowCamcorderProfile.createProfile(10, 2, 1, 2, 2000000, 30, 352, 288, 3, 12200, 8000, 1));
		chooseInDrawer(main, 4);
		AlertDialog resolutions = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(resolutions.isShowing());
		// Choosing item 0 stores QUALITY_CIF under CAMCORDER_RESOLUTION.
		shadowOf(resolutions).clickOnItem(0);
		assertEquals(CamcorderProfile.QUALITY_CIF, AppUtil.getSharedPrefInteger(MediaConstants.CAMCORDER_RESOLUTION, -1));
		shadowOf(main).clickMenuItem(R.id.changeVideoSettings);
		idle();
		assertNotSame("the menu asks again", resolutions, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		SurfaceView surface = (SurfaceView) ((ViewGroup) main.findViewById(R.id.videoview)).getChildAt(0);
		// Nothing creates the surface during the test, so each registered callback is told by hand
		// that it exists, which lets recording start.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		View record = main.findViewById(R.id.mybutton);
		// The first click starts recording and shows the chronometer; the second click, after the
		// file and metadata are in place, stops it and shows the preview.
		record.performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.videoChronometer).getVisibility());
		String path = AppUtil.getSharedPrefString("video_file_path", "");
		assertTrue(path.endsWith(".mp4"));
		recorded(path);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "352");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "288");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// The frame is registered at 1,000,000 microseconds, which is 1 s into the 2000 ms clip.
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(352, 288, Bitmap.Config.ARGB_8888));
		record.performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.sample_videoViewWrapper).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.videoButtonBar).getVisibility());

		// The thumbnail opens VideoPreviewActivity with the file path as the "Url" extra, and back
		// finishes it.
		main.findViewById(R.id.sample_videoThumbnail).performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(path, preview.getStringExtra("Url"));
		VideoPreviewActivity player = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
		player.onBackPressed();
		assertTrue(player.isFinishing());

		// Confirming the clear deletes the file and hides the video button bar again.
		main.findViewById(R.id.clear_video_file).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(path).exists());
		assertEquals(View.GONE, main.findViewById(R.id.videoButtonBar).getVisibility());

		Thread.sleep(1100); // recordings are named by the second
		// A second recording, again given a file by hand, is saved under a name and stored as a
		// VIDEO page.
		record.performClick();
		idle();
		path = AppUtil.getSharedPrefString("video_file_path", "");
		recorded(path);
		record.performClick();
		idle();
		main.findViewById(R.id.save_video_file).performClick();
		name("Clip");
		assertEquals("Documents", shadowOf(main).getNextStartedActivity().getStringExtra("frag_position"));
		AirScanDocument saved = TestSupport.db().getDocument(DocumentManager.getInstance().getId());
		assertEquals("VIDEO", saved.getMediaNotes().get(0).getMediaType());
	}

	@Test
	public void galleryPlaysAnAudioPageAndPreviewsAVideoPage() throws Exception {
		File dir = main.getExternalFilesDir("AirScan");
		// The audio and video pages are inserted without files on disk; the media shadows supply
		// everything the gallery reads.
		long doc = TestSupport.insertDocument("Notes", 1L, 1);
		File audio = new File(dir, "AUDIO_1.3gp");
		File video = new File(dir, "VIDEO_1.mp4");
		TestSupport.insertMedia(doc, "AUDIO", audio, 1);
		TestSupport.insertMedia(doc, "VIDEO", video, 2);
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		// The gallery gets the whole document from the database as its "document" extra and opens
		// on the audio page.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				new Intent().putExtra("document", TestSupport.db().getDocument(doc))).setup().get();
		idle();
		// On an audio page the play button opens a player dialog, where the 3000 ms set above
		// shows as 00:03.
		View play = gallery.findViewById(R.id.playButtonLayout);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		idle();
		View player = ShadowDialog.getLatestDialog().findViewById(R.id.audio_start_playing);
		player.performClick();
		assertEquals("00:03", ((Chronometer) ShadowDialog.getLatestDialog().findViewById(R.id.chronometer2)).getText().toString());

		// After moving to the video page the same play button starts the preview with the video's
		// path.
		gallery.findViewById(R.id.pgr_next).performClick();
		idle();
		play.performClick();
		Intent preview = shadowOf(gallery).getNextStartedActivity();
		assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(video.getPath(), preview.getStringExtra("Url"));
	}
}
