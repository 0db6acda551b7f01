package com.welderia.airscan.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.Folder;

import java.io.File;

/*
	params[] (Object...) contents are

	FOLDER

		- params[0] -> ID for the Folder to be deleted as type long

		- params[1] -> String for the table name as type String

		- params[2] -> Context, used for knowing which activity this was called from
					  as type Context



	DOCUMENT

		- params[0] -> ID for the Document to be deleted as type long

		- params[1] -> String for the table name as type String

		- params[2] -> Context, used for knowing which activity this was called from

					  as type Context


	MEDIA

		- params[0] -> ID for the Media to be deleted as type long

		- params[1] -> String for the table name as type String

		- params[2] -> Context, used for knowing which activity this was called from

					  as type Context


*/
public class DeleteTask extends AsyncTask<Object, Void, Void> {

	/**
	 * Any table other than "folders" or "documents" treats the id as a media note id and looks it
	 * up with getImage.
	 */
	@Override
	protected Void doInBackground(Object... params) {
		
		long id = (Long) params[0];
		String table = (String) params[1];
		Context ctx = (Context) params[2];
		
		DBHelper dbHelper = DBHelper.getInstance(ctx);

		if(table.equals("folders")) {

			// Files are removed before the row is deleted, because their paths come from the rows.
			// delete() results are ignored, so a missing file raises no error.
			Folder folder = dbHelper.getFolder(id);

			for(AirScanDocument doc : folder.getDocuments()) {

				for(AirScanMediaNote airscanmediaNote : doc.getMediaNotes()) {

					File photo = new File(airscanmediaNote.getMediaPath());

					photo.delete();
				}
			}
		} else if(table.equals("documents")) {

			AirScanDocument doc = dbHelper.getDocument(id);

			for(AirScanMediaNote airscanMediaNote : doc.getMediaNotes()) {

				File photo = new File(airscanMediaNote.getMediaPath());
				
				photo.delete();
			}
		} else {

			AirScanMediaNote airscanMediaNote = dbHelper.getImage(id);

			File photo = new File(airscanMediaNote.getMediaPath());

			photo.delete();
		}

		// The row is deleted even if some files could not be removed.
		dbHelper.delete(table, id);

		return null;
	}

}
