/*
 * Keeps the print account's user name and token under one key each, in the private
 * SharedPreferences file "cloudprint_auth". Each getter returns null until its setter has written
 * a value.
 */
package com.welderia.airscan.cloudprint;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Google account chosen for printing and its current token.
 */
public class AuthPreferences {

	private static final String KEY_USER = "user";
	private static final String KEY_TOKEN = "token";

	private final SharedPreferences preferences;

	public AuthPreferences(Context context) {
		preferences = context.getSharedPreferences("cloudprint_auth", Context.MODE_PRIVATE);
	}

	public String getUser() {
		return preferences.getString(KEY_USER, null);
	}

	public void setUser(String user) {
		// commit writes synchronously, so the value is stored by the time the setter returns.
		preferences.edit().putString(KEY_USER, user).commit();
	}

	public String getToken() {
		return preferences.getString(KEY_TOKEN, null);
	}

	public void setToken(String token) {
		preferences.edit().putString(KEY_TOKEN, token).commit();
	}
}
