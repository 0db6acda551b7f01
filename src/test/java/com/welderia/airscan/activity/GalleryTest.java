/*
 * Drives the gallery screen under Robolectric against a document whose pages are real files,
 * checking page turning, pinch zoom, rotation saved to disk, page and document deletion, an
 * unreadable page and the add-page choice. Each test starts from setUp, which clears the app's
 * singletons, writes a document with a large first page and a small second page, and opens the
 * gallery on it. The tests then touch views and read back both the screen and the database rows or
 * files the gallery changed.
 */
package com.welderia.airscan.activity;

import static com.welderia.airscan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.TestSupport;
import com.welderia.airscan.adapters.GalleryAdapter;
import com.welderia.airscan.util.documentmanager.DocumentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * The gallery setUp opened; tests that build their own replace it.
	 */
	private GalleryActivity gallery;
	/**
	 * Row id of the document "Scan", used to read it back from the database after the gallery
	 * acts.
	 */
	private long doc;
	/**
	 * File behind page 1, rewritten at 1200x900 so its saved size shows whether a save kept full
	 * resolution.
	 */
	private File first;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(".images");
		doc = insertDocument("Scan", 1L, 1);
		first = new File(dir, "one.jpg");
		// insertMedia first writes a 60x80 white page here; the block below overwrites that file
		// with a 1200x900 image, so page 1 is landscape.
		insertMedia(doc, "IMAGE", first, 1);
		// The first page is wider than the screen, so the gallery shows it scaled down.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(first)) {
			android.graphics.Bitmap.createBitmap(1200, 900, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		insertMedia(doc, "IMAGE", new File(dir, "two.jpg"), 2);
		// The gallery is given the whole document object read from the database as its "document"
		// extra, not just its id.
		gallery = Robolectric.buildActivity(GalleryActivity.class,
				new Intent().putExtra("document", db().getDocument(doc))).setup().get();
		// settle draws frames and runs the clock so the pager has laid out its page views before
		// the tests read them.
		settle(gallery);
	}

	private String text(int id) {
		return ((TextView) gallery.findViewById(id)).getText().toString();
	}

	private ViewPager pager() {
		return (ViewPager) gallery.findViewById(R.id.gallery_viewpager);
	}

	/**
	 * Builds a two-pointer event centred on (160, 200), the fingers diagonally opposite at spread
	 * pixels each way: with spread 40 they sit at (120, 160) and (200, 240), about 113 pixels
	 * apart.
	 */
	private static MotionEvent twoFingers(long down, long at, int action, float spread) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer 0 keeps the default id 0, so the two ids differ.
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at2 = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at2[0].x = 160 - spread;
		at2[0].y = 200 - spread;
		at2[1].x = 160 + spread;
		at2[1].y = 200 + spread;
		return MotionEvent.obtain(down, at, action, 2, ids, at2, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers spread apart over the page. */
	private static void pinchOut(View page) {
		// The first finger goes down where pointer 0 sits at spread 40, then the second joins; the
		// pointer index is packed into the action with ACTION_POINTER_INDEX_SHIFT.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 160, 0));
		page.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40));
		for (int step = 1; step <= 5; step++) {
			// Spread grows 60, 80, ... 140 over five moves 20 ms apart, so the finger distance
			// goes from about 113 to about 396 pixels, a ratio of 3.5.
			page.dispatchTouchEvent(twoFingers(t, t + 10 + step * 20, MotionEvent.ACTION_MOVE, 40 + step * 20));
		}
		page.dispatchTouchEvent(twoFingers(t, t + 140, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140));
		// The last finger lifts at (20, 60), where pointer 0 stood at spread 140.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 60, 0));
	}

	@Test
	public void pagesShowZoomTurnRotateAndSave() {
		assertEquals("Page:1", text(R.id.pgr_page_num));
		assertEquals("Document: Scan", text(R.id.pgr_scan_name));
		ImageView page = (ImageView) pager().getChildAt(0);
		float[] values = new float[9];
		page.getImageMatrix().getValues(values);
		// Scale the page is fitted at before any touch; the pinch must raise it by more than half.
		float fitted = values[Matrix.MSCALE_X];
		pinchOut(page);
		page.getImageMatrix().getValues(values);
		assertTrue("pinched in " + values[Matrix.MSCALE_X] + " from " + fitted, values[Matrix.MSCALE_X] > fitted * 1.5f);

		gallery.findViewById(R.id.pgr_next).performClick();
		idle();
		assertEquals("Page:2", text(R.id.pgr_page_num));
		gallery.findViewById(R.id.pgr_previous).performClick();
		idle();
		assertEquals("Page:1", text(R.id.pgr_page_num));

		gallery.findViewById(R.id.pgr_rotate_right).performClick();
		// The adapter's bitmap for page 1 shows the turn at once, before anything is saved: the
		// landscape page is now taller than wide.
		android.graphics.Bitmap turned = ((GalleryAdapter) pager().getAdapter()).getBitmapAtPosition(0);
		assertTrue(turned.getWidth() < turned.getHeight());
		gallery.findViewById(R.id.pgr_accept).performClick();
		idle();
		assertTrue(gallery.isFinishing());
		// inJustDecodeBounds reads only the saved file's dimensions, without decoding its pixels.
		BitmapFactory.Options saved = new BitmapFactory.Options();
		saved.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(first.getPath(), saved);
		assertEquals("the page is saved turned, at full size", 900, saved.outWidth);
		assertEquals(1200, saved.outHeight);
	}

	@Test
	public void deletingPagesThenTheLastDeletesTheDocument() {
		gallery.findViewById(R.id.pgr_delete_image).performClick();
		// Each delete asks first; the test presses the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, pager().getAdapter().getCount());
		// One delete removes the page from the adapter, its media row and its file together.
		assertEquals(1, db().getDocument(doc).getMediaNotesCount());
		assertFalse(first.exists());

		gallery.findViewById(R.id.pgr_delete_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting the only remaining page also deletes the document row and closes the gallery.
		assertNull(db().getDocument(doc));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void aPageWithNoPreviewKeepsItsPlace() throws Exception {
		// insertMedia writes three bytes for a name not ending in .jpg, so this page can't be
		// decoded; the pager must still count it as the third page.
		insertMedia(doc, "IMAGE", new File(first.getParentFile(), "three.png"), 3);
		// A new gallery is built because the one from setUp loaded its pages before this row
		// existed.
		gallery = Robolectric.buildActivity(GalleryActivity.class,
				new Intent().putExtra("document", db().getDocument(doc))).setup().get();
		settle(gallery);
		assertEquals(3, pager().getAdapter().getCount());
	}

	@Test
	public void addPageOpensTheChosenScreen() {
		// The controller is kept so the screen can be recreated while the add-page dialog is open.
		org.robolectric.android.controller.ActivityController<GalleryActivity> screen = Robolectric.buildActivity(
				GalleryActivity.class, new Intent().putExtra("document", db().getDocument(doc))).setup();
		gallery = screen.get();
		settle(gallery);
		gallery.findViewById(R.id.pgr_add_new_pic).performClick();
		idle();
		// The choice is still offered, and still acts, once the screen is recreated.
		screen.recreate();
		// After recreation the dialog is looked up again as the latest dialog, and its list still
		// answers a tap.
		gallery = screen.get();
		idle();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.add_to_document_selection_list);
		// Row 1 of the choice list starts MainActivity on the Audio screen, and the
		// DocumentManager singleton records the document's id and that the request came from the
		// gallery.
		shadowOf(choices).performItemClick(1);
		Intent next = shadowOf(gallery).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Audio", next.getStringExtra("frag_position"));
		assertEquals(doc, DocumentManager.getInstance().getId());
		assertTrue(DocumentManager.getInstance().isFromGalleryActivity());
	}
}
