/*
 * Opens MainActivity and picks every drawer item in turn, checking that each shows its fragment
 * under its tag, reports it as current and sets its title.
 */
package com.welderia.airscan.activity;

import static org.junit.Assert.*;

import com.welderia.airscan.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void eachDrawerItemOpensItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] tags = { "Camera", "Documents", "Audio", "Video", "Settings", "Sync", "AirShare" };
		// Drawer row i + 1 shows tags[i], since row 0 is the header; Camera comes last so that it
		// is chosen after another screen.
		for (int i : new int[] { 1, 2, 3, 4, 5, 6, 0 }) {
			TestSupport.chooseInDrawer(main, i + 1);
			assertEquals(tags[i], main.getCurrentFragment());
			assertNotNull(tags[i], main.getFragmentManager().findFragmentByTag(tags[i]));
			assertEquals(tags[i], main.getActionBar().getTitle());
		}
	}
}
