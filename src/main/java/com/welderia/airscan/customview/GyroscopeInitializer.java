package com.welderia.airscan.customview;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ProgressBar;

import com.welderia.airscan.interfaces.CameraCaptureListener;
import com.welderia.airscan.sensor.FusedGyroscopeSensorListener;

/**
 * Feeds the level's bubble with the phone's pitch and roll, from the accelerometer and, when
 * fused, the gyroscope too. While the phone lies level the capture bar fills; once it is full the
 * picture is taken.
 */
public class GyroscopeInitializer implements SensorEventListener, FusedGyroscopeSensorListener {

	/** Within this many radians (about 3 degrees) of flat, the phone counts as level. */
	static final float LEVEL_TOLERANCE = 0.05f;
	/** How long the phone must stay level before the picture is taken. */
	static final long HOLD_NANOS = 1500000000L;
	/** The gyroscope's share of the fused angles; the accelerometer corrects its drift. */
	private static final float GYRO_WEIGHT = 0.98f;

	private final Activity mActivity;
	private final GyroscopeLevel mLevel;
	private final ProgressBar mProgressBar;
	private final boolean mUseFusedSensor;
	/** Whether gyroscope readings are fused in: asked for, and the phone has a gyroscope. */
	private boolean mFused;
	private final CameraCaptureListener mCaptureListener;
	private final SensorManager mSensorManager;

	private float mPitch, mRoll;
	private boolean mHasAngles;
	private long mLastGyroTimestamp;
	private long mLevelSince = -1;
	private boolean mCaptured;

	public GyroscopeInitializer(Activity activity, GyroscopeLevel level, ProgressBar progressBar,
			boolean useFusedSensor, CameraCaptureListener captureListener) {
		mActivity = activity;
		mLevel = level;
		mProgressBar = progressBar;
		mUseFusedSensor = useFusedSensor;
		mCaptureListener = captureListener;
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	public void startUp() {
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		register(Sensor.TYPE_ACCELEROMETER);
		mFused = mUseFusedSensor && register(Sensor.TYPE_GYROSCOPE);
	}

	public void shutDown() {
		mSensorManager.unregisterListener(this);
		mProgressBar.setProgress(0);
	}

	private boolean register(int type) {
		Sensor sensor = mSensorManager.getDefaultSensor(type);
		return sensor != null && mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			onAngularVelocitySensorChanged(event.values, event.timestamp);
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float g = (float) Math.sqrt(x * x + y * y + z * z);
		if (g == 0) {
			return;
		}
		// As SensorManager.getOrientation gives them, with gravity as the matrix's last row.
		float pitch = (float) Math.asin(Math.max(-1f, Math.min(1f, -y / g)));
		float roll = (float) Math.atan2(-x, z);
		if (mFused && mHasAngles) {
			mPitch = GYRO_WEIGHT * mPitch + (1 - GYRO_WEIGHT) * pitch;
			mRoll = GYRO_WEIGHT * mRoll + (1 - GYRO_WEIGHT) * roll;
		} else {
			mPitch = pitch;
			mRoll = roll;
			mHasAngles = true;
		}
		update(event.timestamp);
	}

	/** Turns the gyroscope's rates (rad/s about x, y, z) into pitch and roll between readings. */
	@Override
	public void onAngularVelocitySensorChanged(float[] axisValuesGyro, long timeStamp) {
		if (mLastGyroTimestamp != 0 && mHasAngles) {
			float dt = (timeStamp - mLastGyroTimestamp) / 1e9f;
			mPitch -= axisValuesGyro[0] * dt;
			mRoll += axisValuesGyro[1] * dt;
			update(timeStamp);
		}
		mLastGyroTimestamp = timeStamp;
	}

	private void update(long timestamp) {
		mLevel.updateRotation(new float[] { 0, mPitch, mRoll });
		boolean level = Math.abs(mPitch) < LEVEL_TOLERANCE && Math.abs(mRoll) < LEVEL_TOLERANCE;
		if (!level) {
			mLevelSince = -1;
			mCaptured = false;
			mProgressBar.setProgress(0);
			return;
		}
		if (mLevelSince < 0) {
			mLevelSince = timestamp;
		}
		long held = timestamp - mLevelSince;
		mProgressBar.setProgress((int) Math.min(100, held * 100 / HOLD_NANOS));
		if (held >= HOLD_NANOS && !mCaptured) {
			mCaptured = true;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCaptureListener.captureImage();
				}
			});
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
