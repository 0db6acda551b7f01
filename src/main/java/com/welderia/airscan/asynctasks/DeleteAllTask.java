/*
 * Deletes every folder, document and media-note record through DBHelper, then removes each media
 * note's file from storage, and dismisses an optional progress dialog when done.
 */
package com.welderia.airscan.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.Folder;

import java.io.File;
import java.util.ArrayList;

public class DeleteAllTask extends AsyncTask<Object, Void, Void> {

    private ProgressDialog mDialog = null;

    @Override
    protected Void doInBackground(Object... params) {

        Context ctx = (Context) params[0];
        // The dialog is taken only when exactly two arguments are passed; params[0] must be a
        // Context.
        if (params.length == 2) {
            mDialog = (ProgressDialog) params[1];
        }

        DBHelper dbHelper = DBHelper.getInstance(ctx);
        // Folders are read before deleteAll so the media paths are still known once the records
        // are gone.
        ArrayList<Folder> folders = dbHelper.getFolders();

        dbHelper.deleteAll();

        for (Folder folder : folders) {
            for (AirScanDocument doc : folder.getDocuments()) {
                for (AirScanMediaNote airscanMediaNote : doc.getMediaNotes()) {
                    File photo = new File(airscanMediaNote.getMediaPath());
                    // The boolean result of delete is ignored, so a file that cannot be removed is
                    // skipped silently.
                    photo.delete();
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
