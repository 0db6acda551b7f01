/*
 * Runs a looping speech recognizer in the background that listens for a spoken scan command and,
 * on a match, broadcasts CameraFragment's scan action. Control goes through an internal Messenger
 * and Handler: onStartCommand, the timer and the error callback post start or cancel messages, and
 * the handler starts listening, muting the beep streams, or cancels. SpeechRecognitionListener
 * reacts to recognizer events and unmutes the streams once ready. A 5-second no-speech timer,
 * started when the recognizer is ready and cancelled when speech begins, forces a cancel and
 * restart. mIsListening and mIsCountDownOn are shared by the handler, listener and onDestroy to
 * keep starts from overlapping and to restore muted streams.
 */
package com.welderia.airscan.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.welderia.airscan.R;
import com.welderia.airscan.camera.CameraFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class VoiceRecogService extends Service {
	
	protected AudioManager mAudioManager;
    protected SpeechRecognizer mSpeechRecognizer;
    protected Intent mSpeechRecognizerIntent;
    /**
     * The messenger's handler runs on the thread that created the service, so every start and
     * cancel posted through it is handled in order on that thread.
     */
    protected final Messenger mServerMessenger = new Messenger(new IncomingHandler(this));
 
    protected boolean mIsListening;
    /**
     * Volatile because the flag is read and cleared from recognizer callbacks, the timer and
     * onDestroy.
     */
    protected volatile boolean mIsCountDownOn;
 
    static final int MSG_RECOGNIZER_START_LISTENING = 1;
    static final int MSG_RECOGNIZER_CANCEL = 2;
    
    /**
     * Keys are recognized phrases and values the returned command; each key maps to itself, and
     * only an exact, case-sensitive match counts.
     */
    Hashtable<String, String> voiceMatches = new Hashtable<String, String>();
    
    // restarts the recognizer when no speech is heard in time
    protected CountDownTimer mNoSpeechCountDown = new CountDownTimer(5000, 5000) {
 
        @Override
        public void onTick(long millisUntilFinished) {
 
        }
 
        @Override
        public void onFinish() {
            mIsCountDownOn = false;
            // Cancel comes first and sets mIsListening to false; only then does the following
            // start message pass the handler's guard and really restart listening.
            Message message = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
            try {
                mServerMessenger.send(message);
                message = Message.obtain(null, MSG_RECOGNIZER_START_LISTENING);
                mServerMessenger.send(message);
            } catch (RemoteException e) {

                L.e(e);
            }
        }
    };
    
    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        mSpeechRecognizer.setRecognitionListener(new SpeechRecognitionListener());
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                "en-US");
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
        		this.getPackageName());
        // Up to three candidates are returned, and getCommand checks each of them against
        // voiceMatches.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        
        voiceMatches.put("scan", "scan");
        voiceMatches.put("skan", "skan");
    }
 
    protected static class IncomingHandler extends Handler {
        /**
         * The service is held through a WeakReference, so queued messages do not keep it reachable
         * by themselves.
         */
        private WeakReference<VoiceRecogService> mtarget;
 
        IncomingHandler(VoiceRecogService target) {
            mtarget = new WeakReference<VoiceRecogService>(target);
        }
 
 
        @Override
        public void handleMessage(Message msg) {
        	VoiceRecogService target = mtarget.get();
 
            switch (msg.what) {
            case MSG_RECOGNIZER_START_LISTENING:
            	
            	// Muting applies only on JELLY_BEAN and later, and only when listening starts here.
            	// onReadyForSpeech unmutes under the same condition, so the two checks must stay
            	// paired or the streams stay muted.
            	if (!target.mIsListening && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // turn off beep sound
                	target.mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                	target.mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                	target.mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                }
            	
                // The guard stops a second startListening while a session is active; a cancel or
                // an error must clear mIsListening first.
                if (!target.mIsListening)
                {
                    target.mSpeechRecognizer.startListening(target.mSpeechRecognizerIntent);
                    target.mIsListening = true;
                }
                break;
 
            case MSG_RECOGNIZER_CANCEL:
            	// Cancelling does not touch the muted streams or the timer; callers pair it with a
            	// start message.
            	target.mSpeechRecognizer.cancel();
            	target.mIsListening = false;
                break;
            }
        }
    }
 
    protected class SpeechRecognitionListener implements RecognitionListener {
 
        @Override
        public void onBeginningOfSpeech()
        {
            // Once speech begins, the no-speech timer is stopped, so a long utterance is not cut
            // off by the 5-second restart.
            if (mIsCountDownOn)
            {
                mIsCountDownOn = false;
                mNoSpeechCountDown.cancel();
            }
        }
 
        @Override
        public void onBufferReceived(byte[] buffer)
        {
 
        }
 
        @Override
        public void onEndOfSpeech()
        {
        }
 
        @Override
        public void onError(int error)
        {
            if (mIsCountDownOn)
            {
                mIsCountDownOn = false;
                mNoSpeechCountDown.cancel();
            }
            // Clearing the flag before posting the start lets the handler start again, and on
            // JELLY_BEAN and later it mutes again. Every error, including no match or speech
            // timeout, leads to a new session; the switch below only logs.
            mIsListening = false;
            Message message = Message.obtain(null, MSG_RECOGNIZER_START_LISTENING);
            try {
                mServerMessenger.send(message);
            } catch (RemoteException e) {
                L.w(e.getLocalizedMessage());
                L.e(e);
            }
            switch(error){
            case SpeechRecognizer.ERROR_AUDIO:
            	L.e("audio recording error");
            	break;
            case SpeechRecognizer.ERROR_CLIENT:
            	L.e("other client side errors");
            	break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
            	L.e("insufficient permissions");
            	break;
            case SpeechRecognizer.ERROR_NETWORK:
            	L.e("network related errors");
            	break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            	L.e("network operation timed out");
            	break;
            case SpeechRecognizer.ERROR_NO_MATCH:
            	L.e("no recognition matched result");
            	break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
            	L.e("recognizer is busy");
            	break;
            case SpeechRecognizer.ERROR_SERVER:
            	L.e("server sent out error");
            	break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            	L.e("No speech input");
            	break;
            }
            
            L.w("error = " + error);//$NON-NLS-1$
        }
 
        @Override
        public void onEvent(int eventType, Bundle params)
        {
 
        }
 
        @Override
        public void onPartialResults(Bundle partialResults)
        {
 
        }
 
        @Override
        public void onReadyForSpeech(Bundle params)
        {
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
        	{
                  // The timer starts only on JELLY_BEAN and later, so on older versions no
                  // no-speech restart happens.
                  mIsCountDownOn = true;
                  mNoSpeechCountDown.start();
                  
                  // turn on sound
                  mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
              	  mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
              	  mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        	}
        }
 
        @Override
        public void onResults(Bundle results)
        {
            ArrayList<String> matches = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
 
            // For an unmatched result, mIsListening is still true from the start. The posted
            // message (what = 1 is MSG_RECOGNIZER_START_LISTENING) therefore passes no guard, and
            // the direct startListening call below is what restarts recognition.
            String cmd = getCommand(matches);
            if (cmd == null) {
            	Toast.makeText(getBaseContext(), R.string.try_again,
					   Toast.LENGTH_LONG).show();
            	
            	// keep listening
            	Message msg = new Message();
    			msg.what = 1;
    			try {
    	            mServerMessenger.send(msg);
    	        }
    	        catch(RemoteException e) {L.e(e); e.printStackTrace();} 
            	
            	mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
            }
            else {
            	// Any match sends the same "SCAN" action, and the matched command is not included.
            	// Listening is not restarted after a match; the session is over, so the next start
            	// listens again.
            	mIsListening = false;
            	// The broadcast carries only the action, so receivers cannot tell which phrase
            	// matched.
            	Intent tmpIntent = new Intent();
                tmpIntent.setAction(CameraFragment.CustomEventReceiver.ACTION_SCAN);
                sendBroadcast(tmpIntent);
            }
 
        }
 
        @Override
        public void onRmsChanged(float rmsdB)
        {
        	 
        }
 
    }
    
    @Override
    public IBinder onBind(Intent arg0)
    {
        // Binding is not supported; the service is driven by start commands, and its messenger is
        // used only internally.
        return null;
    }
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
 
        try {
        	Message msg = new Message();
			msg.what = 1;
            mServerMessenger.send(msg);
        } catch (RemoteException e) {
            L.e(e);
        }
        // START_NOT_STICKY means Android does not recreate the service after killing it; a new
        // start command is needed.
        return Service.START_NOT_STICKY;
    }
 
    @Override
    public void onDestroy()
    {
        super.onDestroy();
 
        // If the timer is running, onReadyForSpeech has already unmuted the streams, so only the
        // timer needs cancelling.
        if (mIsCountDownOn) {
        	L.v("mNoSpeechCountDown.cancel()");
            mNoSpeechCountDown.cancel();
        }
        else if (mIsListening && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Destroyed before onReadyForSpeech: the streams muted for the start are turned on again.
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        }
        else {
        	L.i("mIsCountDownOn false");
        }
        
        L.w("mSpeechRecognizer is null = " + (mSpeechRecognizer == null));

        // destroy is wrapped because it can throw IllegalArgumentException, which is printed
        // rather than propagated.
        if (mSpeechRecognizer != null) {
        	try {
            	L.w("mSpeechRecognizer.destroy()");
            	mSpeechRecognizer.destroy();
            }
            catch (IllegalArgumentException e) {e.printStackTrace();}
        }
        else {L.w("mSpeechRecognizer == null");}

 
        L.d("end of destroy");
    }
    
    /**
     * Returns the value for the first candidate, in recognizer order, that is a key of
     * voiceMatches, or null when none matches or the list is null.
     */
    private String getCommand(ArrayList<String> matches) {
    	if (matches != null) {
    		for (String match : matches) {
    			String command = voiceMatches.get(match); // will match one of the best 3 commands the user said
			    if (command != null) {
			    	return command;
			    }
    	    }
    	}

		L.w("returning null for getCommand()");
    	return null;
    }
}
