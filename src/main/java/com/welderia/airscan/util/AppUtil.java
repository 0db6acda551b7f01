/*
 * Application subclass that stores its application context in a static field during onCreate, so
 * static helpers can work without a context being passed in. The helpers cover resources, dp
 * conversion, main-thread toasts, dialog and crouton builders, the app's named preferences and the
 * default preferences. They also give device, version and storage facts, audio timer arithmetic
 * and single-row deletes through the shared DBHelper.
 */
package com.welderia.airscan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welderia.airscan.BuildConfig;
import com.welderia.airscan.keyboardsurfer.android.widget.crouton.Crouton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application itself: it keeps the application context, so the static helpers below serve
 * resources, toasts, dialogs, preferences and device facts to callers that hold no context.
 */
public class AppUtil extends Application {

	/** The app's own named preference file, apart from the default (settings) preferences. */
	public static final String SHARED_PREFS_NAME = "com.welderia.airscan.shared";

	/**
	 * Set in onCreate; every helper that reads it needs onCreate to have run first.
	 */
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is used, so the static field does not keep any activity alive.
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}

	public static Resources getResourcesInstance() {
		return sContext.getResources();
	}

	public static String getStringRes(int resId) {
		return sContext.getString(resId);
	}

	public static Drawable getDrawableRes(int resId) {
		return sContext.getResources().getDrawable(resId);
	}

	public static int getColorRes(int resId) {
		return sContext.getResources().getColor(resId);
	}

	/** x is the width and y the height in pixels; a null activity gives the display's size. */
	public static Point getScreenSize(Activity activity) {
		// Uses the activity's resources when one is given, otherwise the application's.
		DisplayMetrics metrics = (activity != null ? activity : sContext).getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int convertToPixels(int dp) {
		// Multiplies dp by the display density and truncates; 16 dp at density 1.5 gives 24.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				sContext.getResources().getDisplayMetrics());
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity == null ? null : activity.getCurrentFocus();
		if (focus != null) {
			// Only reached when there is a focused view, which means activity is not null.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// ---- toasts ---- //

	public static void showShortToast(String message) {
		showToastFromBackground(sContext, message, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(String message) {
		showToastFromBackground(sContext, message, Toast.LENGTH_LONG);
	}

	public static void showLongToast(int resId) {
		showLongToast(getStringRes(resId));
	}

	/** Shows the toast on the main thread, whichever thread calls. */
	public static void showToastFromBackground(final Context context, final String message, final int length) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, length).show();
			}
		};
		// On the main thread the toast shows at once; from any other thread it is posted to the
		// main looper and shows when that thread gets to it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	// ---- dialogs and croutons ---- //

	public static AlertDialog.Builder getDialogBuilder(Context context, String title, String message, boolean cancelable) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable);
	}

	/** A message dialog with one OK button that closes it. */
	public static AlertDialog.Builder getDialogBuilderWithAButton(Context context, int messageRes, boolean cancelable) {
		// A null click listener means the OK button only closes the dialog.
		return new AlertDialog.Builder(context).setMessage(messageRes).setCancelable(cancelable)
				.setPositiveButton(com.welderia.airscan.R.string.positive_button, null);
	}

	public static Crouton getCrouton(Activity activity, int messageRes) {
		return new Crouton(activity, getStringRes(messageRes), Crouton.STYLE_INFO);
	}

	public static Crouton getAlertCrouton(Activity activity, int messageRes) {
		return new Crouton(activity, getStringRes(messageRes), Crouton.STYLE_ALERT);
	}

	// ---- the app's named preferences ---- //

	private static SharedPreferences sharedPrefs() {
		// A separate private file, so these keys never mix with the default settings preferences.
		return sContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getSharedPrefString(String key) {
		return sharedPrefs().getString(key, null);
	}

	public static String getSharedPrefString(String key, String defValue) {
		return sharedPrefs().getString(key, defValue);
	}

	public static boolean getSharedPrefBool(String key) {
		return sharedPrefs().getBoolean(key, false);
	}

	public static boolean getSharedPrefBool(String key, boolean defValue) {
		return sharedPrefs().getBoolean(key, defValue);
	}

	public static int getSharedPrefInteger(String key, int defValue) {
		return sharedPrefs().getInt(key, defValue);
	}

	public static void putSharedPref(String key, String value) {
		// commit() writes at once on the calling thread; its boolean result is ignored here.
		sharedPrefs().edit().putString(key, value).commit();
	}

	public static void putSharedPref(String key, boolean value) {
		sharedPrefs().edit().putBoolean(key, value).commit();
	}

	public static void putSharedPref(String key, int value) {
		sharedPrefs().edit().putInt(key, value).commit();
	}

	// ---- the default (settings) preferences ---- //

	public static boolean getDefaultPrefBool(String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(sContext).getBoolean(key, defValue);
	}

	public static void putDefaultPref(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(sContext).edit().putBoolean(key, value).commit();
	}

	public static void putDefaultPref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(sContext).edit().putString(key, value).commit();
	}

	// ---- device and version facts ---- //

	public static String getTodaysDate() {
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getDeviceName() {
		String model = Build.MODEL == null ? "" : Build.MODEL;
		String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
		// Compares case-insensitively. With maker "Maker", model "MAKER 5" is returned as is, and
		// model "5" becomes "Maker 5".
		return model.toLowerCase(Locale.US).startsWith(maker.toLowerCase(Locale.US)) ? model : maker + " " + model;
	}

	public static String getVersionName() {
		return BuildConfig.VERSION_NAME;
	}

	public static int getVersionCode() {
		return BuildConfig.VERSION_CODE;
	}

	public static int getDatabaseVersion() {
		return DBHelper.CURRENT_DB_VERSION;
	}

	public static boolean isIceCreamSandwichMR1orHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	/** Free bytes in the app's internal storage. */
	public static long getFreeInternalSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both factors are long, so the product does not overflow int: 1,000,000 blocks of 4096
		// bytes gives 4,096,000,000.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static void logDeviceStorage() {
		// Calls L.i without arguments, so the message is logged as is and not parsed as a format
		// string.
		L.i("free internal space: " + getFreeInternalSpace() + " bytes, external state: "
				+ Environment.getExternalStorageState());
	}

	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives false both when there is no ConnectivityManager and when there is no Wi-Fi network
		// info.
		NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	// ---- audio timers ---- //

	/** "m:ss", or "h:mm:ss" from one hour on. */
	public static String milliSecondsToTimer(long milliseconds) {
		// 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05"; 65,000 ms gives
		// "1:05".
		long hours = milliseconds / 3600000;
		long minutes = (milliseconds % 3600000) / 60000;
		long seconds = (milliseconds % 60000) / 1000;
		return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	/** The share of totalDuration played, from 0 to 100. */
	public static double getProgressPercentage(long currentDuration, long totalDuration) {
		// A non-positive total gives 0 rather than dividing by zero; 30,000 of 120,000 gives 25.0.
		return totalDuration <= 0 ? 0 : (double) currentDuration * 100 / totalDuration;
	}

	/** The position in milliseconds that a progress of 0 to 100 stands for. */
	public static int progressToTimer(int progress, int totalDuration) {
		// Widening to long keeps the product from overflowing: progress 50 of 60,000,000 ms is
		// 3,000,000,000 before dividing, more than int holds, and gives 30,000,000.
		return (int) ((long) progress * totalDuration / 100);
	}

	// ---- database ---- //

	/**
	 * Deletes one row without closing the shared database, since this runs inside DBHelper reads
	 * that still use it.
	 */
	public static void deleteRow(long id, String table) {
		// The id is passed as a selection argument rather than written into the SQL text.
		DBHelper.getInstance(sContext).getWritableDatabase().delete(table, DBHelper.TABLE_ID + " = ?",
				new String[] { Long.toString(id) });
	}
}
