package com.welderia.airscan.util.mediamanager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.SeekBar;

import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.cachemanager.AirScanCacheManager;
import com.welderia.airscan.util.constants.CacheConstants;
import com.welderia.airscan.util.constants.MediaConstants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The AirScan audio manager.
 * This will provide a structure for recording
 * audio and playing audio back utilizing the MediaPlayer
 * and MediaRecorder objects to do so. We will also make a reference
 * to the UI elements here so that we can properly communicate the
 * the current state of the audio.
 *
 * This will be used inside the context of an activity and we will
 * be providing the appropriate context to manage the UI elements
 * and xml views. This class also provides an abstraction level
 * over MediaPlayer and MediaRecorder and ensure that we stay DRY.
 *
 * Keep in mind that when then are using this class, we can also optionally
 * specify a filepath in the setAudioFilePath method and then there is additional
 * support for playing back that specific track. Obviously the location of that
 * file must be one that the device can access.
 */
public class AirScanAudioManager implements MediaPlayer.OnCompletionListener {

    private Context mContext;

    // audio recording needed variables and objects
	private MediaRecorder mRecorder      = null;
	private boolean        isRecording   = false;
	/**
	 * Static, so every instance shares it and it holds the path from the most recent
	 * startRecording on any instance.
	 */
	private static String  mAudioFilePath = "";
	private File           mAudioFile;


	// audio playback needed variables and objects
	private MediaPlayer    mPlayer    = null;
	private boolean        isPlaying  = false;

	private SeekBar mProgressSeekBar;

	private Chronometer elapsedChrono;
	private Chronometer durationChrono;

	private AirScanCacheManager cacheDirectoryManager;

	private boolean canRecord = true;

	/**
	 * Bound to the looper of the thread that builds this manager, so the update task runs there.
	 */
	private Handler mHandler = new Handler();


	public AirScanAudioManager(Context context, SeekBar mTimeSelectorSeekBar,
			Chronometer elapsedTimeChrono, Chronometer durationTimeChrono) {

        mContext = context;

		// sets the progress seek bar ref and listens for user seeks
		mProgressSeekBar = mTimeSelectorSeekBar;
        mProgressSeekBar.setOnSeekBarChangeListener(new MySeekBarChangeListener());

		// chronometer refs
		elapsedChrono     = elapsedTimeChrono;
		durationChrono = durationTimeChrono;

		// init the cache directory manager
		cacheDirectoryManager = new AirScanCacheManager(CacheConstants.AIRSCAN_FOLDER,
				CacheConstants.AIRSCAN_AUDIO_FOLDER, mContext);

		// instantiate these for use throughout the manager
		mPlayer   = new MediaPlayer();
		mRecorder = new MediaRecorder();
	}


    // gets the output audio file ready to
    // utilize the MediaRecorder to capture audio
    // and provide that capability to the user
	private File getOutputMediaStorageDirectory() {

		if (!cacheDirectoryManager.hasCreatedDirectoryStructure()){

			L.e("failed to create directory structure");
			canRecord = false;

			return null;

		} else {

			// The name has one-second resolution, so two recordings started within the same second
			// get the same file path.
			String timeStamp = new SimpleDateFormat("yyyMMddHHmmss", Locale.US).format(new Date());
			canRecord = true;

			return new File(cacheDirectoryManager.getSubDirectoryFile().getPath() + File.separator
                    + "AUDIO_"+ timeStamp + MediaConstants.AUDIO_EXTENSION);
		}
	}

    public MediaPlayer getMediaPlayer(){

        return mPlayer;
    }

	// BEGIN AUDIO RECORDING METHODS
	public boolean startRecording() {

        // Becomes true only once mRecorder.start() has succeeded.
        boolean canPlay = false;

		File mediaStorageFile = getOutputMediaStorageDirectory();

		if (mediaStorageFile == null){
			AppUtil.showLongToast("There was an issue creating your directory. Check your external storage space.");
		} else {

			mAudioFilePath =  mediaStorageFile.getPath();

			setAudioFile(mediaStorageFile);
			// Both chronometers count from zero while recording.
			elapsedChrono.setBase(SystemClock.elapsedRealtime());
			durationChrono.setBase(SystemClock.elapsedRealtime());

			elapsedChrono.start();
			durationChrono.start();

			L.v("mAudioFilePath be "+ mAudioFilePath);

			// stopRecording releases and nulls the recorder, so each new recording needs a fresh
			// instance.
			if (mRecorder == null){
				mRecorder = new MediaRecorder();
			}

			// MediaRecorder requires source, then output format, then encoder, then output file,
			// all before prepare(); reordering these throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mediaStorageFile.getPath());

			try {

				// A failed prepare is only logged; start() then throws IllegalStateException, and
				// the catch below resets the chronometers, releases the recorder and returns false.
				mRecorder.prepare();
			} catch (IOException e) {

				e.printStackTrace();
			}

			try {

				mRecorder.start();
				setIsRecording(true);
                canPlay = true;
			} catch (IllegalStateException e){

				e.printStackTrace();
				stopAndResetChronos();
				// The next recording starts on a fresh recorder.
				mRecorder.release();
				mRecorder = null;
			}
		}

		return canPlay;
	}

