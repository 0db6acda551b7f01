/*
 * Runs the AirShare screen and the web server it starts, under Robolectric with Wi-Fi faked as
 * connected, and reads the server over real HTTP on localhost port 8080. A test opens MainActivity
 * on the AirShare screen, turns the switch on and creates the WebServerService the switch asked
 * for, because Robolectric only records started services. It then ticks folders and documents in
 * the list and requests pages, files, a PDF and downloads to check what a browser gets. tearDown
 * destroys any service still held, so no server carries over to the next test.
 */
package com.welderia.airscan.airshare;

import static com.welderia.airscan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.welderia.airscan.R;
import com.welderia.airscan.TestSupport;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.airshare.services.WebServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirShareTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Set by switchOn, and set back to null by a test that destroys the service itself, so
	 * tearDown doesn't destroy it twice.
	 */
	private ServiceController<WebServerService> service;
	private Switch toggle;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		wifi(true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Fakes the Wi-Fi network as connected or disconnected on the ConnectivityManager shadow, in
	 * both its detailed and its plain state.
	 */
	private static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private void openAirShare() {
		// The "frag_position" extra opens MainActivity straight on the AirShare screen.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("frag_position", "AirShare")).setup();
		main = controller.get();
		settle(main);
		toggle = (Switch) main.findViewById(R.id.airshare_switch);
	}

	/** Turns sharing on as the switch does, and runs the service it starts. */
	private void switchOn() {
		// The switch only asks for the service to start; the test takes that recorded intent and
		// creates the service itself, which starts the server.
		toggle.performClick();
		idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(WebServerService.class.getName(), start.getComponent().getClassName());
		service = Robolectric.buildService(WebServerService.class, start).create();
	}

	private static HttpURLConnection get(String path) throws Exception {
		// The server may not be listening yet, so a refused connection is retried every 50 ms;
		// once tries passes 40, after 42 attempts and about two seconds, the error is thrown.
		for (int tries = 0; ; tries++) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
				// getResponseCode sends the request and waits for the reply, so a refused
				// connection surfaces here, inside the retry.
				connection.getResponseCode();
				return connection;
			} catch (java.net.ConnectException e) {
				if (tries > 40) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	private static byte[] body(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// getInputStream throws for a 4xx or 5xx status, so each body read here also shows the
			// request got a success status.
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	private static String page(String path) throws Exception {
		return new String(body(get(path)), StandardCharsets.UTF_8);
	}

	private Notification notification() {
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The server's notification is found by the app's fixed AirShare id.
		return shadowOf(manager).getNotification(com.welderia.airscan.util.constants.Constants.AIRSHARE_NOTIFICATION_ID);
	}

	/** The rows of the AirShare list, as laid out. */
	private View row(int position) {
		// settle lays the list out first so getChildAt returns rows for the current data; position
		// counts visible children, not adapter items.
		ListView list = (ListView) main.findViewById(R.id.airshare_folders);
		settle(main);
		return list.getChildAt(position);
	}

	@Test
	public void theSwitchStartsAndStopsTheServerWithItsNotification() throws Exception {
		openAirShare();
		switchOn();
		String address = ((TextView) main.findViewById(R.id.airshare_crouton_main)).getText().toString();
		// The address shown in the crouton is the one a browser would use, ending with the fixed
		// port.
		assertTrue(address, address.endsWith(":8080"));
		Notification running = notification();
		assertEquals("Send link", running.actions[0].title.toString());
		assertTrue(page("/").contains("Currently, there are no folders with sharing permission"));
		// A browser may open a connection ahead and close it unused: the server goes on.
		new java.net.Socket("localhost", 8080).close();
		assertEquals(200, get("/").getResponseCode());

		((View) main.findViewById(R.id.airshare_crouton_main).getParent()).performClick();
		// Tapping the address bar's parent view shares the link as ACTION_SEND text holding that
		// address.
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, link.getAction());
		assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains(address));

		// Wi-Fi drops while sharing runs: the switch still turns it off.
		wifi(false);
		toggle.performClick();
		idle();
		assertEquals(WebServerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The stop is only recorded, so the test destroys the service itself and clears the field.
		service.destroy();
		service = null;
		assertEquals("AirShare has been turned off", shadowOf(notification()).getContentText().toString());

		// With Wi-Fi off, turning sharing on is refused: the switch stays off and a toast
		// explains.
		toggle.performClick();
		idle();
		assertFalse(toggle.isChecked());
		assertEquals("Please turn on Wi-Fi to use AirShare", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBrowserSeesWhatIsChosenAndDownloadsIt() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(".images");
		// Lease sits in folder 1 with a JPEG page, a three-byte audio note and a three-byte video;
		// Bills holds one document, Water, with no media.
		long lease = insertDocument("Lease", 1L, 1);
		File scan = new File(dir, "lease.jpg");
		insertMedia(lease, "IMAGE", scan, 1);
		long audio = insertMedia(lease, "AUDIO", new File(dir, "note.3gp"), 2);
		long video = insertMedia(lease, "VIDEO", new File(dir, "clip.mp4"), 3);
		long bills = insertFolder("Bills", 2);
		long waterBill = insertDocument("Water", bills, 1);
		openAirShare();
		switchOn();

		// Folder 1 is shared whole; of Bills, its one document.
		row(0).findViewById(R.id.airshare_checkbox).performClick();
		// Ticking row 0 shares folder 1, named "Folder 1", whole; Bills stays off the home page
		// until one of its documents is ticked.
		assertTrue(page("/").contains("Folder 1"));
		assertFalse(page("/").contains("Bills"));
		// The more button of row 1 opens Bills inside the list, showing its documents and a back
		// button.
		row(1).findViewById(R.id.airshare_more).performClick();
		settle(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.airshare_back_button).getVisibility());
		TextView water = (TextView) row(0).findViewById(R.id.airshare_folder_name);
		assertEquals("Water", water.getText().toString());
		row(0).findViewById(R.id.airshare_checkbox).performClick();
		main.findViewById(R.id.airshare_back_button).performClick();
		settle(main);
		assertEquals(View.GONE, main.findViewById(R.id.airshare_back_button).getVisibility());
		String home = page("/");
		assertTrue(home.contains("Bills"));
		assertTrue(home.contains("id=\"folder_container\""));
		assertTrue(page("/folder/" + bills + "/documents.html").contains("Water"));

		// A files page asked for straight after another folder's page lists its own document.
		assertTrue(page("/folder/1/document/" + lease + "/files.html").contains("/www" + scan.getPath()));
		String documents = page("/folder/1/documents.html");
		assertTrue(documents.contains("./document/" + lease + "/files.html"));
		assertTrue("the list refreshes itself", documents.contains("setInterval"));
		String files = page("/folder/1/document/" + lease + "/files.html");
		assertTrue(files.contains("/www" + scan.getPath()));
		assertTrue(files.contains("download.3gp?" + audio));
		assertTrue(files.contains("save_pdf_button"));

		// Page files are served under /www followed by their absolute path, with the JPEG type and
		// their full length.
		HttpURLConnection image = get("/www" + scan.getPath());
		assertEquals("image/jpeg", image.getContentType());
		assertEquals(scan.length(), body(image).length);
		// A media row whose file lies in the app's private files directory still gets 404 for its
		// /www path.
		File elsewhere = new File(RuntimeEnvironment.getApplication().getFilesDir(), "private.jpg");
		insertMedia(lease, "IMAGE", elsewhere, 4);
		assertEquals(404, get("/www" + elsewhere.getPath()).getResponseCode());
		// The bundled jquery is served with its line breaks intact.
		assertTrue("line breaks kept", new String(body(get("/www/js/jquery.min.js")), StandardCharsets.UTF_8).contains("*/\n!function"));
		assertEquals(200, get("/www/img/folder_icon_small.png").getResponseCode());

		HttpURLConnection pdf = get("/folder/1/document/" + lease + "/document.pdf");
		assertEquals("application/pdf", pdf.getContentType());
		// The PDF the server builds for Lease has one page.
		assertEquals(1, new PdfReader(body(pdf)).getNumberOfPages());
		HttpURLConnection note = get("/folder/1/document/" + lease + "/download.3gp?" + audio);
		assertEquals(200, note.getResponseCode());
		assertTrue(note.getHeaderField("Content-Disposition").contains("note.3gp"));
		// The note arrives as the three bytes insertMedia wrote, named after its file in
		// Content-Disposition.
		assertEquals(3, body(note).length);
		HttpURLConnection clip = get("/folder/1/document/" + lease + "/download.mp4?" + video);
		assertTrue(clip.getHeaderField("Content-Disposition").contains("clip.mp4"));

		// After those, a request that matches nothing gets nothing.
		HttpURLConnection none = get("/folder/1/document/" + lease + "/download.3gp?999");
		assertNull(none.getHeaderField("Content-Disposition"));
		assertEquals(0, body(none).length);
		none = get("/folder/1/document/" + lease + "/download.mp4?999");
		assertNull(none.getHeaderField("Content-Disposition"));
		assertEquals(0, body(none).length);
		// Water is shared but has no pages, so its PDF comes back with no body and no
		// Content-Disposition.
		none = get("/folder/" + bills + "/document/" + waterBill + "/document.pdf");
		assertNull(none.getHeaderField("Content-Disposition"));
		assertEquals(0, body(none).length);
	}

	@Test
	public void theScreenIsRecreatedWhileAFolderIsOpen() throws Exception {
		long bills = insertFolder("Bills", 2);
		insertDocument("Water", bills, 1);
		openAirShare();
		// Bills is open inside the list when the activity is recreated; the new screen must still
		// lay out a list with rows.
		row(1).findViewById(R.id.airshare_more).performClick();
		settle(main);
		controller.recreate();
		main = controller.get();
		assertNotNull(row(0));
	}
}
