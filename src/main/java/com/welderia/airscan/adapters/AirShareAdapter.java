/*
 * Binds a list of either folders or documents to selectable rows for choosing what to share. Each
 * row's checkbox adds or removes its item in a shared AirShareObject singleton. When a row is
 * bound it takes its checked state from that singleton, so selections survive view recycling.
 * Folder rows also respond to a click on the row or its arrow: the folder goes to the
 * AirShareInterface callback, and the progress callback is asked to show a progress bar.
 */
package com.welderia.airscan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.airshare.AirShareObject;
import com.welderia.airscan.interfaces.AirShareInterface;
import com.welderia.airscan.interfaces.HandleProgressBarInterface;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.Folder;

import java.util.ArrayList;

public class AirShareAdapter extends ArrayAdapter<Object> implements View.OnClickListener {

	private Folder mParentFolder;
	/**
	 * This is the original list, and getView indexes it by position. The row count comes from the
	 * array copy given to the superclass, so the two must keep the same size and order.
	 */
	private ArrayList<?> mObjects;
	// Type of object incoming: folder or document
	private String mObjectType;
	/**
	 * Set once from the type string. Only the exact value "FOLDER" selects folder rows; any other
	 * value is treated as documents.
	 */
	private boolean isTypeFolder = false;
	private Context mContext;
	private AirShareInterface mCallback;
	private HandleProgressBarInterface mProgressBarCallback;

	private AirShareObject airShareObject;

	/**
	 * Leaves mParentFolder null, and addDocumentToShared passes that null on when this adapter
	 * lists documents.
	 */
	public AirShareAdapter(Context context, int resource, ArrayList<?> objects, AirShareInterface airshareCallback,
			HandleProgressBarInterface progressCallback, String incomingObjectType) {
		// Pass context, textViewResourceId, and an array
		super(context, resource, objects.toArray());
		mObjects = objects;
		mObjectType = incomingObjectType;
		mContext = context;
		mCallback = airshareCallback;
		mProgressBarCallback = progressCallback;
		if (mObjectType.equals("FOLDER")) {
			isTypeFolder = true;
		} else {
			isTypeFolder = false;
		}
		airShareObject = AirShareObject.getInstance();
	}

	public AirShareAdapter(Context context, int resource, ArrayList<?> objects, AirShareInterface airshareCallback,
			HandleProgressBarInterface progressCallback, String incomingObjectType, Folder incomingFolderParent) {
		// Pass context, textViewResourceId, and an array
		super(context, resource, objects.toArray());
		mObjects = objects;
		mObjectType = incomingObjectType;
		mContext = context;
		mCallback = airshareCallback;
		mProgressBarCallback = progressCallback;
		if (mObjectType.equals("FOLDER")) {
			isTypeFolder = true;
		} else {
			isTypeFolder = false;
		}
		// Parent folder recorded with each document added to the shared map.
		mParentFolder = incomingFolderParent;
		airShareObject = AirShareObject.getInstance();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A new row is inflated only when no recycled view is supplied, and its holder is cached
		// in the view's tag so later binds skip the lookups.
		if (rowView == null) {
			// Get a new instance of the row layout view
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			rowView = inflater.inflate(R.layout.airshare_item_test, null);
			// Hold the view objects in an object,
			// so they don't need to be re-fetched
			rowView.setBackgroundDrawable(AppUtil.getDrawableRes(R.drawable.airshare_listview));
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.airshare_checkbox);
			viewHolder.moreArrow = (ImageView) rowView.findViewById(R.id.airshare_more);
			viewHolder.folderName = (TextView) rowView.findViewById(R.id.airshare_folder_name);

			rowView.setTag(viewHolder);
		}

		// Transfer the data from the object to the view for faster display
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// The text color and checkbox drawable are reapplied on every bind, whether the row is new
		// or recycled.
		holder.folderName.setTextColor(AppUtil.getColorRes(R.color.Black));
		holder.checkBox.setButtonDrawable(AppUtil.getDrawableRes(R.drawable.airshare_checkbox));
		if (isTypeFolder) {
			Folder folder = (Folder) mObjects.get(position);
			holder.moreArrow.setTag(folder);
			holder.moreArrow.setOnClickListener(this);
			holder.folderName.setText(folder.getName());

			// A string resource id serves as a marker view id, which onClick switches on to
			// recognise folder rows. The item itself is carried in the R.id.any tag and in the
			// checkbox tag.
			rowView.setId(R.string.key_folder_type);
			rowView.setTag(R.id.any, folder);
			holder.checkBox.setTag(R.id.airshare_checkbox, folder);
			// The checked state comes from the singleton rather than from the recycled view, so a
			// reused row shows its own item's selection.
			holder.checkBox.setChecked(airShareObject.hasFolderBeenSelectedBefore(folder));
			rowView.setOnClickListener(this);

		} else if (!isTypeFolder) {
			// Document rows hide the arrow and get no row click listener, so only their checkbox
			// reacts.
			holder.moreArrow.setVisibility(View.GONE);
			AirScanDocument document = (AirScanDocument) mObjects.get(position);
			holder.folderName.setText(document.getDocumentName());

			rowView.setId(R.string.key_document_type);
			rowView.setTag(R.id.any, document);
			holder.checkBox.setTag(R.id.airshare_checkbox, document);
			holder.checkBox.setChecked(airShareObject.hasDocumentBeenSelectedBefore(document));

		}

