/*
 * Drives MainActivity's documents screen under Robolectric. Each test seeds folders, documents and
 * media through the TestSupport insert helpers, builds the activity, acts on its views, and then
 * checks both what is shown and the rows read back through db(). The private helpers find folder
 * tiles by their title text, build list rows straight from the adapter, fake drags and answer the
 * latest AlertDialog. A test can call openDocuments again partway through to build a fresh
 * activity, which is how it checks that changes were stored.
 */
package com.welderia.airscan.fragments;

import static com.welderia.airscan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.TestSupport;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.util.DynamicListView;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.DocumentManager;
import com.welderia.airscan.util.documentmanager.Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsTest {

	private MainActivity main;
	/**
	 * A folder inside the app's external files directory, used to name the media files passed to
	 * insertMedia.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		dir = org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(".images");
	}

	private void openDocuments() {
		// The frag_position extra picks the screen to open, and setup() takes the activity through
		// create, start and resume. Every view helper reads main, so a test must call this first.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("frag_position", "Documents"))
				.setup().get();
		settle(main);
	}

	private LinearLayout tiles() {
		return (LinearLayout) main.findViewById(R.id.folder_list);
	}

	private View tile(String name) {
		// tiles() is looked up again on each pass, and the first tile whose title equals name is
		// returned.
		for (int i = 0; i < tiles().getChildCount(); i++) {
			View tile = tiles().getChildAt(i);
			if (name.equals(((TextView) tile.findViewById(R.id.tv_folder_title)).getText().toString())) {
				return tile;
			}
		}
		// Failing here with the name gives a clear assertion instead of a NullPointerException in
		// the caller.
		throw new AssertionError("no tile " + name);
	}

	private ArrayList<String> tileNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < tiles().getChildCount(); i++) {
			// Names are collected in child order, so comparing toString(), as in "[Folder 1,
			// Receipts]", checks the order as well as the content.
			names.add(((TextView) tiles().getChildAt(i).findViewById(R.id.tv_folder_title)).getText().toString());
		}
		return names;
	}

	private ListView documentList() {
		return (ListView) main.findViewById(R.id.list);
	}

	private String row(int position) {
		// A fresh row is built with a null convertView instead of reading the ListView's children,
		// so any adapter position can be checked whether or not it has been laid out.
		View row = documentList().getAdapter().getView(position, null, documentList());
		return ((TextView) row.findViewById(R.id.doc_name)).getText().toString();
	}

	/** A drag that starts, then drops on the view. */
	private static void drop(View on, ClipData clip) {
		// STARTED goes first so the view's drag listener sees a drag before the DROP. clip may be
		// null, as when a capture is filed, and idle() then runs what the drop posted.
		on.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		on.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(clip).build());
		idle();
	}

	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null text leaves the field alone, which suits confirm-only dialogs such as deletes.
		// Otherwise the dialog's custom view is taken to be an EditText.
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Long-presses a row of the drawer's list and drags it down past the next row. */
	private void dragRowDown(int row) {
		DynamicListView list = (DynamicListView) main.findViewById(R.id.dynamic_listview);
		View picked = list.getChildAt(row);
		// The move and up events land at the vertical middle of the next row, at a fixed x of 10.
		// For example, a row with top 100 and height 60 gives y 130.
		list.getOnItemLongClickListener().onItemLongClick(list, picked, row, list.getItemIdAtPosition(row));
		View below = list.getChildAt(row + 1);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, below.getTop() + below.getHeight() / 2f, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, below.getTop() + below.getHeight() / 2f, 0));
	}

	private void closeDrawer() {
		((DrawerLayout) main.findViewById(R.id.right_drawer_layout)).closeDrawers();
		settle(main);
	}

	@Test
	public void foldersListTheirDocuments() throws Exception {
		long lease = insertDocument("Lease", 1L, 1);
		insertMedia(lease, "IMAGE", new File(dir, "l1.jpg"), 1);
		insertMedia(lease, "IMAGE", new File(dir, "l2.jpg"), 2);
		long receipts = insertFolder("Receipts", 2);
		insertDocument("Taxi", receipts, 1);
		openDocuments();
		assertEquals("[Folder 1, Receipts]", tileNames().toString());
		assertEquals("Lease (2pg)", row(0));
		assertEquals("2026-12-17", ((TextView) documentList().getAdapter().getView(0, null, documentList())
				.findViewById(R.id.doc_time_created)).getText().toString());

		tile("Receipts").performClick();
		assertEquals(1, documentList().getAdapter().getCount());
		assertEquals("Taxi (0pg)", row(0));
	}

	@Test
	public void aNewCaptureIsFiledByDroppingItOnAFolder() throws Exception {
		insertDocument("Lease", 1L, 1);
		long doc = insertDocument("Lease", null, 0);
		File page = new File(dir, "new.jpg");
		long media = insertMedia(doc, "IMAGE", page, 1);
		DocumentManager dm = DocumentManager.getInstance();
		dm.setName("Lease");
		dm.setId(doc);
		dm.addImage(media, page.getPath(), "", doc, "IMAGE", 1, "2026-12-17", true);

		openDocuments();
		assertEquals(View.VISIBLE, main.findViewById(R.id.doc_preview_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.docs_container).getVisibility());
		drop(tile("Folder 1"), null);
		settle(main);

		assertEquals(View.VISIBLE, main.findViewById(R.id.docs_container).getVisibility());
		AirScanDocument filed = db().getDocument(doc);
		assertEquals(1, filed.getDocumentParentFolder());
		assertEquals("a taken name gets a number", "Lease(1)", filed.getDocumentName());
		assertEquals(2, documentList().getAdapter().getCount());
		assertEquals("Lease(1) (1pg)", row(1));
	}

	@Test
	public void foldersAreAddedAndReorderedForGood() {
		openDocuments();
		shadowOf(main).clickMenuItem(R.id.add_folder);
		answer("Work");
		assertEquals("[Folder 1, Work]", tileNames().toString());

		tile("Work").performLongClick();
		View handle = main.findViewById(R.id.doc_preview);
		String clip = (String) handle.getTag();
		drop(tile("Folder 1"), new ClipData(clip, new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, new ClipData.Item(clip)));
		assertEquals("[Work, Folder 1]", tileNames().toString());

		openDocuments();
		assertEquals("the order stays", "[Work, Folder 1]", tileNames().toString());
	}

	@Test
	public void theFolderDrawerRenamesReordersAndDeletes() throws Exception {
		insertDocument("First", 1L, 1);
		long second = insertDocument("Second", 1L, 2);
		openDocuments();
		main.findViewById(R.id.edit_folder).performClick();
		settle(main);
		main.findViewById(R.id.renameButton).performClick();
		answer("Bills");
		dragRowDown(0);
		closeDrawer();
		assertEquals("[Bills]", tileNames().toString());
		assertEquals("Bills", db().getFolder(1).getName());
		assertEquals(1, db().getDocument(second).getDocumentOrderNumber());
		assertEquals("Second (0pg)", row(0));

		long work = insertFolder("Work", 2);
		openDocuments();
		tile("Work").performClick();
		main.findViewById(R.id.edit_folder).performClick();
		settle(main);
		main.findViewById(R.id.deleteButton).performClick();
		answer(null);
		settle(main);
		assertEquals("[Bills]", tileNames().toString());

		main.findViewById(R.id.edit_folder).performClick();
		settle(main);
		main.findViewById(R.id.deleteButton).performClick();
		answer(null);
		settle(main);
		ArrayList<Folder> left = db().getFolders();
		assertEquals(1, left.size());
		assertEquals("the seed folder is back", "Folder 1", left.get(0).getName());
		assertNull(db().getDocument(second));
		assertTrue(work > 0);
	}

	@Test
	public void theDocumentDrawerRenamesProtectsReordersAndDeletes() throws Exception {
		long doc = insertDocument("Scan", 1L, 1);
		long first = insertMedia(doc, "IMAGE", new File(dir, "a.jpg"), 1);
		long second = insertMedia(doc, "IMAGE", new File(dir, "b.jpg"), 2);
		openDocuments();
		documentList().getChildAt(0).findViewById(R.id.ll_edit_area).performClick();
		settle(main);
		main.findViewById(R.id.passwordButton).performClick();
		EditText typed = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("the password is masked", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, typed.getInputType());
		answer("s3cret");
		assertEquals("s3cret", db().getPdfPassword(doc));
		main.findViewById(R.id.passwordButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("", db().getPdfPassword(doc));

		main.findViewById(R.id.renameButton).performClick();
		answer("Contract");
		dragRowDown(0);
		closeDrawer();
		AirScanDocument read = db().getDocument(doc);
		assertEquals("Contract", read.getDocumentName());
		assertEquals(second, read.getMediaNotes().get(0).getMediaId());
		assertEquals(first, read.getMediaNotes().get(1).getMediaId());

		documentList().getChildAt(0).findViewById(R.id.ll_edit_area).performClick();
		settle(main);
		main.findViewById(R.id.deleteButton).performClick();
		answer(null);
		settle(main);
		assertNull(db().getDocument(doc));
		assertEquals(0, documentList().getAdapter().getCount());
	}
}
