package com.welderia.airscan.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.DBHelper;

/*
	params[] (Object...) contents are

	- params[0] -> ID for the table item whose PDF password is updated as type long

	- params[1] -> new PDF password as type String

    - params[2] -> the table to be updated as type String

    - params[3] -> Context, used for knowing which activity this was called from
				   as type Context

*/
public class UpdatePdfPasswordTask extends AsyncTask<Object, Void, Void> {

	/**
	 * The Context is kept from doInBackground so that onPostExecute, on the UI thread, can show
	 * the toast.
	 */
	private Context ctx = null;

	@Override
	protected Void doInBackground(Object... params) {
		
		long id = (Long) params[0];
		String password = (String) params[1];

		String table = (String) params[2];
		ctx = (Context) params[3];
		
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		
		ContentValues vals = new ContentValues();
		vals.put("pdf_password", password);
		
		dbHelper.update(vals, table, id);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// The toast is shown after update returns, whatever the update did.
		AppUtil.showToastFromBackground(ctx, "Password has been updated", Toast.LENGTH_LONG);
	}
}