		// A fresh listener is attached on each bind. It reads the item from the checkbox tag, so
		// it acts on whatever item the row currently shows.
		holder.checkBox.setOnClickListener(new AirShareCheckClickListener());

		return rowView;
	}

	private void printListOfFolders() {

		airShareObject.printOutMapping();
		
	}

	private void printListOfDocuments() {
		airShareObject.printOutMapping();
	}

	/**
	 * Each of these four helpers logs the shared mapping before and after changing it.
	 */
	private void addFolderToShared(Folder folderToAdd, boolean isChecked) {
		L.d("adding folder to shared");
		printListOfFolders();
		airShareObject.addFolderToMap(folderToAdd);
		printListOfFolders();
	}

	private void removeFolderFromShared(Folder folderToRemove, boolean isChecked) {
		L.d ("removing folder from shared");
		printListOfFolders();
		airShareObject.removeFolderFromMap(folderToRemove);
		printListOfFolders();		
	}

	private void addDocumentToShared(AirScanDocument documentToAdd, boolean isChecked) {
		L.d ("adding document to shared");
		printListOfDocuments();
		airShareObject.addDocumentToMap(mParentFolder,documentToAdd);
		printListOfDocuments();		
	}

	private void removeDocumentFromShared(AirScanDocument documentToRemove, boolean isChecked) {
		L.d ("removing document from shared");
		printListOfDocuments();
		airShareObject.removeDocumentFromMap(documentToRemove);
		printListOfDocuments();		
	}

	@Override
	public void onClick(View v) {
		L.v("clicked somethings");
		// Row clicks and arrow clicks are told apart by view id; a document-row id only logs.
		switch (v.getId()) {
		case R.string.key_document_type:
			L.i("clicked the document row");
			break;
		case R.string.key_folder_type:
			Folder tempFolder = (Folder) v.getTag(R.id.any);
			if (tempFolder != null) {
				// Passing the whole row works because handleClickForMore finds the arrow inside
				// the row and reads the folder from the arrow's tag.
				handleClickForMore(v);
				L.e("CLICKED FOLDER: " + tempFolder.getName());

			} else {
				AppUtil.showShortToast("There was an error with that folder");
			}
			break;

		case R.id.airshare_more:
			handleClickForMore(v);
			break;
		}
	}

	/**
	 * For an arrow click the view is the arrow itself, and findViewById returns a view whose own
	 * id matches. So both row and arrow clicks get the folder from the same tag before the
	 * callback is notified.
	 */
	private void handleClickForMore(View view) {
		L.i("airshare_more tag:" + (Folder) view.findViewById(R.id.airshare_more).getTag());
		mCallback.onDocumentSelected((Folder) view.findViewById(R.id.airshare_more).getTag());
		showProgressBarIndicator();
	}

	private void showProgressBarIndicator() {
		mProgressBarCallback.showProgressBar();
	}

	static class ViewHolder {
		public TextView folderName;
		public CheckBox checkBox;
		public ImageView moreArrow;
	}

	public class AirShareCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}

	}

	public class AirShareCheckClickListener implements View.OnClickListener {

		@Override
		public void onClick(View buttonView) {
			// A checkbox toggles itself before its click listener runs, so this is the new state.
			// True adds the tagged item and false removes it.
			boolean isChecked = ((CheckBox) buttonView).isChecked();
			if (isTypeFolder) {
			}
			if (isChecked) {
				if (isTypeFolder) {
					addFolderToShared((Folder) buttonView.getTag(R.id.airshare_checkbox), isChecked);
				} else {
					addDocumentToShared((AirScanDocument) buttonView.getTag(R.id.airshare_checkbox), isChecked);
				}
			} else {
				if (isTypeFolder) {
					removeFolderFromShared((Folder) buttonView.getTag(R.id.airshare_checkbox), isChecked);
				} else {
					removeDocumentFromShared((AirScanDocument) buttonView.getTag(R.id.airshare_checkbox), isChecked);
				}
			}
		}
	}

}
