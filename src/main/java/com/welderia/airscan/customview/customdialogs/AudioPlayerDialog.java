/*
 * Shows a dialog that plays one audio file with play and stop buttons, a seek bar and elapsed and
 * duration timers. onCreateDialog inflates the layout and hands the seek bar and both chronometers
 * to an AirScanAudioManager, which does the playback; the button handlers only forward to it. The
 * manager exists only after onCreateDialog, so the start and stop methods check it for null and do
 * nothing before then. Dismissing the dialog stops any playback.
 */
package com.welderia.airscan.customview.customdialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welderia.airscan.R;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.mediamanager.AirScanAudioManager;

public class AudioPlayerDialog extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Empty until the constructor sets it; passed unchanged to startPlaying.
	 */
	private String audioFilePath = "";
	private Context mContext;
    private AirScanAudioManager airscanAudioManager;

	private LinearLayout audioButtonHolder;
	private ImageButton playButton;
	private ImageButton stopButton;
	private ImageButton recordButton;
	private Button closeAudioDialogButton;
	
    private Chronometer elapsedChronometer;
	private Chronometer durationChronometer;
	private SeekBar audioSeekBar;

	/**
	 * filePathToAudio is stored as the path that startPlaying later receives.
	 */
	public AudioPlayerDialog(Context context, String filePathToAudio) {
		audioFilePath = filePathToAudio;
		mContext = context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View audioView = inflater.inflate(R.layout.audio_player_dialog, null);

		// get audio controls
		elapsedChronometer = (Chronometer) audioView.findViewById(R.id.chronometer1);
		durationChronometer = (Chronometer) audioView.findViewById(R.id.chronometer2);
		audioSeekBar = (SeekBar) audioView.findViewById(R.id.audio_time_seekbar);
		audioButtonHolder = (LinearLayout) audioView.findViewById(R.id.audioButtonHolder);
		// A weight sum of 2 matches the two buttons left visible once the record button is hidden
		// below.
		audioButtonHolder.setWeightSum(2);
		
		closeAudioDialogButton = (Button) audioView.findViewById(R.id.closeAudioDialogButton);
		closeAudioDialogButton.setOnClickListener(this);

		playButton = (ImageButton) audioView.findViewById(R.id.audio_start_playing);
		stopButton = (ImageButton) audioView.findViewById(R.id.audio_stop_playing);

		playButton.setBackgroundDrawable(AppUtil.getDrawableRes(R.drawable.gray_btn_states));
		stopButton.setBackgroundDrawable(AppUtil.getDrawableRes(R.drawable.gray_btn_states));

		recordButton = (ImageButton) audioView.findViewById(R.id.audio_record);
		// This dialog only plays audio, so the record button is removed from the layout.
		recordButton.setVisibility(View.GONE);

		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);

		// Let our AudioPlayerDialog use our newly created view
		builder.setView(audioView);

		// create audiomanager
		airscanAudioManager = new AirScanAudioManager(mContext,
				audioSeekBar, elapsedChronometer,
				durationChronometer);
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.audio_start_playing:
			startPlayingAudio();
			break;
			
		case R.id.audio_stop_playing:
			stopPlayingAudio();
			break;

		case R.id.closeAudioDialogButton:
			dismiss();
		default:
			break;

		}
	}

	public void stopPlayingAudio() {
		// Stops only when something is playing; otherwise it just logs, so a repeat call or a call
		// before onCreateDialog does nothing but log.
		if (airscanAudioManager != null && airscanAudioManager.isPlaying()) {
			airscanAudioManager.stopPlaying();
		} else {
			L.e("not playing so dont do anything");
		}
	}

	public void startPlayingAudio() {
		// if we werent already playing an audio file
		if (airscanAudioManager != null && !airscanAudioManager.isPlaying()) {
			airscanAudioManager.startPlaying(audioFilePath);
			airscanAudioManager.updateProgressBar();
		} else {
			L.d( "the audio is playing so do nothing");
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		L.d( "up in the dismiss override");
		// Playback is stopped after the base dismiss, so closing through the close button or any
		// other dismiss() call ends the audio.
		stopPlayingAudio();

	}

}
