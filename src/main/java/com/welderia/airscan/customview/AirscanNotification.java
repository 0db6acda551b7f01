package com.welderia.airscan.customview;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.welderia.airscan.R;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.constants.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * Wrapper class for when exports are complete to make it easier for Fragments and Services to communicate with the user from the background
 * 
 */
public class AirscanNotification {

	/**
	 * Posts export and share notifications through one NotificationManager; each show call
	 * rebuilds _builder and reposts under _notificationId, replacing whatever that id showed
	 * before.
	 */
	private Context _context;
	private NotificationCompat.Builder _builder;
	private NotificationManager _notificationManager;
	private String _title, _message;
	private int _notificationId, numberOfNotifications = 0;
	private boolean _persistant;

	/**
	 * persistant is passed to setOngoing, so a persistent notification cannot be swiped away.
	 */
	public AirscanNotification(Context context, String contentTitle, String message, int notificationId, boolean persistant) {
		_context = context;
		_title = contentTitle;
		_message = message;
		_notificationId = notificationId;
		_persistant = persistant;
		L.e("notification id: " + _notificationId);
		_notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Tapping the body opens MainActivity on the airshare option; the extra action shares ipAddr.
	 * ipAddr must be non-null.
	 */
	public void showNotification(Uri ipAddr) {
		PendingIntent pendingOpenAirShareIntent = getPendingOpenAirshareIntent();
		PendingIntent pendingShareIntent = getPendingShareIntent(ipAddr);

		// setAutoCancel(false) keeps the notification after it is tapped.
		_builder = new NotificationCompat.Builder(_context).setSmallIcon(R.drawable.ic_nav_airshare)
				.setContentTitle(_title).setContentText(_message).setAutoCancel(false).setTicker(_message)
				.setOngoing(_persistant).setContentIntent(pendingOpenAirShareIntent)
				.addAction(android.R.drawable.ic_menu_send, AppUtil.getStringRes(R.string.airshare_send_link), pendingShareIntent);

		// Builds the notification and issues it.
		_notificationManager.notify(_notificationId, _builder.build());
	}

	/**
	 * fileType must be non-null. Each filesExported entry becomes one inbox line; with
	 * notificationNumber 3 and title "Files", the collapsed title reads "3 Files".
	 */
	public void showGenericNotification(Uri filePath, String fileType, String notificationTitle, String tickerMessage, ArrayList<String> filesExported, int notificationNumber) {

		L.v("filePath:" + filePath + " fileType:" + fileType);
		// based on the fileType figure out what application on the phone it should attach to to open the file
		PendingIntent pendingIntent;
		// Only the jpeg type opens a gallery; every other type is opened as a PDF.
		if (fileType.equals(AppUtil.getStringRes(R.string.type_jpeg))) {
			pendingIntent = getPendingOpenGalleryIntent(filePath);
		} else {
			pendingIntent = getPendingOpenPdfIntent(filePath);
		}
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		for (String message : filesExported) {
			inboxStyle.addLine(message);
		}
		inboxStyle.setBigContentTitle(notificationTitle);

		_builder = new NotificationCompat.Builder(_context)
				.setStyle(inboxStyle)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(false).setContentTitle(notificationNumber + " " + notificationTitle).setNumber(notificationNumber).setTicker(tickerMessage).setOngoing(_persistant).setContentIntent(pendingIntent);
		
		L.e("notification id: " + _notificationId);
		_notificationManager.notify(_notificationId, _builder.build());
	}

	/**
	 * Returns intent that will open a gallery application
	 * First checks if the device name contains HTC, if it does, then open the file itself as an image, if not, open the pictures directory
	 */
	private PendingIntent getPendingOpenGalleryIntent(Uri filePath) {
		Intent intent;
		// filePath.toString() is wrapped in a File, so on this branch filePath must hold a bare
		// filesystem path.
		if (AppUtil.getDeviceName().toLowerCase().contains("htc")) {
			L.e("Htc");
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath.toString())), "image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		} else {
			// Everyone else
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)), "image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		// Creates the PendingIntent
		PendingIntent pendingOpenGalleryIntent = PendingIntent.getActivity(_context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingOpenGalleryIntent;
	}

	/**
	 * Returns PendingIntent that will open a pdf application
	 */
	private PendingIntent getPendingOpenPdfIntent(Uri filePath) {
		L.v("filePath->" + filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(filePath, "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// Creates the PendingIntent
		PendingIntent pendingOpenPdfIntent = PendingIntent
				.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingOpenPdfIntent;
	}

	/**
	 * Returns PendingIntent that will open airshare fragment
	 */
	private PendingIntent getPendingOpenAirshareIntent() {
		Intent intent = new Intent(_context, MainActivity.class);
		intent.putExtra(Constants.FRAG_POSITION, AppUtil.getStringRes(R.string.option_airshare));
		// CLEAR_TASK takes effect only together with NEW_TASK. The existing task is cleared, so
		// MainActivity starts fresh and reads FRAG_POSITION.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pendingOpenAirshareIntent = PendingIntent
				.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingOpenAirshareIntent;
	}

	/**
	 * Returns PendingIntent that will use chooser to send link to other apps
	 */
	private PendingIntent getPendingShareIntent(Uri ipAddr) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Adding the Spanned to a String calls toString, which drops the anchor markup. The extra
		// is plain text in the form "<share body> <ipAddr>".
		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				AppUtil.getStringRes(R.string.airshare_share_body)
						+ " "
						+ Html.fromHtml("<a href=\"" + ipAddr + "\">"
								+ ipAddr.toString() + "</a>"));
		// The chooser makes the user pick a target app each time.
		PendingIntent pendingShareIntent = PendingIntent.getActivity(_context, 0,
				Intent.createChooser(shareIntent, AppUtil.getStringRes(R.string.share_via)),
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingShareIntent;
	}

	/**
	 * Issues the notification built by the given builder under the given id
	 */
	public void interruptedServiceNotification(int id, NotificationCompat.Builder builder) {
		_notificationManager.notify(id, builder.build());
	}

	/**
	 * Cancels every notification this app has posted, not only _notificationId.
	 */
	public void dismissNotification() {
		_notificationManager.cancelAll();
	}

}
