/*
 * Exercises the sharing paths of a stored two-page document, Lease, under Robolectric. setUp
 * resets test state and starts three local HTTP servers on fixed ports: activity log 8091, print
 * 8090 and sign-in 8092. It then inserts the document with pages p1.jpg and p2.jpg and opens
 * MainActivity on the documents screen, and tearDown stops the servers. Tests pick formats and
 * targets with choose. They then check the started intents, the PDFs through PdfReader, saved
 * files and notifications. awaitLogged checks the activity types the app posted to the log server.
 */
package com.welderia.airscan.fragments;

import static com.welderia.airscan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfReader;
import com.welderia.airscan.R;
import com.welderia.airscan.TestSupport;
import com.welderia.airscan.activity.GalleryActivity;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.cloudprint.CloudPrintActivity;
import com.welderia.airscan.twitter.TwitterWebViewActivity;
import com.welderia.airscan.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ActivityLogServer;
import standin.PrintServer;
import standin.SignInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	/**
	 * These are started in setUp and stopped in tearDown, which JUnit runs even when a test fails,
	 * so the fixed ports are free for the next test.
	 */
	private ActivityLogServer logServer;
	private PrintServer printServer;
	private SignInServer signInServer;
	private MainActivity main;
	private long doc;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The ports are fixed because the app reaches these servers at localhost addresses, as the
		// sign-in and help URLs asserted below show.
		logServer = (ActivityLogServer) new ActivityLogServer().start(8091);
		printServer = (PrintServer) new PrintServer(null).start(8090);
		signInServer = (SignInServer) new SignInServer().start(8092);
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(".images");
		doc = insertDocument("Lease", 1L, 1);
		insertMedia(doc, "IMAGE", new File(dir, "p1.jpg"), 1);
		insertMedia(doc, "IMAGE", new File(dir, "p2.jpg"), 2);
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("frag_position", "Documents"))
				.setup().get();
		settle(main);
	}

	@After
	public void tearDown() {
		logServer.stop();
		printServer.stop();
		signInServer.stop();
	}

	/** Opens the share panel on the first document of the list. */
	private void openSharePanel() {
		((ListView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.ll_share_area).performClick();
		// getChildAt(0) needs the list already laid out. settle lets the panel open before the
		// caller picks from it.
		settle(main);
	}

	private static ArrayList<String> offered(Activity host) {
		ListView targets = (ListView) host.findViewById(R.id.share_targets);
		ArrayList<String> names = new ArrayList<String>();
		// Items come from the adapter, so rows that are not laid out still count. Each item is
		// taken to be a String.
		for (int i = 0; i < targets.getCount(); i++) {
			names.add((String) targets.getItemAtPosition(i));
		}
		return names;
	}

	private static void choose(Activity host, int list, String item) {
		ListView view = (ListView) host.findViewById(list);
		for (int i = 0; i < view.getCount(); i++) {
			Object row = view.getItemAtPosition(i);
			// A row matches if it equals the name or its toString ends in "--" plus the name, so
			// "x--Dropbox" matches Dropbox. Only the first match is clicked.
			if (row.equals(item) || row.toString().endsWith("--" + item)) {
				shadowOf(view).performItemClick(i);
				settle(host);
				return;
			}
		}
		throw new AssertionError("no " + item + " in " + view.getCount() + " rows");
	}

	@Test
	public void aDocumentGoesByEmailAsAPasswordProtectedPdf() throws Exception {
		android.content.ContentValues password = new android.content.ContentValues();
		password.put("pdf_password", "pw");
		// The password is written straight to the documents row, so the email flow has to read it
		// when it builds the PDF.
		db().update(password, "documents", doc);
		openSharePanel();
		choose(main, R.id.share_targets, "E-mail");

		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Lease", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		File pdf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// fail() throws an AssertionError, which the IOException catch does not take. So the test
		// fails if the PDF opens without the password, while with "pw" it opens with both pages.
		try {
			new PdfReader(pdf.getPath());
			fail("the PDF opens without its password");
		} catch (java.io.IOException expected) {
		}
		assertEquals(2, new PdfReader(pdf.getPath(), "pw".getBytes()).getNumberOfPages());
		assertFalse("the panel closes", ((com.welderia.airscan.fragments.DocumentsFragment) main.getFragmentManager()
				.findFragmentByTag(MainActivity.DOCUMENTS_FRAG)).getSlidingPanelVisibility());
		awaitLogged(logServer, "SHARE_TO_EMAIL");
	}

	@Test
	public void aPageGoesToTheGalleryAsJpeg() throws Exception {
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				new Intent().putExtra("document", db().getDocument(doc))).setup().get();
		settle(gallery);
		// pgr_next moves to the second page, which is why the one saved file must end in p2.jpg.
		gallery.findViewById(R.id.pgr_next).performClick();
		gallery.findViewById(R.id.pgr_share_this_image).performClick();
		settle(gallery);
		choose(gallery, R.id.share_targets, "Gallery");
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AirScan")
				.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith("p2.jpg"));
		NotificationManager notifications = (NotificationManager) gallery.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		awaitLogged(logServer, "SHARE_TO_CAMERAROLL");
	}

	@Test
	public void aPageGoesByEmailAsAPdfInsideTheMargins() throws Exception {
		android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean("key_size_free", false).putBoolean("key_size_letter", true).commit();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				new Intent().putExtra("document", db().getDocument(doc))).setup().get();
		settle(gallery);
		gallery.findViewById(R.id.pgr_share_this_image).performClick();
		settle(gallery);
		choose(gallery, R.id.share_formats, "PDF");
		choose(gallery, R.id.share_targets, "E-mail");
		Intent mail = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		PdfReader pdf = new PdfReader(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(1, pdf.getNumberOfPages());
		// The image is placed by an "a 0 0 d e f cm" matrix. Group 1 is the drawn width, group 3
		// the x offset and group 4 the y offset. ISO-8859-1 maps each byte to one char.
		java.util.regex.Matcher placed = java.util.regex.Pattern.compile("([\\d.]+) 0 0 ([\\d.]+) ([\\d.]+) ([\\d.]+) cm")
				.matcher(new String(pdf.getPageContent(1), StandardCharsets.ISO_8859_1));
		assertTrue(placed.find());
		com.lowagie.text.Rectangle page = pdf.getPageSize(1);
		// The right edge, x plus width, must stay within the page width minus 36 points, so at
		// most 576 on a 612-point letter page. The bottom must sit at least 36 points up. Only the
		// first cm match is checked.
		assertTrue(Float.parseFloat(placed.group(1)) + Float.parseFloat(placed.group(3)) <= page.getWidth() - 36);
		assertTrue(Float.parseFloat(placed.group(4)) >= 36);
	}

	@Test
	public void theCloudScreenTurnsServicesOnAndTheirAppsGetTheDocument() throws Exception {
		// Drawer entry 6 opens the cloud screen. Facebook is chosen twice, which turns it back
		// off, so it is missing from the targets offered later.
		chooseInDrawer(main, 6);
		choose(main, R.id.sync_services, "Dropbox");
		choose(main, R.id.sync_services, "Facebook");
		choose(main, R.id.sync_services, "Facebook");
		assertTrue(((ListView) main.findViewById(R.id.sync_services)).isItemChecked(3));

		// Twitter turns on only once its sign-in returns a verifier.
		choose(main, R.id.sync_services, "Twitter");
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals("http://localhost:8092/oauth/authorize", signIn.getStringExtra(TwitterWebViewActivity.EXTRA_URL));
		// An OK result with an empty intent carries no verifier, so the Twitter setting must stay
		// off.
		shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		assertFalse(AppUtil.getDefaultPrefBool("Twitter", false));
		TwitterWebViewActivity twitter = Robolectric.buildActivity(TwitterWebViewActivity.class, signIn).setup().get();
		WebView page = (WebView) twitter.findViewById(R.id.webv);
		// /oauth/allow is fetched from the sign-in server, relative to the page the WebView
		// loaded. Redirects are turned off so the callback URL can be read from the Location
		// header.
		HttpURLConnection allow = (HttpURLConnection) new URL(new URL(shadowOf(page).getLastLoadedUrl()), "/oauth/allow")
				.openConnection();
		allow.setInstanceFollowRedirects(false);
		String callback = allow.getHeaderField("Location");
		// The WebViewClient must claim the callback and finish, and passing its result back to
		// main is what turns Twitter on.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		assertTrue(twitter.isFinishing());
		shadowOf(main).receiveResult(signIn, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
		assertTrue(AppUtil.getDefaultPrefBool("Twitter", false));

		chooseInDrawer(main, 2);
		settle(main);
		openSharePanel();
		// The fixed targets come first, then the services that are turned on.
		assertEquals(Arrays.asList("E-mail", "MMS", "Gallery", "Print", "Dropbox", "Twitter"), offered(main));
		choose(main, R.id.share_formats, "JPEG");
		choose(main, R.id.share_targets, "Dropbox");
		Intent send = shadowOf(main).getNextStartedActivity();
		// JPEG to Dropbox sends one ACTION_SEND_MULTIPLE to the Dropbox package, with one stream
		// per page.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("com.dropbox.android", send.getPackage());
		assertEquals("image/jpeg", send.getType());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		awaitLogged(logServer, "CHOOSE_JPEG", "SHARE_TO_DROPBOX");
	}

	@Test
	public void printingChoosesAnAccountListsPrintersAndSubmitsThePdf() throws Exception {
		AccountManager accounts = AccountManager.get(main);
		Account google = new Account("reader@example.com", "com.google");
		shadowOf(accounts).addAccount(google);
		accounts.setAuthToken(google, "oauth2:https://www.googleapis.com/auth/cloudprint", "token-1");
		openSharePanel();
		choose(main, R.id.share_targets, "Print");
		Intent print = shadowOf(main).getNextStartedActivity();
		assertEquals(CloudPrintActivity.class.getName(), print.getComponent().getClassName());
		assertEquals("Lease", print.getStringExtra("DocTitle"));

		// With no stored account, building CloudPrintActivity starts an account chooser. A second
		// instance whose chooser is cancelled starts nothing further.
		CloudPrintActivity printing = Robolectric.buildActivity(CloudPrintActivity.class, print).setup().get();
		Intent chooser = shadowOf(printing).getNextStartedActivity();
		assertNotNull("no account is stored, so the chooser opens", chooser);
		CloudPrintActivity declined = Robolectric.buildActivity(CloudPrintActivity.class, print).setup().get();
		shadowOf(declined).receiveResult(shadowOf(declined).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull("a cancelled chooser asks nothing more", shadowOf(declined).getNextStartedActivity());
		printing.findViewById(R.id.cloud_print_guide_button).performClick();
		Intent help = shadowOf(printing).getNextStartedActivity();
		assertEquals(com.welderia.airscan.util.SimpleWebView.class.getName(), help.getComponent().getClassName());
		assertEquals("http://localhost:8090/cloudprint/help.html", help.getStringExtra("url"));
		// Returning the account name lists the print server's two printers. Picking the second and
		// confirming submits one home-inkjet job with the two-page PDF, shows a toast and finishes
		// the activity.
		shadowOf(printing).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, google.name));
		settle(printing);
		ListView printers = (ListView) printing.findViewById(R.id.cloud_list_of_printers);
		assertEquals(2, printers.getCount());
		shadowOf(printers).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(printing);
		List<PrintServer.Job> jobs = printServer.getJobs();
		assertEquals(1, jobs.size());
		assertEquals("home-inkjet", jobs.get(0).printerId);
		assertEquals(2, new PdfReader(jobs.get(0).pdf).getNumberOfPages());
		assertEquals("Successfully submitted document", ShadowToast.getTextOfLatestToast());
		assertTrue(printing.isFinishing());
	}
}
