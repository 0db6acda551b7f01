package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader: the native library comes from org.openpnp:opencv, which
 * ships it for Linux on x86-64 and Arm.
 */
public class OpenCVLoader {

	private static boolean loaded;

	public static synchronized boolean initDebug() {
		if (!loaded) {
			try {
				nu.pattern.OpenCV.loadLocally();
				loaded = true;
			} catch (Throwable t) {
				loaded = false;
			}
		}
		return loaded;
	}
}
