package com.welderia.airscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.view.View;

import com.welderia.airscan.airshare.AirShareObject;
import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.documentmanager.DocumentManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Helpers shared by the tests: a fresh start for the app's process-wide singletons, which outlive
 * one test's application, and rows written as the app writes them.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Fresh singletons, and AsyncTasks run at once on the thread that starts them. */
	public static void reset() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		setStatic(DBHelper.class, "_instance", null);
		setStatic(DocumentManager.class, "_instance", null);
		AirShareObject.mInstance = null;
		com.welderia.airscan.airshare.AirShareFileManager.mInstance = null;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static DBHelper db() {
		return DBHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	public static long insertFolder(String name, int order) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.TABLE_ROW_NAME, name);
		values.put(DBHelper.FOLDERS_ORDER_NUMBER, order);
		return db().insert(values, DBHelper.FOLDERS_TABLE);
	}

	public static long insertDocument(String name, Long folderId, int order) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.TABLE_ROW_NAME, name);
		values.put(DBHelper.DOCS_FOLDER_ID, folderId);
		values.put(DBHelper.DOCUMENTS_DATE, "2026-12-17");
		values.put(DBHelper.TABLE_ORDER_NUMBER, order);
		return db().insert(values, DBHelper.DOCUMENTS_TABLE);
	}

	/** A media row and, unless the path is null, a file behind it: a small page for a .jpg. */
	public static long insertMedia(long documentId, String type, File file, int order) throws IOException {
		if (file != null) {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				if (file.getName().endsWith(".jpg")) {
					Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
					page.eraseColor(Color.WHITE);
					page.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} else {
					out.write(new byte[] { 1, 2, 3 });
				}
			}
		}
		ContentValues values = new ContentValues();
		values.put(DBHelper.IMAGES_PATH, file == null ? "/nowhere/missing.jpg" : file.getPath());
		values.put("thumb_path", "");
		values.put(DBHelper.IMAGES_DOC_ID, documentId);
		values.put("media_type", type);
		values.put(DBHelper.TABLE_ORDER_NUMBER, order);
		values.put(DBHelper.DOCUMENTS_DATE, "2026-12-17");
		return db().insert(values, DBHelper.MEDIA_TABLE);
	}

	/** Runs the main looper's clock on by a second. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the clock on and draws frames, so that sliding drawers and panels settle. */
	public static void settle(Activity activity) {
		idle();
		View root = activity.getWindow().getDecorView();
		for (int frame = 0; frame < 2; frame++) {
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			idle();
		}
	}

	/** A white, slightly turned page on a dark table, 600x800. */
	public static Bitmap photoOfPage() {
		Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.rgb(60, 50, 45));
		Path page = new Path();
		page.moveTo(120, 100);
		page.lineTo(500, 140);
		page.lineTo(470, 700);
		page.lineTo(90, 660);
		page.close();
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		canvas.drawPath(page, white);
		return photo;
	}

	/** Waits up to five seconds for the log server to have recorded the actions. */
	public static void awaitLogged(standin.ActivityLogServer server, String... actions) throws InterruptedException {
		java.util.List<String> wanted = java.util.Arrays.asList(actions);
		for (int tries = 0; tries < 100 && !server.getActivityTypes().containsAll(wanted); tries++) {
			Thread.sleep(50);
		}
		org.junit.Assert.assertTrue(server.getActivityTypes() + " lacks " + wanted, server.getActivityTypes().containsAll(wanted));
	}

	/** Taps a row of the main drawer (0 is the header, 1 Scan, 2 Documents, ...) and lets it act. */
	public static void chooseInDrawer(Activity main, int row) {
		shadowOf((android.widget.ListView) main.findViewById(com.welderia.airscan.R.id.left_drawer)).performItemClick(row);
		idle();
	}
}
