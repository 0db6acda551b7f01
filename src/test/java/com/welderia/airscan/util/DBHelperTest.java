/*
 * Checks DBHelper through db() on a freshly reset database. It covers folder seeding, ordering,
 * swapping, renaming and deleting. It also covers reading a document's media in page order while
 * removing rows whose file is gone, and the PDF password column's default and reset.
 */
package com.welderia.airscan.util;

import static com.welderia.airscan.TestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentValues;

import com.welderia.airscan.TestSupport;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.Folder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private File dir;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		dir = RuntimeEnvironment.getApplication().getExternalFilesDir(".images");
	}

	/**
	 * Keeps the order db().getFolders() returned, so comparing toString() checks the order too.
	 */
	private static ArrayList<String> names(ArrayList<Folder> folders) {
		ArrayList<String> names = new ArrayList<String>();
		for (Folder f : folders) {
			names.add(f.getName());
		}
		return names;
	}

	@Test
	public void foldersAreSeededOrderedSwappedRenamedAndDeleted() throws Exception {
		assertEquals("[Folder 1]", names(db().getFolders()).toString());
		// Each new folder takes the highest order number plus one, so it lists last.
		long second = insertFolder("Receipts", db().getMaxOrderNumber() + 1);
		long third = insertFolder("Letters", db().getMaxOrderNumber() + 1);
		assertEquals("[Folder 1, Receipts, Letters]", names(db().getFolders()).toString());
		// A name already in use is refused with -1, even with a new order number.
		assertEquals(-1, insertFolder("Letters", 9));

		ContentValues orderOfSecond = new ContentValues();
		orderOfSecond.put(DBHelper.FOLDERS_ORDER_NUMBER, 2);
		ContentValues orderOfThird = new ContentValues();
		orderOfThird.put(DBHelper.FOLDERS_ORDER_NUMBER, 3);
		// Receipts was appended before Letters and so had the lower order number. After the swap,
		// Letters lists first.
		db().swapPositions(second, orderOfSecond, DBHelper.FOLDERS_TABLE, third, orderOfThird);
		assertEquals("[Folder 1, Letters, Receipts]", names(db().getFolders()).toString());

		ContentValues rename = new ContentValues();
		rename.put(DBHelper.TABLE_ROW_NAME, "Bills");
		db().update(rename, DBHelper.FOLDERS_TABLE, second);
		assertEquals("Bills", db().getFolder(second).getName());

		long doc = insertDocument("Lease", third, 1);
		insertMedia(doc, "IMAGE", new File(dir, "lease.jpg"), 1);
		db().delete(DBHelper.FOLDERS_TABLE, third);
		assertNull("a folder's documents go with it", db().getDocument(doc));
		assertEquals("[Folder 1, Bills]", names(db().getFolders()).toString());

		// Clearing everything still leaves the seed folder.
		db().deleteAll();
		assertEquals("[Folder 1]", names(db().getFolders()).toString());
	}

	@Test
	public void documentsListTheirMediaInOrderAndDropMissingFiles() throws Exception {
		// Notes gets order 1 and Later order 2, which the maximum of 2 checked below confirms.
		long doc = insertDocument("Notes", 1L, db().getMaxOrderNumberForDocument(1L) + 1);
		insertDocument("Later", 1L, db().getMaxOrderNumberForDocument(1L) + 1);
		// Media are inserted out of order and the third has no file, so reading the document must
		// sort by order number and drop the third.
		long page2 = insertMedia(doc, "IMAGE", new File(dir, "p2.jpg"), 2);
		long page1 = insertMedia(doc, "AUDIO", new File(dir, "a1.3gp"), 1);
		long gone = insertMedia(doc, "IMAGE", null, 3);

		AirScanDocument read = db().getDocument(doc);
		assertEquals(2, read.getMediaNotesCount());
		assertEquals(page1, read.getMediaNotes().get(0).getMediaId());
		assertEquals(page2, read.getMediaNotes().get(1).getMediaId());
		// The preview path is the first media by order, even when that media is audio.
		assertTrue(read.getFirstImagePathForPreview().endsWith("a1.3gp"));
		assertNull("a row whose file is gone is deleted", db().getImage(gone));

		Folder folder = db().getFolder(1);
		assertEquals("Notes", folder.getDocuments().get(0).getDocumentName());
		assertEquals("Later", folder.getDocuments().get(1).getDocumentName());
		assertEquals(2, db().getMaxOrderNumberForDocument(1L));

		db().delete(DBHelper.MEDIA_TABLE, page1);
		assertEquals(1, db().getDocument(doc).getMediaNotesCount());
	}

	@Test
	public void pdfPasswordIsSetAndReset() {
		long doc = insertDocument("Tax", 1L, 1);
		// A document with no password reads as an empty string, not null, and setting it to ""
		// returns it to that state.
		assertEquals("", db().getPdfPassword(doc));
		ContentValues password = new ContentValues();
		password.put(DBHelper.DOCUMENTS_PDF_PASSWORD, "s3cret");
		db().update(password, DBHelper.DOCUMENTS_TABLE, doc);
		assertEquals("s3cret", db().getPdfPassword(doc));
		password.put(DBHelper.DOCUMENTS_PDF_PASSWORD, "");
		db().update(password, DBHelper.DOCUMENTS_TABLE, doc);
		assertEquals("", db().getPdfPassword(doc));
	}
}
