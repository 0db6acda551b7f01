/*
 * Robolectric tests of app start. launch() starts the manifest's launcher activity and steps the
 * main looper past 3 s to collect what it starts next. The first test checks that a first launch
 * leads through the tutorial to MainActivity, with the camera fragment and the drawer open. The
 * second checks that a later launch goes straight to MainActivity.
 */
package com.welderia.airscan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.customview.CirclePageIndicator;
import com.welderia.airscan.quickstart.QuickstartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Starts the manifest's launcher activity and returns what it starts after the splash. */
	static Intent launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity resolved for the launcher intent is taken as the splash.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Activity splash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		// At 2900 ms nothing has started; 200 ms more passes 3000 ms, after which the splash must
		// have finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull("the splash waits 3 s", shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsTheTutorialThenScanWithTheDrawerOpen() throws Exception {
		Intent next = launch();
		assertEquals(QuickstartActivity.class.getName(), next.getComponent().getClassName());
		QuickstartActivity tutorial = Robolectric.buildActivity(QuickstartActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.act_tutorial_vp);
		CirclePageIndicator indicator = (CirclePageIndicator) tutorial.findViewById(R.id.indicator);
		assertEquals(6, pager.getAdapter().getCount());
		// Starts at page 1 because page 0 is already showing.
		for (int page = 1; page < 6; page++) {
			pager.setCurrentItem(page);
			// Runs the queued page change so the indicator is updated before the assertion.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, indicator.getCurrentPage());
		}
		tutorial.findViewById(R.id.skip_button).performClick();
		Intent toMain = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		assertNotNull(main.getFragmentManager().findFragmentByTag(MainActivity.CAMERA_FRAG));
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
	}

	@Test
	public void laterLaunchOpensScanDirectly() throws Exception {
		launch();
		// The first launch runs only for its effect; the second must skip the tutorial.
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
