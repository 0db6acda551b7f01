package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android Bitmap conversions: a Bitmap's ARGB pixels become an RGBA Mat of
 * 8-bit channels, and a Mat of one or four 8-bit channels becomes an ARGB_8888 Bitmap of the same
 * size.
 */
public class Utils {

	public static void bitmapToMat(Bitmap bitmap, Mat mat) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] rgba = new byte[w * h * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			rgba[i * 4] = (byte) (p >> 16);
			rgba[i * 4 + 1] = (byte) (p >> 8);
			rgba[i * 4 + 2] = (byte) p;
			rgba[i * 4 + 3] = (byte) (p >>> 24);
		}
		mat.create(h, w, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	public static void matToBitmap(Mat mat, Bitmap bitmap) {
		int w = mat.cols(), h = mat.rows(), channels = mat.channels();
		if (w != bitmap.getWidth() || h != bitmap.getHeight() || mat.depth() != CvType.CV_8U
				|| (channels != 1 && channels != 4)) {
			throw new CvException("Utils.matToBitmap: the Mat is " + mat + ", the Bitmap " + w + "x" + h);
		}
		byte[] data = new byte[w * h * channels];
		mat.get(0, 0, data);
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			if (channels == 1) {
				int g = data[i] & 0xFF;
				pixels[i] = 0xFF000000 | g << 16 | g << 8 | g;
			} else {
				int o = i * 4;
				pixels[i] = (data[o + 3] & 0xFF) << 24 | (data[o] & 0xFF) << 16 | (data[o + 1] & 0xFF) << 8 | data[o + 2] & 0xFF;
			}
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
