package com.welderia.airscan.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.welderia.airscan.R;
import com.welderia.airscan.util.AppUtil;

/**
 * Plays the local video file named by the "Url" extra; Back returns to the screen it came from.
 */
public class VideoPreviewActivity extends Activity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoPath(getIntent().getStringExtra("Url"));
		mVideoView.start();
	}

	@Override
	public void onBackPressed() {
		// Returning to the app is not leaving it, so the passcode screen is not shown.
		getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE).edit()
				.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true).commit();
		super.onBackPressed();
		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	}
}
