/*
 * Exercises MainActivity's shell under Robolectric: drawer navigation and Back, a screen chosen as
 * the app is leaving, the passcode lock, the About screen and each Settings item. setUp clears the
 * app's singletons and builds one MainActivity whose controller the tests keep, so they can pause,
 * stop and resume it to act out leaving and returning. Robolectric only records the activities the
 * app starts; the tests take each started intent, build that activity themselves and hand back
 * results where the app expects them.
 */
package com.welderia.airscan.activity;

import static org.junit.Assert.*;
import static com.welderia.airscan.TestSupport.idle;
import static com.welderia.airscan.TestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.TestSupport;
import com.welderia.airscan.fragments.SettingsFragment;
import com.welderia.airscan.quickstart.QuickstartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTest {

	/**
	 * Kept so tests can walk the activity through its lifecycle.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private void choose(int row) {
		TestSupport.chooseInDrawer(main, row);
	}

	private PreferenceFragment openSettings() {
		// Drawer row 5 is Settings: 0 is the header, then Scan, Documents, Audio, Video, Settings,
		// Sync, AirShare.
		choose(5);
		return (PreferenceFragment) main.getFragmentManager().findFragmentByTag(MainActivity.SETTINGS_FRAG);
	}

	private static void click(PreferenceFragment settings, int key) {
		// Finds the preference by its key string resource, clicks it as the preference screen
		// would, then runs the looper so any dialog or started activity appears.
		settings.findPreference(settings.getString(key)).performClick(settings.getPreferenceScreen());
		idle();
	}

	private static SharedPreferences passcodePrefs() {
		// The passcode and its on/off flag live in their own "passcode" preferences file, not in
		// the default one.
		return RuntimeEnvironment.getApplication().getSharedPreferences("passcode", Context.MODE_PRIVATE);
	}

	/** Types a code into the passcode screen and presses its button. */
	private static void enter(Activity passcode, String code) {
		((EditText) passcode.findViewById(R.id.userPasscode)).setText(code);
		passcode.findViewById(R.id.passcodeButton).performClick();
	}

	@Test
	public void drawerOpensScreensAndBackReturnsToScan() {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		choose(2);
		assertEquals("Documents", main.getActionBar().getTitle());
		Object documents = main.getFragmentManager().findFragmentByTag(MainActivity.DOCUMENTS_FRAG);
		drawer.openDrawer(Gravity.START);
		// Choosing the screen already shown must keep the same fragment instance and only close
		// the drawer, which settle lets slide shut.
		choose(2);
		assertSame("the shown item only closes the drawer", documents,
				main.getFragmentManager().findFragmentByTag(MainActivity.DOCUMENTS_FRAG));
		settle(main);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		// Row 0 is the header; tapping it leaves the current screen unchanged.
		choose(0);
		assertEquals(MainActivity.DOCUMENTS_FRAG, main.getCurrentFragment());

		main.expandSlidingShareDialog();
		settle(main);
		// With the share panel expanded, the first Back only collapses it.
		main.onBackPressed();
		settle(main);
		assertEquals("Back first closes the share panel", MainActivity.DOCUMENTS_FRAG, main.getCurrentFragment());
		// Back from Documents returns to the Camera screen.
		main.onBackPressed();
		idle();
		assertEquals(MainActivity.CAMERA_FRAG, main.getCurrentFragment());
		// Row 6 is Sync; Back from it also returns to Camera, and Back on Camera itself finishes
		// the activity.
		choose(6);
		main.onBackPressed();
		idle();
		assertEquals(MainActivity.CAMERA_FRAG, main.getCurrentFragment());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// A "frag_position" extra names the screen a fresh MainActivity opens on.
		MainActivity opened = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("frag_position", "Settings")).setup().get();
		idle();
		assertTrue(opened.getFragmentManager().findFragmentByTag(MainActivity.SETTINGS_FRAG) instanceof SettingsFragment);
		assertEquals("Settings", opened.getActionBar().getTitle());
	}

	@Test
	public void aScreenChosenJustBeforeLeavingTheAppStillOpens() {
		main.selectItem("AirShare");
		// The activity is paused, its state saved and stopped before the looper runs, so the
		// choice is still pending while it is in the background; it must show once the activity is
		// back.
		controller.pause().saveInstanceState(new android.os.Bundle()).stop();
		idle();
		controller.start().resume();
		idle();
		assertEquals(MainActivity.AIRSHARE_FRAG, main.getCurrentFragment());
	}

	@Test
	public void passcodeIsSetAskedOnReturnAndRemoved() {
		PreferenceFragment settings = openSettings();
		// With no passcode set, the passcode item starts PasscodeActivity to set one.
		click(settings, R.string.prefs_passcode_lock);
		Intent set = shadowOf(main).getNextStartedActivity();
		ActivityController<PasscodeActivity> setting = Robolectric.buildActivity(PasscodeActivity.class, set).setup();
		enter(setting.get(), "1234");
		// Setting a passcode takes the same code twice before the screen finishes with RESULT_OK.
		enter(setting.get(), "1234");
		assertTrue(setting.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting.get()).getResultCode());
		// The two activities were built apart, so the test hands the result to the fragment
		// itself, with request code 45, which checks the box.
		settings.onActivityResult(45, Activity.RESULT_OK, null);
		assertTrue(((CheckBoxPreference) settings.findPreference(settings.getString(R.string.prefs_passcode_lock))).isChecked());

		// Leave the app and come back: the lock screen shows.
		controller.pause().stop().restart().start().resume();
		// Coming back from the background with the lock on starts PasscodeActivity.
		Intent unlock = shadowOf(main).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), unlock.getComponent().getClassName());
		PasscodeActivity lock = Robolectric.buildActivity(PasscodeActivity.class, unlock).setup().get();
		// A wrong code keeps the lock screen open and shows a toast.
		enter(lock, "9999");
		assertFalse(lock.isFinishing());
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		enter(lock, "1234");
		assertTrue(lock.isFinishing());
		// Resuming again once unlocked must not ask for the code a second time.
		controller.resume();
		assertNull(shadowOf(main).getNextStartedActivity());

		// Screens that set changedIntent before moving on, as About's Up does, bring no lock.
		click(settings, R.string.prefs_about);
		// Main is paused as it is when About covers it; About's Up sets changedIntent, so the
		// later resume starts no lock screen.
		controller.pause();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
		controller.resume();
		assertNull(shadowOf(main).getNextStartedActivity());

		// With a passcode set, the same item starts PasscodeActivity to remove it: one correct
		// entry clears the flag and stores an empty passcode.
		click(settings, R.string.prefs_passcode_lock);
		Intent remove = shadowOf(main).getNextStartedActivity();
		PasscodeActivity removing = Robolectric.buildActivity(PasscodeActivity.class, remove).setup().get();
		enter(removing, "1234");
		assertTrue(removing.isFinishing());
		// Default true makes a missing flag fail the check; only a stored false passes.
		assertFalse(passcodePrefs().getBoolean("isPasscodeLock", true));
		assertEquals("", passcodePrefs().getString("passcode", null));
	}

	@Test
	public void aboutShowsTheHelpTopicsAndTheVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ExpandableListView topics = (ExpandableListView) about.findViewById(R.id.expandableListView_about);
		// Each of the four topics expands to a single child holding its help text.
		assertEquals(4, topics.getExpandableListAdapter().getGroupCount());
		int[] texts = { R.string.best_results, R.string.organizing_scans, R.string.viewing_scans, R.string.sharing_scans };
		for (int group = 0; group < 4; group++) {
			assertTrue(topics.expandGroup(group));
			assertEquals(about.getString(texts[group]), topics.getExpandableListAdapter().getChild(group, 0));
		}
		assertEquals("Version 3.0.0-17.db.5", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void settingsSizesVoiceTutorialDeleteAllFeedbackAndLinks() throws Exception {
		PreferenceFragment settings = openSettings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		int[] sizes = { R.string.prefs_size_letter, R.string.prefs_size_legal, R.string.prefs_size_a4,
				R.string.prefs_size_receipt, R.string.prefs_size_free };
		// The paper sizes act as one choice: after each click, only the clicked size's key, which
		// is its own string resource, reads true.
		for (int chosen : sizes) {
			click(settings, chosen);
			for (int size : sizes) {
				assertEquals(size == chosen, prefs.getBoolean(main.getString(size), false));
			}
		}

		click(settings, R.string.prefs_voice_recognition);
		assertTrue(prefs.getBoolean("key_voice", false));

		click(settings, R.string.prefs_quickstart);
		Intent tutorial = shadowOf(main).getNextStartedActivity();
		QuickstartActivity quickstart = Robolectric.buildActivity(QuickstartActivity.class, tutorial).setup().get();
		// Skip finishes the tutorial without starting MainActivity or any other screen, so the
		// user lands back in Settings.
		quickstart.findViewById(R.id.skip_button).performClick();
		assertTrue("Skip returns to Settings", quickstart.isFinishing());
		assertNull(shadowOf(quickstart).getNextStartedActivity());

		// An extra folder "Extra" with a document in it, so deleting everything has something to
		// remove.
		long doc = TestSupport.insertDocument("Old", TestSupport.insertFolder("Extra", 2), 1);
		click(settings, R.string.prefs_delete_all_docs);
		// Delete-all shows two dialogs one after another; the test confirms both.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Afterwards a single folder remains, named "Folder 1", and the document from "Extra" is
		// gone.
		assertEquals(1, TestSupport.db().getFolders().size());
		assertEquals("Folder 1", TestSupport.db().getFolders().get(0).getName());
		assertNull(TestSupport.db().getDocument(doc));

		click(settings, R.string.prefs_feedback);
		// Feedback starts a chooser wrapping an ACTION_SEND mail whose subject starts "Feedback-"
		// and whose text begins with the device name.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback-"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(com.welderia.airscan.util.AppUtil.getDeviceName()));

		int[] links = { R.string.prefs_rate_us, R.string.prefs_facebook, R.string.prefs_twitter,
				R.string.prefs_pinterest, R.string.prefs_scoopit };
		// Rate us and each social link open an ACTION_VIEW intent on an http address.
		for (int link : links) {
			click(settings, link);
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString().startsWith("http"));
		}
	}
}
