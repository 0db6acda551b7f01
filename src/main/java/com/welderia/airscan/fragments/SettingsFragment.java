/*
 * Shows the app's settings screen from the air_prefs XML and handles taps on its entries through
 * one click listener. onCreate inflates the screen, and initUI looks up each preference by its
 * string key and registers this fragment as its listener. onPreferenceClick then dispatches on the
 * tapped key: the paper-size entries act as a single-choice group, link entries open a browser or
 * a mail chooser, and other entries start activities or dialogs. Passcode state lives in a private
 * SharedPreferences file named by the passcode string resource; handlePasscodePreference opens the
 * passcode screen for a result, and onActivityResult re-reads that file to sync the checkbox.
 * Deleting all data takes two confirmations before DeleteAllTask runs.
 */
package com.welderia.airscan.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.welderia.airscan.R;
import com.welderia.airscan.activity.AboutActivity;
import com.welderia.airscan.activity.PasscodeActivity;
import com.welderia.airscan.asynctasks.DeleteAllTask;
import com.welderia.airscan.quickstart.QuickstartActivity;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener{

	public static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Filled once in initUI by key lookup. Each key must exist in air_prefs, because
	 * findPreference returns null for an unknown key and the listener registration that follows
	 * would then throw.
	 */
	private Preference voiceRecognitionTutorial_pref, size_receipt_pref, size_freeform_pref, 
					   size_letter_pref, size_legal_pref , size_a4_pref, quality, quickstart_pref,
					   feedback_pref, rate_us_pref, passcodeLock_pref, facebook_pref, 
					   twitter_pref, pinterest_pref, scoopit_pref, about_pref, deleteDocs_pref;
	
	/**
	 * The same paper-size preference objects as the size_*_pref fields, cast to CheckBoxPreference
	 * so onPreferenceClick can set their checked state directly.
	 */
	private CheckBoxPreference letter_box, legal_box, a4_box, receipt_box, freeform_box;
	
	private SwitchPreference voiceRecognition_pref;
	private Context _context;
	private String fragmentId, selected;
	/**
	 * Tags the passcode activity's result; onActivityResult ignores any other request code.
	 */
	private static final int PASSCODE_REQUEST_CODE = 45;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Uses the host activity, which is already attached when onCreate runs. It hides the
		// action bar's indeterminate spinner and shows the action bar for this screen.
		getActivity().setProgressBarIndeterminateVisibility(false);
		super.onCreate(savedInstanceState);
		fragmentId = getClass().getSimpleName();
		getActivity().getActionBar().show();
		// Kept as the context for the explicit intents built in the click handlers.
		_context = this.getActivity();
		// Must run before initUI, since findPreference only finds preferences once the XML has
		// been inflated.
		addPreferencesFromResource(R.xml.air_prefs);
		initUI();
		
	}

	private void initUI(){
		
		voiceRecognition_pref = (SwitchPreference) findPreference(getString(R.string.prefs_voice_recognition));
		voiceRecognitionTutorial_pref = findPreference(getString(R.string.prefs_voice_recognition_tut));
		
		size_letter_pref = findPreference(getString(R.string.prefs_size_letter));
		size_legal_pref = findPreference(getString(R.string.prefs_size_legal));
		size_a4_pref = findPreference(getString(R.string.prefs_size_a4));
		size_receipt_pref = findPreference(getString(R.string.prefs_size_receipt));
		size_freeform_pref = findPreference(getString(R.string.prefs_size_free));

		facebook_pref = findPreference(getString(R.string.prefs_facebook));
		twitter_pref = findPreference(getString(R.string.prefs_twitter));
		pinterest_pref = findPreference(getString(R.string.prefs_pinterest));
		scoopit_pref = findPreference(getString(R.string.prefs_scoopit));
		
		quality = findPreference(getString(R.string.prefs_scan_title));
		about_pref = findPreference(getString(R.string.prefs_about));
		rate_us_pref = findPreference(getString(R.string.prefs_rate_us));
		feedback_pref = findPreference(getString(R.string.prefs_feedback));
		deleteDocs_pref = findPreference(getString(R.string.prefs_delete_all_docs));
		
		// Cast here and stored as a plain Preference; onActivityResult casts it back to call
		// setChecked.
		passcodeLock_pref = (CheckBoxPreference) findPreference(getString(R.string.prefs_passcode_lock));
		
		size_letter_pref.setOnPreferenceClickListener(this);
		size_legal_pref.setOnPreferenceClickListener(this);
		size_a4_pref.setOnPreferenceClickListener(this);
		size_receipt_pref.setOnPreferenceClickListener(this);
		size_freeform_pref.setOnPreferenceClickListener(this);
		
		quickstart_pref = findPreference(getString(R.string.prefs_quickstart));
		
		//----enable passcode lock for user-----//
		passcodeLock_pref.setOnPreferenceClickListener(this);
		facebook_pref.setOnPreferenceClickListener(this);
		twitter_pref.setOnPreferenceClickListener(this);
		pinterest_pref.setOnPreferenceClickListener(this);
		scoopit_pref.setOnPreferenceClickListener(this);
		about_pref.setOnPreferenceClickListener(this);
		deleteDocs_pref.setOnPreferenceClickListener(this);
		quickstart_pref.setOnPreferenceClickListener(this);
		rate_us_pref.setOnPreferenceClickListener(this);
		feedback_pref.setOnPreferenceClickListener(this);
		
		//---paper sizes checkboxs ----//
		legal_box = (CheckBoxPreference)findPreference(getString(R.string.prefs_size_legal));
		letter_box =(CheckBoxPreference)findPreference(getString(R.string.prefs_size_letter));
		a4_box =(CheckBoxPreference)findPreference(getString(R.string.prefs_size_a4));
		receipt_box =(CheckBoxPreference)findPreference(getString(R.string.prefs_size_receipt));
		freeform_box =(CheckBoxPreference)findPreference(getString(R.string.prefs_size_free));
		
		
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		
		// Compares the tapped key against each string resource in turn. A key that matches none
		// falls through, and nothing happens.
		String key = preference.getKey();
		L.i(key);
		// Checking one size unchecks the other four, so the five boxes behave like radio buttons;
		// for example, tapping A4 leaves only a4_box checked. The checkbox has already toggled
		// itself before this listener runs, so setChecked(true) also turns a box back on if the
		// user tapped the one that was already checked.
		if(key.equals((getString(R.string.prefs_size_letter))))
			{
				letter_box.setChecked(true);
				legal_box.setChecked(false);
				a4_box.setChecked(false);
				receipt_box.setChecked(false);
				freeform_box.setChecked(false);
			}
		else if(key.equals((getString(R.string.prefs_size_legal)))){
			
			legal_box.setChecked(true);
			letter_box.setChecked(false);
			a4_box.setChecked(false);
			receipt_box.setChecked(false);
			freeform_box.setChecked(false);
			
		}else if(key.equals((getString(R.string.prefs_size_a4)))){
			a4_box.setChecked(true);
			legal_box.setChecked(false);
			letter_box.setChecked(false);
			receipt_box.setChecked(false);
			freeform_box.setChecked(false);
		}else if(key.equals((getString(R.string.prefs_size_receipt)))){
			receipt_box.setChecked(true);
			legal_box.setChecked(false);
			letter_box.setChecked(false);
			a4_box.setChecked(false);
			freeform_box.setChecked(false);
		}else if(key.equals((getString(R.string.prefs_size_free)))){
			
			L.i("free form");
			receipt_box.setChecked(false);
			legal_box.setChecked(false);
			letter_box.setChecked(false);
			a4_box.setChecked(false);
			freeform_box.setChecked(true);
			
		}else if(key.equals((getString(R.string.prefs_about)))){
			
				Intent intent = new Intent(_context, AboutActivity.class);
	
	    	    // Before opening the About screen, sets the changedIntent flag in the passcode
	    	    // preferences file. commit writes synchronously, so the flag is stored before the
	    	    // next activity starts.
	    	    SharedPreferences sharedPref = getActivity().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
	    	    SharedPreferences.Editor editor = sharedPref.edit();
	    	    editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
	            editor.commit();
	            
				startActivity(intent);
				getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
				
			}else if(key.equals((getString(R.string.prefs_delete_all_docs)))){
				// Only opens the first confirmation dialog; nothing is deleted at this point.
				deleteAll();
				
			}else if(key.equals((getString(R.string.network_login)))){
				// network login needs no handling here
				
			}else if(key.equals((getString(R.string.prefs_quickstart)))){
				
				 Intent intent = new Intent(_context, QuickstartActivity.class);
				 // Tells QuickstartActivity, through its own extra constants, that it was opened
				 // from settings.
				 intent.putExtra(QuickstartActivity.EXTRA_CAME_FROM, QuickstartActivity.EXTRA_CAME_FROM_SETTINGS);
				 startActivity(intent);
				 getActivity().overridePendingTransition(R.animator.push_bottom_up_in, R.animator.push_bottom_up_out);
				
			}else if(key.equals((getString(R.string.prefs_rate_us)))){
				
				  String url = "https://play.google.com/store/apps/details?id=com.example.scanner&hl=en";
				  // Hands the store page URL to whichever app handles ACTION_VIEW for it.
				  Intent i = new Intent(Intent.ACTION_VIEW);
				  i.setData(Uri.parse(url));
				  startActivity(i);
				
			}else if(key.equals((getString(R.string.prefs_feedback)))){
				
				String emailRecipient = "feedback@scanner.example";
				// The subject carries today's date from AppUtil, and the body starts with the
				// device name followed by a newline, leaving the user to write below it.
				String emailSubject = "Feedback-"+ AppUtil.getTodaysDate();
				String emailBody = AppUtil.getDeviceName() + "\n" ;
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailRecipient });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
				// createChooser makes the user pick a sending app each time instead of using a
				// default.
				startActivity(Intent.createChooser(emailIntent, "Sending Feedback"));
				
			}else if(key.equals((getString(R.string.prefs_facebook)))){
			
			// Each social entry uses the same pattern: an ACTION_VIEW intent for a fixed URL.
			String url = "https://www.facebook.com/examplescanner";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			
			}else if(key.equals((getString(R.string.prefs_twitter)))){
				
				String url = "https://twitter.com/exampleScanner";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
			}else if(key.equals((getString(R.string.prefs_pinterest)))){
				
				String url = "http://www.pinterest.com/examplescanner/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
			}else if(key.equals((getString(R.string.prefs_scoopit)))){
				
				String url = "http://www.scoop.it/u/example-scanner";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
			}else if(key.equals((getString(R.string.prefs_passcode_lock)))){
				
				handlePasscodePreference();
			}
		
		// Returning false reports the click as not consumed to the preference framework.
		return false;
	}


	private void handlePasscodePreference(){
		
		L.d("handling passcode preference...");		
		
	    String PASSCODE = AppUtil.getStringRes(R.string.passcode);
		SharedPreferences passCodeSharedPref = getActivity().getApplicationContext().getSharedPreferences(PASSCODE, Context.MODE_PRIVATE);
		// Defaults to false when the flag has never been written.
		boolean userHasSetPasscode = passCodeSharedPref.getBoolean(AppUtil.getStringRes(R.string.isPasscodeLock), false);
		
		L.i("userHasSetPasscode:"+userHasSetPasscode);
		
		// The stored flag, not the checkbox, decides whether to remove or set the passcode,
		// because the checkbox has already toggled on this tap. The chosen action travels to
		// PasscodeActivity as a string extra under passcode_choice_key.
		if(userHasSetPasscode){
			
			/** Need to remove the password **/
			L.v("switch currently on, remove password");
			
			L.i("putting " +AppUtil.getStringRes(R.string.passcode_remove_password) + " as part of the intent");
			Intent intent = new Intent(_context, PasscodeActivity.class);
			intent.putExtra(AppUtil.getStringRes(R.string.passcode_choice_key), AppUtil.getStringRes(R.string.passcode_remove_password));
			// Started through the fragment, so the result returns to this fragment's
			// onActivityResult with PASSCODE_REQUEST_CODE.
			startActivityForResult(intent,PASSCODE_REQUEST_CODE);
			getActivity().overridePendingTransition(R.animator.push_top_bottom_in, R.animator.push_top_bottom_out);
			
				
		}else{
			
			/** Need to set the password **/
			L.v("switch currently off, set password");
			
			L.i("putting " +AppUtil.getStringRes(R.string.passcode_set_password) + " as part of the intent");
			Intent intent = new Intent(_context, PasscodeActivity.class);						
			intent.putExtra(AppUtil.getStringRes(R.string.passcode_choice_key), AppUtil.getStringRes(R.string.passcode_set_password));
			startActivityForResult(intent,PASSCODE_REQUEST_CODE);
			getActivity().overridePendingTransition(R.animator.push_top_bottom_in, R.animator.push_top_bottom_out);
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Both result codes end the same way: the checkbox is set from the stored flag, which
	    // undoes the tap's toggle if PasscodeActivity left the flag unchanged. For example, if the
	    // user cancels while setting a passcode, the flag stays false and the checkbox, toggled to
	    // checked, goes back to unchecked. Any other result code leaves the checkbox as the tap
	    // left it.
	    if (requestCode == PASSCODE_REQUEST_CODE) {
	        if(resultCode == Activity.RESULT_OK){      
	        	L.v("update the ui accordingly...");  
	        	String PASSCODE = AppUtil.getStringRes(R.string.passcode);
	     		SharedPreferences passCodeSharedPref = getActivity().getApplicationContext().getSharedPreferences(PASSCODE, Context.MODE_PRIVATE);
				boolean userHasSetPasscode = passCodeSharedPref.getBoolean(AppUtil.getStringRes(R.string.isPasscodeLock), false);
				L.w("userHasSetPasscode1:"+userHasSetPasscode);
				
				((CheckBoxPreference)passcodeLock_pref).setChecked(userHasSetPasscode);
	        }else if(resultCode == Activity.RESULT_CANCELED){
	        	L.v("user cancelled so still show as turned off");  
	        	String PASSCODE = AppUtil.getStringRes(R.string.passcode);
	     		SharedPreferences passCodeSharedPref = getActivity().getApplicationContext().getSharedPreferences(PASSCODE, Context.MODE_PRIVATE);
				boolean userHasSetPasscode = passCodeSharedPref.getBoolean(AppUtil.getStringRes(R.string.isPasscodeLock), false);
				L.e("userHasSetPasscode2:"+userHasSetPasscode);
				
				((CheckBoxPreference)passcodeLock_pref).setChecked(userHasSetPasscode);
	        }
	    }
	}


	@Override
	public void onResume() {
		super.onResume();
		
	    String PASSCODE = AppUtil.getStringRes(R.string.passcode);
		SharedPreferences passCodeSharedPref = getActivity().getApplicationContext().getSharedPreferences(PASSCODE, Context.MODE_PRIVATE);
		// hasnt_seen_passcode defaults to true, so this branch runs only until it is written false
		// on the first resume.
		boolean isFirstStart = passCodeSharedPref.getBoolean("hasnt_seen_passcode", true);
		
		if(isFirstStart){
			
			L.v("hasnt seen passcode so its the very first time the user has the passcode");
			passCodeSharedPref.edit().putBoolean("hasnt_seen_passcode", false).commit();
			// Writes isPasscodeLock back with the value just read, so after the first resume the
			// key is stored explicitly, as false if it was absent.
			boolean switchBoolean = passCodeSharedPref.getBoolean(AppUtil.getStringRes(R.string.isPasscodeLock), false);
			passCodeSharedPref.edit().putBoolean(AppUtil.getStringRes(R.string.isPasscodeLock), switchBoolean).commit();
			L.v("setting passcode isPasscodeLock to " +switchBoolean);
		}else{
			L.v("data for passcode has already been set once");
		}
		
	}
	
	private void deleteAll() {

		// First of two confirmations. The empty cancel listener only lets the dialog close.
		AlertDialog.Builder builder_delete = new AlertDialog.Builder(getActivity());
		builder_delete.setMessage(R.string.confirm_delete_all)
		.setPositiveButton(R.string.positive_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						showDeleteAllConfirmation();
					}
				})
				.setNegativeButton(R.string.action_cancel,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		builder_delete.show();
	}
	
	private void showDeleteAllConfirmation() {

		AlertDialog.Builder builder_delete = new AlertDialog.Builder(getActivity());
		// Second confirmation, with a stronger message. Only its positive button starts the
		// deletion.
		builder_delete.setMessage(R.string.absolute_confirm_delete_all)
		.setPositiveButton(R.string.positive_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						 
						/** Delete everything and update the UI **/
						ProgressDialog progressDialog = ProgressDialog.show(getActivity(), AppUtil.getStringRes(R.string.delete_all_data), AppUtil.getStringRes(R.string.please_wait));
						// The progress dialog is shown first and then passed to DeleteAllTask
						// together with the activity, so it is on screen while the task runs.
						new DeleteAllTask().execute(getActivity(), progressDialog);
						
					}
				})
				.setNegativeButton(R.string.action_cancel,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		builder_delete.show();
	}

}
