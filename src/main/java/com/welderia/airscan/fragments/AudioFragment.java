/*
 * Records one audio clip, plays it back, and either deletes it or saves it as an AUDIO media row
 * of the current document. The path and name of the latest recording are kept in shared
 * preferences: onResume reads them to restore an unsaved clip, and saving or clearing blanks them.
 * Buttons move through four states: default (record only), recording (stop only, bar hidden),
 * stopped (play only, bar shown) and playing (stop only). Saving runs SaveImageTask at once when
 * the DocumentManager singleton already has a name; otherwise it asks for a name first, and the
 * task then also inserts a documents row. AirScanAudioManager does the recording and playback and
 * gets the seekbar and both chronometers.
 */
package com.welderia.airscan.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.welderia.airscan.R;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.constants.Constants;
import com.welderia.airscan.util.constants.MediaConstants;
import com.welderia.airscan.util.documentmanager.DocumentManager;
import com.welderia.airscan.util.mediamanager.AirScanAudioManager;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

public class AudioFragment extends Fragment implements View.OnClickListener
{
    String audioFilePath = "";

    /** buttons */
    private ImageButton mRecordButton;
    private ImageButton mStopButton;
    private ImageButton mPlayButton;
    private Button mSaveAudioButton;
    private Button mClearAudioButton;
    /** button holding linear layout */
    private LinearLayout mAudioButtonbarHolder;
    /**
     * Given to AirScanAudioManager with its range fixed at 0 to 100 in initButtons.
     */
    private SeekBar mTimeSelectorSeekBar;
    
    /** airscan chronometers */
    private Chronometer elapsedTimeChrono;
    private Chronometer durationTimeChrono;

    /** media managers and helper classes */
    private AirScanAudioManager airscanAudioManager;
    /**
     * One listener instance is made in onCreateView and attached to each playback.
     */
    private MyMediaPlayerOnCompleteListener myMediaPlayerCallback;
    /**
     * DocumentManager singleton; its name being null is what decides whether saving starts a new
     * document.
     */
    private DocumentManager mDocumentManagerInstance;

