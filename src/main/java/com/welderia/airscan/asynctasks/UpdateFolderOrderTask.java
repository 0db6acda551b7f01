package com.welderia.airscan.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.L;

/*
	params[] (Object...) contents are

	- params[0] -> ID for the table's desired swap item as type long

    - params[1] -> item order for the desired swap item as type Long

    - params[2] -> the table the swap is being made in as type String

    - params[3] -> Context, used for knowing which activity this was called from
				   as type Context

    - params[4] -> ID for the table's chosen swap item as type long

    - params[5] -> item order for the chosen swap item as type Long

*/
public class UpdateFolderOrderTask extends AsyncTask<Object, Void, Void> {

	/**
	 * Sends both items and their order numbers to swapPositions. For example, desired id 3 with
	 * order 1 and chosen id 8 with order 4. Each ContentValues holds the order passed next to its
	 * id, and the exchange is left to swapPositions.
	 */
	@Override
	protected Void doInBackground(Object... params) {

		long desiredPositionsId = (Long) params[0];
		// A boxed Long is used here, so a null order is stored as null rather than throwing.
		Long desiredPositionsOrder = (Long) params[1];

		String table = (String) params[2];
		Context ctx = (Context) params[3];

        long chosenPositionsId = (Long) params[4];
        Long chosenPositionsOrder = (Long) params[5];

        L.w("\ndesiredPositionsId:" +
             desiredPositionsId +
                " desiredPositionsOrder:" +
                desiredPositionsOrder +
                "\nchosenPositionsId:" + chosenPositionsId +
                " chosenPositionsOrder:" + chosenPositionsOrder);
		
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		
		ContentValues vals = new ContentValues();
		vals.put("order_number", desiredPositionsOrder);

        ContentValues valsNew = new ContentValues();
        valsNew.put("order_number", chosenPositionsOrder);
		
		dbHelper.swapPositions(desiredPositionsId, vals, table, chosenPositionsId, valsNew);

		return null;
	}

}
