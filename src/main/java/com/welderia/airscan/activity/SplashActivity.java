/*
 * Shows a full-screen splash image and, after a fixed delay, opens either the first-run tutorial
 * or the main screen, then closes itself. A handler posts one runnable, and that runnable picks
 * its target from a default-preference flag. Back press and destruction both remove the runnable,
 * so it cannot start a screen after the splash is gone.
 */
package com.welderia.airscan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.welderia.airscan.R;
import com.welderia.airscan.quickstart.QuickstartActivity;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds before the next screen opens.
	 */
	public static final long DELAY = 3000;

	private Handler delayedStartHandler;

	private Runnable starterOfHomeActivity;

	/**
	 * Static reference to the latest splash instance, set in onCreate and never cleared here.
	 */
	public static Activity splashActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_splash);
		splashActivity = this;

		ImageView splashImage = (ImageView) findViewById(R.id.splash_image);
		Point screenPoints = AppUtil.getScreenSize(this);
		Drawable splashDrawable = AppUtil.getDrawableRes(R.drawable.airscan_splash);
		// The cast requires the splash resource to be a bitmap. The scaled copy is stretched to
		// the exact screen width and height, ignoring the image's aspect ratio.
		Bitmap bmp = ((BitmapDrawable) splashDrawable).getBitmap();
		Bitmap splash = Bitmap.createScaledBitmap(bmp, screenPoints.x, screenPoints.y, true);
		splashImage.setImageBitmap(splash);
		startHomeActivity();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void startHomeActivity() {
		delayedStartHandler = new Handler();
		starterOfHomeActivity = new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				Class clazz = null;

				// The quickstart tutorial is shown only on the first launch
				if (AppUtil.getDefaultPrefBool("key_seen_quickstart", true)) {
					L.v("showing the tutorial");
					// Writing false before starting the tutorial means every later launch goes to
					// MainActivity, even if the tutorial is left early.
					AppUtil.putDefaultPref("key_seen_quickstart", false);
					clazz = QuickstartActivity.class;

					intent.putExtra(QuickstartActivity.EXTRA_CAME_FROM, QuickstartActivity.EXTRA_CAME_FROM_SPLASH);
				} else {
					clazz = MainActivity.class;
				}

				L.v("in the else inside run!");

				intent.setClass(SplashActivity.this, clazz);

				startActivity(intent);
				overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
				finish();

			}
		};
		delayedStartHandler.postDelayed(starterOfHomeActivity, DELAY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recreated splash posts its own start, so this one's is dropped.
		delayedStartHandler.removeCallbacks(starterOfHomeActivity);
	}

	@Override
	public void onBackPressed() {
		// Removing the pending start means that backing out during the delay exits without opening
		// any screen.
		delayedStartHandler.removeCallbacks(starterOfHomeActivity);
		finish();
	}

}
