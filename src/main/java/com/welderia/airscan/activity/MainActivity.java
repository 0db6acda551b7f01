/*
 * Hosts a navigation drawer and swaps one screen fragment at a time into R.id.content_frame. A
 * drawer click goes through DrawerItemClickListener to selectItem, which after a short delay calls
 * one start method; each start method records the screen's tag in _currentFrag and replaces the
 * content frame under that same tag. onBackPressed and the drawer click read _currentFrag, and the
 * callback methods at the end look fragments up by those tags to forward calls. onResume checks
 * passcode flags, written by onPause, to decide whether to launch PasscodeActivity, then runs
 * several one-time preference migrations.
 */
package com.welderia.airscan.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welderia.airscan.R;
import com.welderia.airscan.adapters.NavigationAdapter;
import com.welderia.airscan.camera.CameraFragment;
import com.welderia.airscan.component.DrawerItem;
import com.welderia.airscan.fragments.AirShareFragment;
import com.welderia.airscan.fragments.AudioFragment;
import com.welderia.airscan.fragments.DocumentsFragment;
import com.welderia.airscan.fragments.SettingsFragment;
import com.welderia.airscan.fragments.SyncFragment;
import com.welderia.airscan.interfaces.AirShareInterface;
import com.welderia.airscan.interfaces.HandleProgressBarInterface;
import com.welderia.airscan.interfaces.HandleSlidingShareDialogInterface;
import com.welderia.airscan.keyboardsurfer.android.widget.crouton.Crouton;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.constants.Constants;
import com.welderia.airscan.util.documentmanager.DocumentManager;
import com.welderia.airscan.util.documentmanager.Folder;
import com.welderia.airscan.video.tutorial.AndroidVideoCapture;

import java.util.ArrayList;

