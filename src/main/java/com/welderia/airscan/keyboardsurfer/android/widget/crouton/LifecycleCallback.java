/*
 * Two no-argument callbacks, one on display and one on removal.
 */
package com.welderia.airscan.keyboardsurfer.android.widget.crouton;

public interface LifecycleCallback {
	void onDisplayed();

	void onRemoved();
}
