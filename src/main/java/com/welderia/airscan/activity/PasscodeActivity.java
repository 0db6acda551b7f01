/*
 * Runs one of three passcode flows chosen by an intent extra: setting a passcode in two steps,
 * removing it, or unlocking the app. All state lives in a private SharedPreferences file whose
 * name is also the key of the stored passcode. The button handler routes each click by the choice,
 * and each flow compares the text field against the stored value. Setting uses a confirm flag in
 * the same file: the first click saves the entry and raises the flag, and the second click checks
 * the retype against it. Successful flows commit their flags and finish with a slide-down
 * transition.
 */
package com.welderia.airscan.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;

public class PasscodeActivity extends Activity {

	/**
	 * Preference keys are read from string resources once, when the class is initialised. PASSCODE
	 * names both the preferences file and the passcode entry inside it.
	 */
	public static final String PASSCODE = AppUtil.getStringRes(R.string.passcode);
	public static final String UNLOCKED = AppUtil.getStringRes(R.string.isUnlocked);
	public static final String IS_PASSCODE_LOCK = AppUtil.getStringRes(R.string.isPasscodeLock);

	String mChoice;
	EditText mUserPasscodeEntry;
	Button mPassCodeButton;
	TextView mPasscodeTextView;
	SharedPreferences passCodeSharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode_lock);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// The caller must supply this extra, because initUI and the click handler call equals on
		// it. A value matching none of the three choices leaves the layout's default text, and
		// clicks then do nothing.
		mChoice = getIntent().getStringExtra(AppUtil.getStringRes(R.string.passcode_choice_key));
		mUserPasscodeEntry = (EditText) findViewById(R.id.userPasscode);
		mPassCodeButton = (Button) findViewById(R.id.passcodeButton);
		mPasscodeTextView = (TextView) findViewById(R.id.passcodeTitle);
		passCodeSharedPref = getApplicationContext().getSharedPreferences(PASSCODE, Activity.MODE_PRIVATE);

		initUI(mChoice);

		mPassCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In set mode the confirm flag picks the step. False means this is the first
				// typing, which is saved after a blank check. True means this is the retype, which
				// goes to confirmPassword and gets no blank check.
				if (mChoice.equals(AppUtil.getStringRes(R.string.passcode_set_password))) {
					boolean confirmPass = passCodeSharedPref
							.getBoolean(AppUtil.getStringRes(R.string.passcode_confirm), false);
					if (confirmPass) {
						confirmPassword();
					} else if (mUserPasscodeEntry.getText().toString().equals("")) {
						AppUtil.showLongToast("Please do not enter a blank passcode");
					} else {
						setPassword();
					}
				} else if (mChoice.equals(AppUtil.getStringRes(R.string.passcode_remove_password))) {
					removePassword();
				} else if (mChoice.equals(AppUtil.getStringRes(R.string.passcode_unlock))) {
					unlockApp();
				}

			}
		});
	}

	// Sets the button and title text for the requested passcode action
	private void initUI(String choice) {
		if (choice.equals(AppUtil.getStringRes(R.string.passcode_set_password))) {
			mPassCodeButton.setText(AppUtil.getStringRes(R.string.passcode_set_password));
			mPasscodeTextView.setText(AppUtil.getStringRes(R.string.passcode_set_password));

			// Clearing the confirm flag on every entry into set mode makes a new visit start at
			// the first step, even if an earlier visit stopped after it.
			SharedPreferences.Editor editor = passCodeSharedPref.edit();
			editor.putBoolean(AppUtil.getStringRes(R.string.passcode_confirm), false);
			editor.commit();

		} else if (choice.equals(AppUtil.getStringRes(R.string.passcode_remove_password))) {
			mPassCodeButton.setText(AppUtil.getStringRes(R.string.passcode_remove_password));
			mPasscodeTextView.setText(AppUtil.getStringRes(R.string.passcode_title_remove_password));
		} else if (choice.equals(AppUtil.getStringRes(R.string.passcode_unlock))) {
			mPassCodeButton.setText(AppUtil.getStringRes(R.string.passcode_unlock));
			mPasscodeTextView.setText(AppUtil.getStringRes(R.string.passcode_title_unlock));
		}
	}

	private void unlockApp() {
		// With nothing stored the default is empty, so an empty entry matches and unlocks.
		String password = passCodeSharedPref.getString(PASSCODE, "");

		String userEnteredPasscode = mUserPasscodeEntry.getText().toString();
		if (password.equals(userEnteredPasscode)) {
			SharedPreferences.Editor editor = passCodeSharedPref.edit();
			editor.putBoolean(UNLOCKED, true);
			editor.commit();
			finish();
			overridePendingTransition(R.animator.push_bottom_up_in, R.animator.push_bottom_up_out);
		} else {
			AppUtil.showLongToast("Incorrect password");
		}

	}

	private void setPassword() {
		// First step: the title switches to the confirm prompt and the field is cleared, so the
		// same field takes the retype. IS_PASSCODE_LOCK is left as it is until confirmation.
		mPasscodeTextView.setText(AppUtil.getStringRes(R.string.passcode_title_confirm_password));
		String passwordToSet = mUserPasscodeEntry.getText().toString();
		SharedPreferences.Editor editor = passCodeSharedPref.edit();
		editor.putString(PASSCODE, passwordToSet);
		editor.putBoolean(AppUtil.getStringRes(R.string.passcode_confirm), true);
		editor.commit();
		mUserPasscodeEntry.setText("");
	}

	/**
	 * On a match it clears the passcode and the lock and confirm flags, marks the app unlocked and
	 * returns RESULT_OK. On a mismatch nothing is shown and the screen stays open.
	 */
	private void removePassword() {
		String password = passCodeSharedPref.getString(PASSCODE, "");

		EditText myEditText = (EditText) findViewById(R.id.userPasscode);
		String userEnteredPasscode = myEditText.getText().toString();
		if (password.equals(userEnteredPasscode)) {
			SharedPreferences.Editor editor = passCodeSharedPref.edit();
			editor.putBoolean(UNLOCKED, true);
			editor.putString(PASSCODE, "");
			editor.putBoolean(IS_PASSCODE_LOCK, false);
			editor.putBoolean(AppUtil.getStringRes(R.string.passcode_confirm), false);
			editor.commit();
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.animator.push_bottom_up_in, R.animator.push_bottom_up_out);
			AppUtil.showLongToast("Passcode Lock Disabled");
		}
	}

	private void confirmPassword() {
		String password = passCodeSharedPref.getString(PASSCODE, "");
		String userEnteredPasscode = mUserPasscodeEntry.getText().toString();
		// A mismatch leaves the first-step passcode and the raised flag in place, so the user can
		// simply retype. A match turns the lock on.
		if (password.equals(userEnteredPasscode)) {
			SharedPreferences.Editor editor = passCodeSharedPref.edit();
			editor.putString(PASSCODE, userEnteredPasscode);
			editor.putBoolean(IS_PASSCODE_LOCK, true);
			editor.putBoolean(UNLOCKED, true);
			editor.commit();
			AppUtil.showLongToast("Passcode Set");
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.animator.push_bottom_up_in, R.animator.push_bottom_up_out);
		} else {
			AppUtil.showLongToast("Passcodes do not match");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		L.v("back was pressed so user cancelled???");
		// Reports cancellation so the caller can tell a backed-out flow from the RESULT_OK of a
		// completed one.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.animator.push_bottom_up_in, R.animator.push_bottom_up_out);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, including the home button enabled in onCreate, cancels the flow and
		// slides out to the right instead of down.
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

		return super.onOptionsItemSelected(item);
	}
}
