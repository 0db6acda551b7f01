/*
 * Checks that NeuScanUtilsImpl finds the four page corners in TestSupport's page photo, and that
 * crop() warps the page into an upright image that the page fills.
 */
package com.welderia.airscan.neuscan.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.welderia.airscan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeuScanUtilsImplTest {

	private static void assertNear(int x, int y, android.graphics.Point p) {
		// Each axis may be off by up to 6 pixels, so (64, 44) passes for (60, 50).
		assertTrue("expected near (" + x + "," + y + ") but was " + p, Math.abs(p.x - x) <= 6 && Math.abs(p.y - y) <= 6);
	}

	@Test
	public void findsThePageCornersAndStraightensThePage() {
		// The OpenCV native library must load before NeuScanUtilsImpl is built, so a false here
		// fails the test early.
		assertTrue(OpenCVLoader.initDebug());
		NeuScanUtilsImpl utils = new NeuScanUtilsImpl(TestSupport.photoOfPage(), new Rect(0, 0, 300, 400),
				RuntimeEnvironment.getApplication());
		Cropper cropper = utils.generateCropper(null);

		// The corners are found in the cropper's half-size view of the photo.
		ScannedImage found = cropper.getImage();
		assertNear(60, 50, found.getTopLeftPoint());
		assertNear(250, 70, found.getTopRightPoint());
		assertNear(45, 330, pointNearest(found, 45, 330));
		assertNear(235, 350, pointNearest(found, 235, 350));

		Bitmap straight = utils.crop();
		// The delta form of assertEquals allows 16 either way, so any width from 364 to 396
		// passes.
		assertEquals(380, straight.getWidth(), 16);
		assertEquals(560, straight.getHeight(), 16);
		for (int[] at : new int[][] { { 20, 20 }, { straight.getWidth() - 20, 20 }, { straight.getWidth() / 2, straight.getHeight() / 2 },
				{ 20, straight.getHeight() - 20 }, { straight.getWidth() - 20, straight.getHeight() - 20 } }) {
			// Five points, 20 pixels in from each corner plus the centre, must have red above 200.
			assertTrue("the page fills the straightened image at " + at[0] + "," + at[1],
					Color.red(straight.getPixel(at[0], at[1])) > 200);
		}
	}

	/** The bottom corners are stored crosswise, which crop() sorts out; pick by position. */
	private static android.graphics.Point pointNearest(ScannedImage image, int x, int y) {
		android.graphics.Point a = image.getBottomLeftPoint(), b = image.getBottomRightPoint();
		// Returns the closer of the two points by city-block distance. A tie returns the
		// bottom-right point.
		return Math.abs(a.x - x) + Math.abs(a.y - y) < Math.abs(b.x - x) + Math.abs(b.y - y) ? a : b;
	}
}
