package com.welderia.airscan.util.constants;

import com.lowagie.text.Rectangle;

/**
 * Keys, tags and addresses shared across the app.
 */
public class Constants {

	/** The extra that names the drawer option MainActivity opens. */
	public static final String FRAG_POSITION = "frag_position";

	/** Default-prefs boolean: whether AirShare is serving. */
	public static final String AIRSHARE_STATUS = "airshare_status";

	public static final String AIRSHARE_DOCUMENTS_FRAGMENT = "airshare_documents_fragment";
	public static final String AIRSHARE_FOLDER_FRAGMENT = "airshare_folder_fragment";
	public static final int AIRSHARE_NOTIFICATION_ID = 8080;

	/** Shared-prefs string: the export quality, one of the scan_*_quality values. */
	public static final String KEY_SHARE_QUALITY = "key_share_quality";

	/** A receipt roll page: 80 mm wide, 11 inches long, in points. */
	public static final Rectangle RECEIPT_DIMENSION = new Rectangle(227, 792);

	public static final String VBOX_LOGGED_IN = "vbox_logged_in";

	/**
	 * The activity log's address and the key and signature it is sent with. They are settings
	 * (system properties), whose defaults point at the log server on this machine.
	 */
	public static final String AIRSCAN_LOG = System.getProperty("airscan.log.url", "http://localhost:8091/activity_logs");
	public static final String API_KEY = System.getProperty("airscan.log.api_key", "airscan-android");
	public static final String API_SIG = System.getProperty("airscan.log.api_sig", "airscan-android-sig");

	/** The print service's address, a setting whose default is the print server on this machine. */
	public static final String CLOUD_PRINT_URL = System.getProperty("airscan.print.url", "http://localhost:8090/cloudprint");

	/** Twitter's sign-in page, a setting whose default is the sign-in server on this machine. */
	public static final String TWITTER_SIGN_IN_URL = System.getProperty("airscan.twitter.url", "http://localhost:8092/oauth/authorize");
}