	private void stopAndResetChronos(){

		if (elapsedChrono != null){

			elapsedChrono.stop();
			elapsedChrono.setText("00:00");
		}

		if (durationChrono != null){

			durationChrono.stop();
			durationChrono.setText("00:00");
		}
	}

	public void stopRecording() {

        if (mProgressSeekBar != null)
		    mProgressSeekBar.setEnabled(false);

		setIsRecording(false);
		if(mRecorder != null) {

			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}

		if (elapsedChrono != null){
			elapsedChrono.stop();
			elapsedChrono.setText("00:00");
		}

		if (durationChrono != null)
			durationChrono.stop();
	}
	// END AUDIO RECORDING METHODS


	// BEGIN AUDIO PLAYING METHODS
	public void startPlaying(String filePath) {
		L.v("filePathbe-> " + filePath);
		L.v("is media player null??? " + (mPlayer == null));

		// stopPlaying releases and nulls the player, so it is recreated here for each playback.
		if(mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		try {
			// The completion listener is set again because the player may be a new instance.
			mPlayer.setOnCompletionListener(this);
			mPlayer.setDataSource(filePath);
			mPlayer.prepare();
			mPlayer.start();
			setIsPlaying(true);

            // The seek bar is enabled only during playback; both stop methods disable it.
            mProgressSeekBar.setEnabled(true);

			elapsedChrono.setBase(SystemClock.elapsedRealtime());
			elapsedChrono.start();
			// Worked example: a 125000 ms track gives 2 minutes and 125 % 60 = 5 seconds, shown as
			// "02:05".
			long minutes = TimeUnit.MILLISECONDS.toMinutes(getDurationOfTrack());
			long seconds = TimeUnit.MILLISECONDS.toSeconds(getDurationOfTrack()) % 60;

			L.v("Track minutes: " + minutes);
			L.v("Track seconds: " + seconds);
			L.v("duration of track: " + getDurationOfTrack());

			String result = String.format("%02d:%02d", minutes, seconds);
			L.d("TRACK DURATION: " + getDurationOfTrack() + "\nresult be: " + result);

			durationChrono.setText(result);

		} catch (IOException e) {

            if (e.getLocalizedMessage() != null)
			    L.e("prepare() failed: " + e.getLocalizedMessage());

            e.printStackTrace();
			// The next playback starts on a fresh player.
			mPlayer.release();
			mPlayer = null;
		} catch (Exception e){
			L.v("some exception occurred");
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void stopPlaying() {

        L.e("stopping playing and resetting the progress bar and elapsed chrono");

        if (mProgressSeekBar != null)
		    mProgressSeekBar.setEnabled(false);

		// The flag is cleared before mPlayer is released and nulled, so a pending update task
		// stops instead of reading a null player.
		setIsPlaying(false);
		if (mPlayer != null) {
			L.e("stopping and releasing...");
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}

        if (mProgressSeekBar != null){
            mProgressSeekBar.setProgress(0);
            // The max is restored to 100 for the next playback's progress values.
            mProgressSeekBar.setMax(100);
        }

		if (elapsedChrono != null){
			elapsedChrono.stop();
			elapsedChrono.setText("00:00");
		}

        // schedules one more update, which does nothing once playing has stopped
        updateProgressBar();
	}

	/**
	 * Dereferences mPlayer directly, so this is only usable between startPlaying and stopPlaying
	 * or onCompletion.
	 */
	public int getCurrentPosition() {

		return mPlayer.getCurrentPosition();
	}

	public int getDurationOfTrack() {

		return mPlayer.getDuration();
	}

	public void setSeekToPosition(int pos) {

		mPlayer.seekTo(pos);
	}
	// END AUDIO PLAYING METHODS

	private void setIsRecording(boolean is_recording) {

		isRecording = is_recording;
	}

	private void setIsPlaying(boolean is_playing) {

		isPlaying = is_playing;
	}

	public boolean isPlaying() {

		return isPlaying;
	}

	public boolean isRecording() {

		return isRecording;
	}

	private void setAudioFile(File file){

		mAudioFile = file;
	}

	/**
	 * Only mAudioFile changes here, which affects getAudioFile and clearTempAudioFile.
	 */
	public void setAudioFilePath(String filePath){

		File tempFile = new File(filePath);
		setAudioFile(tempFile);
	}

	public File getAudioFile() {

		return mAudioFile;
	}

	public boolean saveFileToAirScanFileDirectory(File updatedFile){

		// This copies from the static mAudioFilePath, which only startRecording sets, so
		// setAudioFilePath does not change which file is copied.
		return cacheDirectoryManager.copyFileToApplicationDirectory(mAudioFilePath, updatedFile);
	}

	public void clearTempAudioDirectory(){

		cacheDirectoryManager.clearGeneralSubDirectory();
	}

	public boolean removeAudioFileFromDirectory(String absoluteFilePath){

		return cacheDirectoryManager.removeFileFromDirectory(absoluteFilePath);
	}


	// deletes the temp audio file that is currently
	// referenced by this manager
	public boolean clearTempAudioFile(){

		boolean wasDeleted = false;

		L.d("is mAudioFile null? " + (mAudioFile == null));

		if (mAudioFile != null) {

			// Returns false when the file is already gone or cannot be deleted.
			wasDeleted = mAudioFile.delete();

		} else
			L.e("error removing the file from the directory");

		return wasDeleted;
	}

	public void resetChronometer(){

		if (elapsedChrono != null && durationChrono != null){
			elapsedChrono.setText("00:00");
			durationChrono.setText("00:00");
		}
	}

	public void updateProgressBar(){

		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	private Runnable mUpdateTimeTask = new Runnable() {

		@Override
		public void run() {

			// The task reposts itself only while isPlaying is true, so clearing that flag ends the
			// 100 ms loop after at most one more run.
			if (isPlaying()) {
				long totalDuration = mPlayer.getDuration();
				long currentDuration = mPlayer.getCurrentPosition();

				// Logging total duration time
				L.v("1: " + AppUtil.milliSecondsToTimer(totalDuration));

				// Logging time completed playing
				L.v("2: " + AppUtil.milliSecondsToTimer(currentDuration));

				// Updating progress bar
				int progress = (int) (AppUtil.getProgressPercentage(currentDuration, totalDuration));

				// update the chronometer
				// this will make it show the
				// actual track time elapsed
				L.v("setting chronobase to be " + String.valueOf(SystemClock.elapsedRealtime() - mPlayer.getCurrentPosition()));
				// Setting the base to now minus the playback position makes the elapsed
				// chronometer show the track position rather than wall time since playback began.
				elapsedChrono.setBase(SystemClock.elapsedRealtime() - mPlayer.getCurrentPosition());

				// Running this task again after 100 milliseconds
				L.d("Progress", "progress be: "+ progress);
				mProgressSeekBar.setProgress(progress);
				mHandler.postDelayed(this, 100);
			}
		}
	};

	@Override
	public void onCompletion(MediaPlayer mp) {
		L.e("on Complete was hit so stopping the media player and releasing and resetting ui?");
		// make sure to stop the media player

        stopPlaying();
	}

	/**
	 * Class for SeekBar event listener.
	 * These methods control the track time
	 * For the currently playing audio selection
	 */
	public class MySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// remove message Handler from updating progress bar
			L.d("start tracking seekbar");
			// This stops the update task so it does not overwrite the progress while the user
			// drags.
			mHandler.removeCallbacks(mUpdateTimeTask);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			L.d("stop tracking seekbar");
			// Removing callbacks first keeps updateProgressBar below from leaving two update loops
			// running.
			mHandler.removeCallbacks(mUpdateTimeTask);
			int totalDuration = mPlayer.getDuration();
			int currentPosition = AppUtil.progressToTimer(seekBar.getProgress(), totalDuration);

			// set the chronometer position and value
			elapsedChrono.setBase(SystemClock.elapsedRealtime() - mPlayer.getCurrentPosition());

			// forward or backward to certain seconds
			mPlayer.seekTo(currentPosition);

			// update timer progress again
			updateProgressBar();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}
	}
}
