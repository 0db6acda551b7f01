package com.welderia.airscan.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.welderia.airscan.util.DBHelper;

/*
	params[] (Object...) contents are

	- params[0] -> ID for the table item being renamed as type long

	- params[1] -> new name of folder or document as type String

    - params[2] -> the table to be updated as type String

    - params[3] -> Context, used for knowing which activity this was called from

				   as type Context

*/
public class RenameTask extends AsyncTask<Object, Void, Void> {

	@Override
	protected Void doInBackground(Object... params) {
		
		// params[0] must be a non-null Long. The cast unboxes it, so null throws
		// NullPointerException.
		long id = (Long) params[0];
		String name = (String) params[1];
		String table = (String) params[2];
		Context ctx = (Context) params[3];
		
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		
		ContentValues vals = new ContentValues();
		// Only the "name" column is written, so the table must have one.
		vals.put("name", name);

			dbHelper.update(vals, table, id);

		return null;
	}

}
