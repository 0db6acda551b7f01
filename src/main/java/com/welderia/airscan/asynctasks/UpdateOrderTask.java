package com.welderia.airscan.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.welderia.airscan.util.DBHelper;

/*
	params[] (Object...) contents are

	- params[0] -> ID for the table item order is being updated as type long

	- params[1] -> new order number for table item as type int

    - params[2] -> the table to be updated as type String

    - params[3] -> Context, used for knowing which activity this was called from

				   as type Context

*/
public class UpdateOrderTask extends AsyncTask<Object, Void, Void> {

	@Override
	protected Void doInBackground(Object... params) {
		
		long id = (Long) params[0];
		// params[1] must be an Integer, unlike the Long ids. Passing a Long throws
		// ClassCastException.
		int order = (Integer) params[1];

		String table = (String) params[2];
		Context ctx = (Context) params[3];
		
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		
		ContentValues vals = new ContentValues();
		vals.put("order_number", order);

		dbHelper.update(vals, table, id);

		return null;
	}

}