    /** Dialogs */
    private AlertDialog _alertSave;
    /**
     * Both dialogs are built once in onCreateView and shown again on each use.
     */
    private AlertDialog _alertClearFile; 

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActivity().getActionBar().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.audio_fragment, container, false);
        // Fetched before any click can reach onClick, which reads its name.
        mDocumentManagerInstance = DocumentManager.getInstance();
        
        initButtons(view);

        // Built here because the dialogs need the activity as context and must exist before save
        // or clear is pressed.
        buildSaveDialog();
        buildClearAudioFileDialog();

        myMediaPlayerCallback = new MyMediaPlayerOnCompleteListener();
        // Created after initButtons because it needs the seekbar and chronometers that method
        // finds.
        airscanAudioManager = new AirScanAudioManager(getActivity(), mTimeSelectorSeekBar, elapsedTimeChrono, durationTimeChrono);
        
        L.d("ON CREATE VIEW IS DONE");
        return view;

    }

    private void initButtons(View view)
    {
        mAudioButtonbarHolder = (LinearLayout) view.findViewById(R.id.audio_buttonbar_holder);

        mClearAudioButton = (Button) view.findViewById(R.id.clear_audio_file);
        mSaveAudioButton = (Button) view.findViewById(R.id.save_audio_file);

        mTimeSelectorSeekBar = (SeekBar) view.findViewById(R.id.audio_time_seekbar);
        mTimeSelectorSeekBar.setMax(100);

        mPlayButton = (ImageButton) view.findViewById(R.id.audio_start_playing);
        mRecordButton = (ImageButton) view.findViewById(R.id.audio_record);
        mStopButton = (ImageButton) view.findViewById(R.id.audio_stop_playing);

        elapsedTimeChrono = (Chronometer) view.findViewById(R.id.chronometer1);
        durationTimeChrono = (Chronometer) view.findViewById(R.id.chronometer2);

        // Play, record and stop go to MyButtonClickListener, while save and clear go to this
        // fragment's onClick.
        mPlayButton.setOnClickListener(new MyButtonClickListener());
        mRecordButton.setOnClickListener(new MyButtonClickListener());
        mStopButton.setOnClickListener(new MyButtonClickListener());
        mClearAudioButton.setOnClickListener(this);
        mSaveAudioButton.setOnClickListener(this);
        
        // Starts in the record-only state; onResume may then move it to stopped if a saved clip
        // exists.
        setDefaultButtonStates();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getActivity().setProgressBarIndeterminateVisibility(false);
        L.d("ON RESUME ");
        // The text "null" is the default meaning the key was never written; a path blanked by save
        // or clear passes this test and is then stopped by the exists() and isEmpty() checks
        // below.
        if (AppUtil.getSharedPrefString(MediaConstants.MEDIA_AUDIO_FILE_PATH, "null") .equals("null"))
        {
            // do nothing, there is no previous audio file stored.
        }
        else
        {
            L.d("string was not null");

            L.d("audio_file_path-> " + AppUtil.getSharedPrefString(MediaConstants.MEDIA_AUDIO_FILE_PATH, ""));
            File tempAudioFile = new File(AppUtil.getSharedPrefString(MediaConstants.MEDIA_AUDIO_FILE_PATH, ""));
            // If the file was deleted outside the app, the UI stays in its record-only state.
            if (tempAudioFile.exists())
            {
                L.d("audio file still exists on the file system");
                String fileAudioPath = AppUtil.getSharedPrefString(MediaConstants.MEDIA_AUDIO_FILE_PATH, "");
                String audioCaptureTitle = AppUtil.getSharedPrefString(MediaConstants.MEDIA_AUDIO_FILE_NAME, "");
                // Both the path and the name must be present before the clip is restored.
                if (!fileAudioPath.isEmpty() && !audioCaptureTitle.isEmpty())
                {
                    L.e("createing the audio stuff");
                    showExistingAudioFileUI(fileAudioPath);
                }
                else
                {
                    L.e("cant create audio stuff...");
                }
            }
        }
    }
    
    /**
     * Sets the buttons enabled states to default, ie. only recording is possible
     */
    private void setDefaultButtonStates()
    {
        mTimeSelectorSeekBar.setEnabled(false);
        mPlayButton.setEnabled(false);
        mRecordButton.setEnabled(true);
        mStopButton.setEnabled(false);
    }
    
    /**
     * Stops playback, shows the button bar and enables the play button.
     */
    private void stopPlayingAudio()
    {
        airscanAudioManager.stopPlaying();
        showButtonBar();
        // Record stays disabled afterward, so once a clip exists it must be cleared or saved
        // before a new one can be recorded.
        stopButtonSelected();
    }
    
    private void showButtonBar()
    {
        mAudioButtonbarHolder.setVisibility(View.VISIBLE);

    }
    
    private void hideButtonBar()
    {
        mAudioButtonbarHolder.setVisibility(View.INVISIBLE);
    }
    
    /**
     * @return true if we were able to start the recording.
     */
    private boolean startRecordingAudioFile()
    {
        boolean bool = true;
        // On failure nothing changes: the buttons keep their state and the stored path and name
        // are left as they were.
        if (airscanAudioManager.startRecording())
        {
            recordButtonSelected();
            // The path and name are stored as soon as recording starts, so onResume, clear and
            // save can find the file even if the screen is left mid-recording.
            AppUtil.putSharedPref(MediaConstants.MEDIA_AUDIO_FILE_PATH, airscanAudioManager.getAudioFile().getPath());
            AppUtil.putSharedPref(MediaConstants.MEDIA_AUDIO_FILE_NAME, airscanAudioManager.getAudioFile().getName());
        } 
        else
        {
            bool = false;
        }
        
        return bool;
    }
    
    private void startPlayingAudioFile(File audioFile)
    {
        // Playback starts first, then the completion listener is set on the player the manager
        // returns, then progress updates begin.
        airscanAudioManager.startPlaying(audioFile.getPath());
        airscanAudioManager.getMediaPlayer().setOnCompletionListener(myMediaPlayerCallback);
        airscanAudioManager.updateProgressBar();
    }
    
    /**
     * Restores the UI for a recording that still exists on the file system.
     */
    private void showExistingAudioFileUI(String filePath)
    {
        L.d("showing existing audio file by setting the audio file inside of audiomanager");
        // Only hands the path to the manager; no playback starts, and the user must press play.
        airscanAudioManager.setAudioFilePath(filePath);
        stopButtonSelected();
        showButtonBar();
    }

    private void recordButtonSelected()
    {
        mPlayButton.setEnabled(false);
        mRecordButton.setEnabled(false);
        mStopButton.setEnabled(true);

        // The save and clear bar stays hidden while recording, so neither can be pressed until
        // stop is pressed.
        hideButtonBar();
    }

    private void stopButtonSelected()
    {
        mPlayButton.setEnabled(true);
        mRecordButton.setEnabled(false);
        mStopButton.setEnabled(false);
    }

    private void playButtonSelected()
    {
        mPlayButton.setEnabled(false);
        mRecordButton.setEnabled(false);
        mStopButton.setEnabled(true);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Stops any recording or playback whenever the fragment leaves the foreground.
        stopAudioManager();
    }
    
    /**
     * Stop the audio manager either playing or recording.
     */
    private void stopAudioManager()
    {
        // The null check covers a pause before onCreateView made the manager; recording and
        // playing are checked separately.
        if (airscanAudioManager != null && airscanAudioManager.isRecording())
        {
            L.d("stop recording...");
            airscanAudioManager.stopRecording();
        }
        if (airscanAudioManager != null && airscanAudioManager.isPlaying())
        {
            L.d("stop playing...");
            airscanAudioManager.stopPlaying();
        }
    }
    
    /**
     * Asks for confirmation before deleting the recording.
     */
    private void clearAudioFile()
    {
        L.v("make call to clear the recently recorded audio from the system");
        // The file is only deleted from the dialog's Yes handler.
        _alertClearFile.show();
    }
    
    /**
     * Returns to the documents screen in the main activity.
     */
    private void sendToDocuments()
    {
        L.v("setting frag position to documents");
        Intent in = new Intent(getActivity(), MainActivity.class);
        in.putExtra(Constants.FRAG_POSITION, AppUtil.getStringRes(R.string.option_documents));
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity by finishing the activities
        // above it instead of stacking a new one.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SharedPreferences sharedPref = getActivity().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
        // commit writes the flag synchronously, so it is on disk before MainActivity starts.
        editor.commit();
        startActivity(in);
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.clear_audio_file:
            clearAudioFile();
            break;
        case R.id.save_audio_file:
            L.d("is the documentManagerNameInstance null??" + (mDocumentManagerInstance.getName() == null));
            // No name means no current document: the user names one and the task inserts it;
            // otherwise the clip is added to the named document.
            if (mDocumentManagerInstance.getName() == null)
            {
                L.v("going to show the alert dialog");
                _alertSave.show();
                // Forces the keyboard open so the name field can be typed into at once.
                _alertSave.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else
            {
                L.v("going to run the save image task straight up");
                SaveImageTask task = new SaveImageTask(false);
                task.execute();
            }
            break;
        
        }
    }
    
    private void buildSaveDialog()
    {
        final EditText input = new EditText(getActivity());
        AlertDialog.Builder save = new AlertDialog.Builder(getActivity());
        save.setTitle("Please name your Audio Recording: ").setView(input)
                .setPositiveButton("Done", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Ends any recording or playback before the task reads the file.
                        stopAudioManager();
                        L.d("File name to be " + input.getText().toString().trim());

                        DocumentManager _documentManager = DocumentManager.getInstance();
                        // The name is stored as typed, without the trim used in the log line
                        // above.
                        _documentManager.setName(input.getText().toString());

                        // true makes the task insert a documents row for this name before the
                        // media row.
                        SaveImageTask task = new SaveImageTask(true);

                        task.execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        _alertSave.dismiss();
                        // The same EditText is reused by every showing of the dialog, so it is
                        // emptied on cancel.
                        input.setText("");
                    }
                });
        _alertSave = save.create();
    }
    
    /**
     * Using appUtil to build a dialog builder, then using alert dialog to display the messaging
     */
    private void buildClearAudioFileDialog()
    {
        AlertDialog.Builder confirmDeleteBuilder = AppUtil.getDialogBuilder(getActivity(), "Delete Audio File?", "Are you sure you want to delete your recording?", false);

        confirmDeleteBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                _alertClearFile.dismiss();
            }
        });
        confirmDeleteBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Stops the recorder or player before its file is deleted.
                stopAudioManager();
                clearAudioDetailsAndPreview();
            }
        });
        
        _alertClearFile = confirmDeleteBuilder.create();
    }
    
    /**
     * Resets the buttons, removes the recorded file from the file system and clears the prefs of the path and name of media file.
     */
    private void clearAudioDetailsAndPreview()
    {
        L.d("inside the clear audio details and repview");
        
        // The UI is reset first, whatever the outcome of the deletion below.
        setDefaultButtonStates();
        hideButtonBar();
        
        String filePathToBeRemoved = AppUtil.getSharedPrefString(MediaConstants.MEDIA_AUDIO_FILE_PATH, "");
        
        // An empty path means no recording since the last save or clear.
        if (filePathToBeRemoved.isEmpty())
        {
            AppUtil.showShortToast("Error finding audio file to remove");
            L.e("error finding audio path to be removed: " + filePathToBeRemoved);
        }
        else
        {
            L.v("calling remove file from directory...");
            if (airscanAudioManager.removeAudioFileFromDirectory(filePathToBeRemoved))
            {
                L.v("delete was successful->" + filePathToBeRemoved);
                AppUtil.showShortToast("Removed File");
                // The chronometer is reset only when the file was actually removed.
                airscanAudioManager.resetChronometer();
            }
            else
            {
                L.v("delete was not able to complete");
                AppUtil.showShortToast("Unable to remove file!");
            }
        }
        
        L.v("clear the prefs so we dont have an incorrect reference to a path");
        // Blanked on every path so onResume does not restore a clip that was just cleared.
        AppUtil.putSharedPref(MediaConstants.MEDIA_AUDIO_FILE_PATH, "");
        AppUtil.putSharedPref(MediaConstants.MEDIA_AUDIO_FILE_NAME, "");
    }
    
    /**
     * MediaPlayer onCompletionListener. Stops playback when the MediaPlayer reaches the end of the file
     */
    public class MyMediaPlayerOnCompleteListener implements MediaPlayer.OnCompletionListener
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            L.e("completed listening!");
            // Stops this player directly, then stopPlayingAudio also stops the manager and
            // restores the bar and the play button.
            mp.stop();
            stopPlayingAudio();
        }
    }
    
    /**
     * click listener for the play, record and stop buttons
     */
    public class MyButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.audio_start_playing:
                    // The buttons switch to the playing state before the null check, so with no
                    // file the stop button is the only one enabled.
                    playButtonSelected();
                    File audioFile = airscanAudioManager.getAudioFile();
                    if (audioFile == null)
                    {
                        L.e("nothing to play. for some reason the file is null");
                    }
                    else
                    {
                        startPlayingAudioFile(audioFile);
                    }
                    break;
                case R.id.audio_record:
                    
                    if (!startRecordingAudioFile())
                    {
                        AppUtil.showLongToast("Unable to start recording. Your device may be low on storage!");
                    }
                    break;
                case R.id.audio_stop_playing:
                    // Stop moves to the stopped state first; the bar is shown only after a
                    // recording, so the new clip can be saved or cleared.
                    stopButtonSelected();
                    if (airscanAudioManager.isRecording())
                    {
                        airscanAudioManager.stopRecording();
                        showButtonBar();                
                    }
                    else if (airscanAudioManager.isPlaying())
                    {
                        airscanAudioManager.stopPlaying();
                    }
                    else
                    {
                        L.e("something else is wrong because audiomanager is neither recording or playing");
                    }
                    break;
            }
        }

    }
    
    /**
     * Background task that stores the recorded audio file as media of the current document in the database
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * true when the user was just asked for a name and a documents row must be created.
         */
        private boolean askForDocumentName;

        public SaveImageTask(boolean shouldAskForDocumentName)
        {
            askForDocumentName = shouldAskForDocumentName;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {

            L.d("Up in the doINBackground....");
            // The path comes from shared preferences rather than the manager, the same source
            // onResume and clear use.
            String audioFileLocation = AppUtil.getSharedPrefString(MediaConstants.MEDIA_AUDIO_FILE_PATH, "");
            File audioFile = new File(audioFileLocation);

            L.d("audio file path-> " + audioFileLocation);
            Boolean bool;
            /** check that the file exists on the system first */
            if (!audioFile.exists())
            {
                L.v("returning false becuase the audio file doesnt exist");
                bool = false;
            }
            else
            {
                L.v("audio file exists");
               boolean successfullyMovedFileToPrivateDirectory = true;

                DBHelper dbHelper = DBHelper.getInstance(getActivity());
                mDocumentManagerInstance = DocumentManager.getInstance();
                // One timestamp, formatted with the default locale's date-time style, is used for
                // both the document row and the media row.
                String mydate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
                

                if (askForDocumentName)
                {
                    String docName = mDocumentManagerInstance.getName();
                    L.v("IN THE IF PART OF SAVE IMAGE TASK..." + "Saving document:" + docName + "!");
                                ContentValues vals = new ContentValues();
                                vals.put("name", docName);
                                vals.put("date_created", mydate);
                                // The new row id becomes the current document's id, so the media
                                // row below is linked to it.
                                long docID = dbHelper.insert(vals, "documents");
                                mDocumentManagerInstance.setId(docID);
                                mDocumentManagerInstance.setDateCreated(mydate);
                }

                        L.v("IN THE TRY of the save image task...");
                        ContentValues values = new ContentValues();
                        values.put("thumb_path", "");
                        values.put("media_type", "AUDIO");
                        values.put("date_created", mydate);
                        values.put("path", audioFileLocation);
                        values.put("document_id", mDocumentManagerInstance.getId());
                        // The new clip goes after the existing media: with 3 items the order
                        // number is 4, and addImage receives the same count plus one.
                        values.put("order_number", mDocumentManagerInstance.getImageCount() + 1);
                        long imageID = dbHelper.insert(values, "media");
                        mDocumentManagerInstance.addImage(imageID, audioFileLocation, "", mDocumentManagerInstance.getId(),
                                "AUDIO", mDocumentManagerInstance.getImageCount() + 1, mydate, true);
                        values.clear();
                    
                
                // The flag is set to true above and not changed, so an existing file always yields
                // true here.
                bool = successfullyMovedFileToPrivateDirectory;
            }
            return bool;
        }

        @Override
        protected void onPostExecute(Boolean param)
        {
            // On failure the stored path and name are kept, so the recording can still be restored
            // and saved later.
            if (!param)
            {
                AppUtil.showLongToast("There was an issue saving the Audio File. Check that you have enough storage space on your device.");
            }
            else
            {
                sendToDocuments();
                // Blanked after the save so onResume does not offer the clip again.
                AppUtil.putSharedPref(MediaConstants.MEDIA_AUDIO_FILE_PATH, "");
                AppUtil.putSharedPref(MediaConstants.MEDIA_AUDIO_FILE_NAME, "");
            }
        }
    }



}
