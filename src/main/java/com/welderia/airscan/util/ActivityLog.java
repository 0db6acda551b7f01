/*
 * Reports one user action to a remote logging endpoint as a URL-encoded form POST. An instance
 * holds one Action, set through the constructor or setAction. log() captures that value and hands
 * it to a new background thread, so a later setAction does not change a request already started.
 * The thread builds the form, sends it with fixed timeouts and logs the response body if one
 * arrives; it prints failures rather than passing them back to the caller.
 */
package com.welderia.airscan.util;

import android.net.http.AndroidHttpClient;

import com.welderia.airscan.util.constants.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ActivityLog {
	
	/**
	 * Actions that can be reported; the constant's name, taken from toString(), is the
	 * activity_type value sent.
	 */
	public enum Action {
		SHARE_TO_GDRIVE,
		TURN_OFF_VOICE,
		EDIT_PAGE,
		CREATE_FOLDER,
		SELECT_A4,
		CROP,
		SHARE_TO_CAMERAROLL,
		SHARE_TO_DROPBOX,
		SAVE_AS_COLOR,
		ROTATE,
		DELETE_PAGE,
		EDIT_FOLDER,
		SHARE_TO_SKYDRIVE,
		SHARE_TO_EMAIL,
		ADD_PAGE_FROM_INSIDE,
		RESCAN,
		TURN_ON_VOICE,
		SELECT_US_LEGAL,
		SHARE_TO_BOX,
		CHOOSE_JPEG,
		SAVE_AS_GREYSCALE,
		SELECT_US_LETTER,
		SHARE_TO_FB,
		SELECT_QUALITY_GREAT,
		SELECT_QUALITY_ORIGINAL,
		DRAG_FILE_TO_FOLDER,
		SAVE_AS_BW,
		CHOOSE_PDF,
		SHARE_TO_TWITTER,
		ADJUST_DARKNESS,
		CANCELCROP,
		SELECT_FREEFORM,
		SCAN,
		SELECT_QUALITY_POOR,
		ADD_PAGE_FRONT,
		SHARE_TO_PDF,
		SELECT_QUALITY_GOOD,
		SAVE_AS_ORIGINAL,
		SELECT_RECEIPT,
		ERROR_WITH_TEMP_FILES,
		DEVICE_NAME,
		SHARE_TO_DYNAMIC_SERVICE
		
	}
	
	/**
	 * Action sent by the next log() call; it stays null after the no-argument constructor, so
	 * setAction must run before log().
	 */
	private Action _toLog;
	
	public ActivityLog() {
		
	}
	
	public ActivityLog(Action act) {
		_toLog = act;
	}
	
	public void setAction(Action act) {
		_toLog = act;
	}
	
	/**
	 * Returns at once and starts a new thread on every call, which sends the action set when
	 * log() was called.
	 */
	public void log() {
		// Copied into a final local so the Runnable sends the action current at this call, not
		// whatever _toLog holds when the thread runs.
		final Action toLog = _toLog;
		Thread t = new Thread (new Runnable() {
			@Override
			public void run() {
		        AndroidHttpClient client = AndroidHttpClient.newInstance("User Agent");
		        final HttpParams httpParams = client.getParams();
		        // 3000 ms to connect and 5000 ms of read inactivity, so a stalled server ends the
		        // attempt instead of holding the thread indefinitely.
		        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		        HttpConnectionParams.setSoTimeout(httpParams, 5000);
		        HttpPost post = new HttpPost(Constants.AIRSCAN_LOG);
	    		HttpResponse response = null;
	    		
	    		// Two form fields: a fixed phone_type and the enum name, e.g.
	    		// phone_type=ANDROID&activity_type=CROP.
	    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	    		nameValuePairs.add(new BasicNameValuePair("phone_type", "ANDROID"));
	    		nameValuePairs.add(new BasicNameValuePair("activity_type", toLog.toString()));
	    		
	    		try {
	    			post.setHeader("api_key", Constants.API_KEY);
	    			post.setHeader("api_sig", Constants.API_SIG);
	    			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    			// If execute throws one of the caught exceptions, response stays null and the
	    			// body read below is skipped.
	    			response = client.execute(post);
	    		} catch (ClientProtocolException e) {
	    			e.printStackTrace();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    		
	    		// Print out the response message
	    		String result = null;
	    		if (response != null) {
	    			try {
		    			HttpEntity entity = response.getEntity();
		    			result = EntityUtils.toString(entity);
		    			L.i("Response: " + result);
	    			} catch (ParseException e) {
	    				e.printStackTrace();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		// Reached after either caught exception as well as on success, releasing the
	    		// client created for this thread.
	    		client.close();
			}
		});
		t.start();
	}

}
