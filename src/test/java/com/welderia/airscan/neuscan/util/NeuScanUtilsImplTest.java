package com.welderia.airscan.neuscan.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeuScanUtilsImplTest {

	/** A white, slightly turned page on a dark table, 600x800. */
	static Bitmap photoOfPage() {
		Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.rgb(60, 50, 45));
		Path page = new Path();
		page.moveTo(120, 100);
		page.lineTo(500, 140);
		page.lineTo(470, 700);
		page.lineTo(90, 660);
		page.close();
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		canvas.drawPath(page, white);
		return photo;
	}

	private static void assertNear(int x, int y, android.graphics.Point p) {
		assertTrue("expected near (" + x + "," + y + ") but was " + p, Math.abs(p.x - x) <= 6 && Math.abs(p.y - y) <= 6);
	}

	@Test
	public void findsThePageCornersAndStraightensThePage() {
		assertTrue(OpenCVLoader.initDebug());
		NeuScanUtilsImpl utils = new NeuScanUtilsImpl(photoOfPage(), new Rect(0, 0, 300, 400),
				RuntimeEnvironment.getApplication());
		Cropper cropper = utils.generateCropper(null);

		// The corners are found in the cropper's half-size view of the photo.
		ScannedImage found = cropper.getImage();
		assertNear(60, 50, found.getTopLeftPoint());
		assertNear(250, 70, found.getTopRightPoint());
		assertNear(45, 330, pointNearest(found, 45, 330));
		assertNear(235, 350, pointNearest(found, 235, 350));

		Bitmap straight = utils.crop();
		assertEquals(380, straight.getWidth(), 16);
		assertEquals(560, straight.getHeight(), 16);
		for (int[] at : new int[][] { { 20, 20 }, { straight.getWidth() - 20, 20 }, { straight.getWidth() / 2, straight.getHeight() / 2 },
				{ 20, straight.getHeight() - 20 }, { straight.getWidth() - 20, straight.getHeight() - 20 } }) {
			assertTrue("the page fills the straightened image at " + at[0] + "," + at[1],
					Color.red(straight.getPixel(at[0], at[1])) > 200);
		}
	}

	/** The bottom corners are stored crosswise, which crop() sorts out; pick by position. */
	private static android.graphics.Point pointNearest(ScannedImage image, int x, int y) {
		android.graphics.Point a = image.getBottomLeftPoint(), b = image.getBottomRightPoint();
		return Math.abs(a.x - x) + Math.abs(a.y - y) < Math.abs(b.x - x) + Math.abs(b.y - y) ? a : b;
	}
}
