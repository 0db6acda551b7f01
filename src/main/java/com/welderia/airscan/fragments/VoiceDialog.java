/*
 * Shows a two-button dialog for turning voice control on or off, with the button that matches the
 * stored voice preference shown as selected. Tapping the unselected button swaps the selection,
 * saves the new setting and an on/off label in the default preferences, and tells the fragment
 * tagged "Camera" to start or stop its voice service. Tapping the already selected button changes
 * nothing. Either way the dialog closes after a 600 ms delay.
 */
package com.welderia.airscan.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welderia.airscan.R;
import com.welderia.airscan.camera.CameraFragment;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;

public class VoiceDialog extends DialogFragment implements View.OnClickListener{
	
	private boolean voice_setting;
	private LinearLayout voiceOn, voiceOff; 

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.voice_dialog_view, null);
		voiceOn= (LinearLayout) view.findViewById(R.id.voice_on_button);
		voiceOff= (LinearLayout) view.findViewById(R.id.voice_off_button);
		
		// Defaults to off when the voice key has never been stored.
		voice_setting = AppUtil.getDefaultPrefBool(CameraFragment.VOICE_KEY, false);
		
		/** Select the button matching the stored voice setting **/
		if(voice_setting == false){
			voiceOn.setSelected(false);
			voiceOff.setSelected(true);
		}else
		{
			voiceOn.setSelected(true);
			voiceOff.setSelected(false);
		}
		
		voiceOn.setOnClickListener(this);
		voiceOff.setOnClickListener(this);

		builder.setView(view);

		return builder.create();
	}
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		
		case R.id.voice_on_button:
			
				// The buttons' selected state is the dialog's only record of the current choice.
				if(!voiceOn.isSelected()){
					voiceOn.setSelected(true);
					voiceOff.setSelected(false);
					handleVoiceChange();
				}else{
					
					animatedDismiss();
					
				}

			break;
		case R.id.voice_off_button:
			
			if(!voiceOff.isSelected()){
				voiceOff.setSelected(true);
				voiceOn.setSelected(false);
				handleVoiceChange();
			}else{
				
				animatedDismiss();
				
			}

		break;
			
		default: break;
		}
		
	}
	private void animatedDismiss() {

		// Created on the UI thread inside onClick, so dismiss also runs there. The delay keeps the
		// new selection visible before the dialog closes.
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();				
			}
		}, 600);
	}
	private void handleVoiceChange() {
		
		
		// Requires a CameraFragment tagged "Camera" in the same FragmentManager. If none is found,
		// cam is null and the calls below throw.
		CameraFragment cam = (CameraFragment)getFragmentManager().findFragmentByTag("Camera");

		// onClick has already swapped the selection, so this reflects the user's new choice.
		if (voiceOn.isSelected() == true) {
			
			AppUtil.putDefaultPref(CameraFragment.VOICE_KEY, true);
			AppUtil.putDefaultPref("key_voice_tut", AppUtil.getStringRes(R.string.action_on));

			L.v("loading voice settings");
			cam.startVoiceServiceFromDialog();

		} else {

			AppUtil.putDefaultPref(CameraFragment.VOICE_KEY, false);
			AppUtil.putDefaultPref("key_voice_tut", AppUtil.getStringRes(R.string.action_off));
			cam.stopVoiceServiceFromDialog();
		}
		
		animatedDismiss();
	}

	

}