public class MainActivity extends Activity implements HandleSlidingShareDialogInterface, HandleProgressBarInterface,
																										AirShareInterface {
	/**
	 * These constants serve both as FragmentManager tags in the replace calls and as the values
	 * kept in _currentFrag; the literal tags passed to findFragmentByTag further down must stay
	 * equal to them.
	 */
	static final String SYNC_FRAG = "Sync";
	public static final String SETTINGS_FRAG = "Settings";
	public static final String CAMERA_FRAG = "Camera";
	public static final String DOCUMENTS_FRAG = "Documents";
	public static final String VBOX_FRAG = "VBox";
	public static final String AIRSHARE_FRAG = "AirShare";
	public static final String AUDIO_FRAG = "Audio";
	public static final String VIDEO_FRAG = "Video";
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mTitle;
	/**
	 * Holds the tag of the screen last started through setCurrentFragment, or null before any
	 * start method runs.
	 */
	public String _currentFrag;
	/**
	 * Scratch reference, overwritten by each tag lookup in the result and callback methods below.
	 */
	private Fragment fragHandler;
	ArrayList<DrawerItem> navigationList;
	NavigationAdapter nav;
	private SharedPreferences prefs;
	private Context mContext;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content; this enables the
		// title-bar spinner that showProgressBar and hideProgressBar toggle.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setProgressBarIndeterminateVisibility(false);
		mContext = this;
		// With readAgain false, the XML defaults are written only if they have not been applied
		// before, so values the user already changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.air_prefs, false);
		// This file holds the one-time flags checked in onResume, apart from the
		// "com.welderia.airscan_preferences" file that holds the settings.
		prefs = getSharedPreferences("com.welderia.airscan", MODE_PRIVATE);
		setContentView(R.layout.activity_main);
		mTitle = getTitle();
		// Sliding menu resources
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		L.i("ON CREATE SO LIST IS GOING TO RESET");
		// The list must exist before the adapter is built from it, and the adapter's row order is
		// what onItemClick indexes into.
		initNavigationList();
		nav = new NavigationAdapter(this, R.layout.nav_list_item, navigationList);
		mDrawerList.setAdapter(nav);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// On close the title returns to mTitle, the value setTitle last stored, so a screen chosen
		// while the drawer was open shows its label once the drawer settles.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to
																	// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				Crouton.cancelAllCroutons();
				invalidateOptionsMenu(); // creates call to
																	// onPrepareOptionsMenu()
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// FRAG_POSITION carries a drawer label (not a tag), which selectItem matches against the
		// string resources.
		String pos = getIntent().getStringExtra(Constants.FRAG_POSITION);
		if (pos != null) {
			L.v("position not equal to null " + pos);
			selectItem(pos);
		} else if (savedInstanceState == null) {
			setCurrentFragment(CAMERA_FRAG);
			L.v("position savedInstanceState == null");
			// The first camera screen is not added to the back stack.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new CameraFragment(), CAMERA_FRAG)
					.commitAllowingStateLoss();
		}
	}

	/**
	 * Position 0 holds an entry built with DrawerItem(true), and positions 1 to 7 hold the
	 * labelled screens, eight entries in all. Each label is also the action name selectItem
	 * matches, so changing a label string changes which branch it reaches.
	 */
	private void initNavigationList() {
		navigationList = new ArrayList<DrawerItem>();
		navigationList.add(new DrawerItem(true));
		navigationList.add(new DrawerItem(AppUtil.getStringRes(R.string.option_scan), R.drawable.ic_nav_scan2));
		navigationList
				.add(new DrawerItem(AppUtil.getStringRes(R.string.option_documents), R.drawable.ic_nav_docs2));
		navigationList
				.add(new DrawerItem(AppUtil.getStringRes(R.string.option_audio), R.drawable.ic_record_audio));
		navigationList
				.add(new DrawerItem(AppUtil.getStringRes(R.string.option_video), R.drawable.ic_nav_video));
		navigationList
				.add(new DrawerItem(AppUtil.getStringRes(R.string.option_settings), R.drawable.ic_nav_settings2));
		navigationList.add(new DrawerItem(AppUtil.getStringRes(R.string.option_cloud), R.drawable.ic_nav_cloud2));
		navigationList
				.add(new DrawerItem(AppUtil.getStringRes(R.string.option_airshare), R.drawable.ic_nav_airshare));
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * mDrawerToggle sees the item first and returns true when it handles the home button; other
	 * items reach the switch or the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar home/up action should open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			L.d("inside the if?");
			return true;
		}
		// Handle your other action bar items...
		switch (item.getItemId()) {
			case android.R.id.home:
				if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					mDrawerLayout.openDrawer(mDrawerList);
				}
				mDrawerLayout.closeDrawer(mDrawerList);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rebuilds the list if it is null, so the get calls below have entries to read.
			if (navigationList == null) {
				initNavigationList();
			}

			// Compares the clicked item's label with the tag stored in _currentFrag; when they
			// differ the screen is switched, otherwise the drawer only closes.
			if (!navigationList.get(position).getItemName().equals(_currentFrag)) {
				selectItem(navigationList.get(position).getItemName());
			} else {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		}
	}

	/**
	 * positionName is compared with each option_* string; a name that matches none starts no
	 * fragment but still becomes the title. Example: onBackPressed passes the option_scan text, so
	 * startCameraFragment runs about 320 ms later and the title becomes that text.
	 */
	public void selectItem(final String positionName) {
		// input is the name of the action associated with that nav
		mDrawerLayout.closeDrawer(mDrawerList);

		// The transaction runs 320 ms later so the drawer can finish closing first. By then state
		// may already be saved, which is why the start methods use commitAllowingStateLoss.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				L.d("running framgent transaction");
				if (positionName.equals(AppUtil.getStringRes(R.string.option_scan))) {
					startCameraFragment();
				} else if (positionName.equals(AppUtil.getStringRes(R.string.option_documents))) {
					startDocumentsFragment();
				} else if (positionName.equals(AppUtil.getStringRes(R.string.option_settings))) {
					startSettingsFragment();
				} else if (positionName.equals(AppUtil.getStringRes(R.string.option_cloud))) {
					startSyncFragment();
				} else if (positionName.equals(AppUtil.getStringRes(R.string.option_airshare))) {
					startAirShareFragment();
				} else if (positionName.equals(AppUtil.getStringRes(R.string.option_audio))) {
					startAudioFragment();
				} else if (positionName.equals(AppUtil.getStringRes(R.string.option_video))) {
					startVideoFragment();
				}
				// Goes through the setTitle override below, which also saves the title into mTitle
				// for onDrawerClosed.
				setTitle(positionName);
			}
		}, 320);
		// Logged at once, before the delayed runnable runs.
		L.d("closing the drawer");
	}

	/**
	 * Like the other start methods except AirShare, this pushes onto the back stack, but
	 * onBackPressed never calls super, so the Back key does not pop these entries.
	 */
	private void startAudioFragment() {
		setCurrentFragment(AUDIO_FRAG);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, new AudioFragment(), AUDIO_FRAG)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	private void startVideoFragment() {
		setCurrentFragment(VIDEO_FRAG);
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new AndroidVideoCapture(), VIDEO_FRAG).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	/**
	 * Sets the tag before the transaction so _currentFrag matches the screen being shown.
	 */
	private void startAirShareFragment() {
		setCurrentFragment(AIRSHARE_FRAG);
		// Unlike the other screens, this one is not added to the back stack.
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new AirShareFragment(), AIRSHARE_FRAG).commitAllowingStateLoss();
	}

	private void startCameraFragment() {
		L.i("activityState be:" + (this == null));
		setCurrentFragment(CAMERA_FRAG);
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new CameraFragment(), CAMERA_FRAG).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	private void startDocumentsFragment() {
		setCurrentFragment(DOCUMENTS_FRAG);
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new DocumentsFragment(), DOCUMENTS_FRAG).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	private void startSettingsFragment() {
		setCurrentFragment(SETTINGS_FRAG);
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new SettingsFragment(), SETTINGS_FRAG).addToBackStack(null)
				.commitAllowingStateLoss();
	}

	private void startSyncFragment() {
		setCurrentFragment(SYNC_FRAG);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, new SyncFragment(), SYNC_FRAG)
				.addToBackStack(null).commitAllowingStateLoss();

	}

	/**
	 * Routes GALLERY_CODE results to the fragment tagged Camera and every other request code to
	 * the one tagged Sync. The matching fragment must be attached, because the lookup result is
	 * used without a null check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// it is either gallery activity result or
		// sync result
		if (requestCode == CameraFragment.GALLERY_CODE) {
			L.w("Main--onActivityResult:" + requestCode + " resultCode:" + resultCode);
			fragHandler = getFragmentManager().findFragmentByTag("Camera");
			L.w("fragHandler null?:" + (fragHandler == null));
			fragHandler.onActivityResult(requestCode, resultCode, data);
		} else {
			L.w("Main--onActivityResult:" + requestCode + " resultCode:" + resultCode);
			fragHandler = getFragmentManager().findFragmentByTag("Sync");
			L.w("fragHandler null?:" + (fragHandler == null));
			fragHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	// replaces the last item of the navigation drawer with a new title
	private void updateNavigationDrawer(String newTitle) {
		// Replaces the last entry, the AirShare item as built by initNavigationList, with a new
		// one using the settings icon, so the size stays the same (8 stays 8). The list must not
		// be empty, since get(size - 1) would then fail. A new adapter is set so the drawer shows
		// the changed entry.
		DrawerItem removeIndex = navigationList.get(navigationList.size() - 1);
		navigationList.remove(removeIndex);
		navigationList.add(new DrawerItem(newTitle, R.drawable.ic_nav_settings2));
		nav = new NavigationAdapter(this, R.layout.nav_list_item, navigationList);
		mDrawerList.setAdapter(nav);
		nav.notifyDataSetChanged();
	}

	protected void onResume() {
		super.onResume();

		// check to see if this should launched the locked screen
		SharedPreferences sharedPref = getSharedPreferences(AppUtil.getStringRes(R.string.passcode),
				Context.MODE_PRIVATE);
		// Missing keys default to no passcode and not unlocked, and changedIntent defaults to
		// true, so a fresh install never opens the lock screen here.
		boolean isPasscodeBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isPasscodeLock), false);
		boolean isUnlockedBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
		boolean appLaunched = sharedPref.getBoolean(AppUtil.getStringRes(R.string.appLaunched), true);
		boolean isIntentChanged = sharedPref.getBoolean(AppUtil.getStringRes(R.string.changedIntent), true);

		// Opens the lock screen only when a passcode is set, the app is not marked unlocked, and
		// changedIntent is false. Because changedIntent is reset to false just below and onPause
		// clears isUnlocked, a later resume with a passcode set will ask again.
		if (!isUnlockedBoolean && isPasscodeBoolean && !isIntentChanged) {

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(AppUtil.getStringRes(R.string.appLaunched), false);
			editor.commit();
			L.v("this should trigger hahahahahahahha");
			Intent intent = new Intent(this, PasscodeActivity.class);
			intent.putExtra(AppUtil.getStringRes(R.string.passcode_choice_key),
					AppUtil.getStringRes(R.string.passcode_unlock));
			// FLAG_ACTIVITY_NEW_TASK starts PasscodeActivity as a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		}

		// reset the changed-intent flag
		SharedPreferences.Editor editor = sharedPref.edit();
		// Runs on every resume, whether or not the lock screen was started.
		editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), false);
		editor.commit();

		L.i("onResume->current fragment is: " + _currentFrag);

		// firstrun lives in the com.welderia.airscan file, so it stays true until this branch
		// writes false; the drawer is opened once to show the menu.
		if (prefs.getBoolean("firstrun", true)) {
			L.d("first time through"); // you only come into this if it is the
																	// very first time
																	// the app has been downloaded
			// sets up the vbox to log in as a fail just in case
			AppUtil.putSharedPref(Constants.VBOX_LOGGED_IN, false);
			mDrawerLayout.openDrawer(mDrawerList);
			prefs.edit().putBoolean("firstrun", false).commit();
		} else {
			L.d("not first time through");
			DocumentManager doc = DocumentManager.getInstance();
			// When DocumentManager is adding to an image, only _currentFrag is set to Camera; no
			// transaction runs here.
			if (doc.isAddingToImage()) {
				L.d("adding image");
				_currentFrag = CAMERA_FRAG;
			}
		}

		// this happens right after the first time the app launches
		// setting up the default settings at first
		if (prefs.getBoolean("hasnt_seen_freeform", true)) {
			L.w("hasnt seen freeForm, so setting freeform as default and unchecking the others");
			prefs.edit().putBoolean("hasnt_seen_freeform", false).commit();

			SharedPreferences other_prefs = getSharedPreferences("com.welderia.airscan_preferences", MODE_PRIVATE);
			other_prefs.edit().putBoolean(AppUtil.getStringRes(R.string.prefs_size_a4), false).commit();
			other_prefs.edit().putBoolean(AppUtil.getStringRes(R.string.prefs_size_legal), false).commit();
			other_prefs.edit().putBoolean(AppUtil.getStringRes(R.string.prefs_size_letter), false).commit();
			other_prefs.edit().putBoolean(AppUtil.getStringRes(R.string.prefs_size_receipt), false).commit();
			other_prefs.edit().putBoolean(AppUtil.getStringRes(R.string.prefs_size_free), true).commit();
		}

		// The flag is written before the copy, so this runs once. A missing SkyDrive key copies
		// false into the sync_sky setting.
		if (prefs.getBoolean("hasnt_seen_one_drive", true)) {
			prefs.edit().putBoolean("hasnt_seen_one_drive", false).commit();
			// copy the old SkyDrive setting into the OneDrive setting once
			L.w("one drive needs to be set up to the value of sky drive");

			SharedPreferences settingsPrefs = getSharedPreferences("com.welderia.airscan_preferences", MODE_PRIVATE);
			boolean oneDriveStatus = settingsPrefs.getBoolean("SkyDrive", false);
			L.v("oneDriveStatus is..." + oneDriveStatus);
			settingsPrefs.edit().putBoolean(AppUtil.getStringRes(R.string.sync_sky), oneDriveStatus).commit();
		}

		// One-time step that turns the Facebook sync setting off and records that it was done.
		if (!AppUtil.getSharedPrefBool("has_user_facebook_updated")) {
			AppUtil.putDefaultPref(AppUtil.getStringRes(R.string.sync_facebook), false);
			AppUtil.putSharedPref("has_user_facebook_updated", true);
		}
	}

	/**
	 * Clears isUnlocked on every pause, which is the condition onResume checks before showing the
	 * lock screen.
	 */
	protected void onPause() {
		super.onPause();
		L.v("pausing main activity");

		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
				AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		L.v("stopping main activity");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.v("destroying main activity");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		L.v("Restarting main activity");
	}

	@Override
	public void onStart() {
		super.onStart();
		L.v("Starting main acitivty");
	}

	/**
	 * Keeps mTitle in step with the action bar title so onDrawerClosed can restore it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setTitle(CharSequence title) {
		L.i("setTitle");
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		L.i("onPostCreate");
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		L.i("onConfigurationChanged");
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * On the Camera screen Back finishes the activity. On Documents it first closes an open
	 * sliding share panel, otherwise it goes to the scan screen. Any other value of _currentFrag,
	 * including null, also leads to the scan screen. Example: Settings, then Back, shows Camera
	 * after the delay; Back again finishes.
	 */
	@Override
	public void onBackPressed() {
		L.v("currentFragment--" + getCurrentFragment());
		if (getCurrentFragment() != CAMERA_FRAG) {
			if (getCurrentFragment() == DOCUMENTS_FRAG) {
				fragHandler = getFragmentManager().findFragmentByTag("Documents");
				if (((DocumentsFragment) fragHandler).getSlidingPanelVisibility()) {
					closeSlidingShareDialog();
				} else {
					selectItem(AppUtil.getStringRes(R.string.option_scan));
				}
			} else {
				selectItem(AppUtil.getStringRes(R.string.option_scan));
			}
		} else
			finish();
	}

	/**
	 * Called by every start method before its transaction and by onCreate for the first camera
	 * screen.
	 */
	public void setCurrentFragment(String fragmentName) {
		_currentFrag = fragmentName;
	}

	public String getCurrentFragment() {
		return _currentFrag;

	}

	/**
	 * Opens the drawer by edge gravity, while the other drawer calls pass the ListView.
	 */
	public void openTheDrawer() {
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	public boolean getDrawerStatus() {
		return mDrawerLayout.isDrawerOpen(mDrawerList);
	}

	/**
	 * Requires the fragment tagged Documents to be attached, since the lookup result is cast and
	 * used directly.
	 */
	@Override
	public void closeSlidingShareDialog() {
		L.v("in main handling");
		fragHandler = getFragmentManager().findFragmentByTag("Documents");
		((DocumentsFragment) fragHandler).onShareDialogComplete();
	}

	/**
	 * Same precondition as closeSlidingShareDialog: a Documents fragment must be attached.
	 */
	@Override
	public void expandSlidingShareDialog() {
		fragHandler = getFragmentManager().findFragmentByTag("Documents");
		((DocumentsFragment) fragHandler).onShareDialogShow();

	}

	/**
	 * Works only because FEATURE_INDETERMINATE_PROGRESS was requested in onCreate.
	 */
	@Override
	public void showProgressBar() {
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void hideProgressBar() {
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Forwards the chosen folder to the fragment tagged AirShare, which must be attached.
	 */
	@Override
	public void onDocumentSelected(Folder folder) {
		fragHandler = getFragmentManager().findFragmentByTag("AirShare");
		((AirShareFragment) fragHandler).onDocumentSelected(folder);
	}
}
