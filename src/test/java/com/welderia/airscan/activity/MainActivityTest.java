package com.welderia.airscan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.welderia.airscan.R;
import com.welderia.airscan.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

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
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		String[] tags = { "Camera", "Documents", "Audio", "Video", "Settings", "Sync", "AirShare" };
		for (int i : new int[] { 1, 2, 3, 4, 5, 6, 0 }) {
			shadowOf(drawer).performItemClick(i + 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(tags[i], main.getCurrentFragment());
			assertNotNull(tags[i], main.getFragmentManager().findFragmentByTag(tags[i]));
			assertEquals(tags[i], main.getActionBar().getTitle());
		}
	}
}
