package com.welderia.airscan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welderia.airscan.R;
import com.welderia.airscan.adapters.GalleryAdapter;
import com.welderia.airscan.asynctasks.DeleteTask;
import com.welderia.airscan.customview.customdialogs.AudioPlayerDialog;
import com.welderia.airscan.fragments.ShareDialog;
import com.welderia.airscan.interfaces.HandleSlidingShareDialogInterface;
import com.welderia.airscan.ui.dialogs.AlertAddScanDialog;
import com.welderia.airscan.util.ActivityLog;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.constants.MediaConstants;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.DocumentManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * contains a gallery of the photos for a document
 *
 */
public class GalleryActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		                                                         HandleSlidingShareDialogInterface {

	private TextView document;
	private TextView page;
	private RelativeLayout videoPlayButtonLayout;
	private TextView playButtonTextView;
	private ImageButton back, delete, next, accept, previous, share, rot_left, rot_right, add;
	private ProgressDialog _loading;
	private ViewPager mediaNotePager;
	//the current position of the document
	private int _currentPos;
	// quarter turns made on each page's preview, in degrees, by pager position
	private SparseIntArray _rotations = new SparseIntArray();
	//the document that contains all bitmaps and data
	private AirScanDocument airscanDocument;
	private SlidingUpPanelLayout slidingPanel;
	private LinearLayout venueAndCancelLayout;
	private AlertAddScanDialog selectionDialog;
	private AudioPlayerDialog audioPlayerDialog;
	private ActivityLog _logger;

	//data container for holding the bitmaps being used
	LinkedHashMap<AirScanMediaNote, Bitmap> mapOfPathAndImage = new LinkedHashMap<AirScanMediaNote, Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setProgressBarIndeterminateVisibility(false);
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		_logger = new ActivityLog();
		_currentPos = 0;
		setContentView(R.layout.gallery_dialog);
		//grab the document that came from the document activity
		airscanDocument = (AirScanDocument) getIntent().getExtras().get("document");
		//init the ui
		initUI();
		//create a new bitmap data container and set it to the adapter to set to the viewpager
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
//create a progress dialog and wait here if you want to
				_loading = ProgressDialog.show(GalleryActivity.this, AppUtil.getStringRes(R.string.please_wait),
						                              AppUtil.getStringRes(R.string.loading_images));

				new LoadImageToAdapterTask().execute();
			}
		});

		//check to see if the document has no photos, if so dont change the page beacuse it will crash
		if (airscanDocument.getMediaNotesCount() > 0) {
			page.setText("Page:1");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		//checking for passcode
		SharedPreferences sharedPref = getSharedPreferences(AppUtil.getStringRes(R.string.passcode),
				                                               Context.MODE_PRIVATE);
		boolean isPasscodeBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isPasscodeLock), false);
		boolean isUnlockedBoolean = sharedPref.getBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);

		boolean initialAppLaunch = sharedPref.getBoolean(AppUtil.getStringRes(R.string.appLaunched), true);
		boolean isIntentChanged = sharedPref.getBoolean(AppUtil.getStringRes(R.string.changedIntent), true);

		// The passcode screen opens only when a lock is set, the app is not unlocked, and
		// changedIntent is false. changedIntent defaults to true, so a resume with no stored value
		// never prompts.
		if (!isUnlockedBoolean && isPasscodeBoolean && !isIntentChanged) {

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean(AppUtil.getStringRes(R.string.appLaunched), false);
			editor.commit();
			L.v("this should trigger hahahahahahahha");
			Intent intent = new Intent(this, PasscodeActivity.class);
			intent.putExtra(AppUtil.getStringRes(R.string.passcode_choice_key),
					               AppUtil.getStringRes(R.string.passcode_unlock));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			//you put another intent
			startActivity(intent);
		}

		// changedIntent is reset to false on every resume, so a true value written before this
		// activity is resumed skips the passcode prompt exactly once. Moving this above the check
		// would make that skip never happen.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), false);
		editor.commit();

		L.d("onRESUME!");
		L.v("sliding panel null? " + (slidingPanel == null));
		L.i("removing share fragment if null:" + (getFragmentManager().findFragmentByTag("sliding_share_fragment") !=
				                                         null));
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// isUnlocked is cleared on every pause, so the next resume asks for the passcode again
		// unless changedIntent was set to true in between.
		editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
		editor.commit();

		L.d("onPAUSE!");
		L.v("sliding panel null? " + (slidingPanel == null));
		L.i("removing share fragment if null:" + (getFragmentManager().findFragmentByTag("sliding_share_fragment") !=
				                                         null));
		L.d("calling onShareDialogComplete");
		// Leaving the activity removes any share fragment and hides the panel, so it is not shown
		// again on return.
		onShareDialogComplete();
		closeAudioDialogIfNeeded();
	}
	private void closeAudioDialogIfNeeded() {
		if(audioPlayerDialog != null) {
			audioPlayerDialog.dismiss();
		}
	}

	//init the UI for the activity
	private void initUI() {

		page = (TextView) findViewById(R.id.pgr_page_num);
		document = (TextView) findViewById(R.id.pgr_scan_name);
		document.setText(getString(R.string.gallery_dialog_title) + " " + airscanDocument.getDocumentName());
		back = (ImageButton) findViewById(R.id.pgr_go_back);
		delete = (ImageButton) findViewById(R.id.pgr_delete_image);
		add = (ImageButton) findViewById(R.id.pgr_add_new_pic);
		share = (ImageButton) findViewById(R.id.pgr_share_this_image);
		accept = (ImageButton) findViewById(R.id.pgr_accept);
		previous = (ImageButton) findViewById(R.id.pgr_previous);
		rot_left = (ImageButton) findViewById(R.id.pgr_rotate_left);
		rot_right = (ImageButton) findViewById(R.id.pgr_rotate_right);
		next = (ImageButton) findViewById(R.id.pgr_next);
		mediaNotePager = (ViewPager) findViewById(R.id.gallery_viewpager);
		videoPlayButtonLayout = (RelativeLayout) findViewById(R.id.playButtonLayout);
		videoPlayButtonLayout.setOnClickListener(new IntentToPlayMediaListener());
		playButtonTextView = (TextView) findViewById(R.id.playMediaButtonTextView);

		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		add.setOnClickListener(this);
		share.setOnClickListener(this);
		accept.setOnClickListener(this);
		previous.setOnClickListener(this);
		rot_left.setOnClickListener(this);
		rot_right.setOnClickListener(this);
		next.setOnClickListener(this);


		//utility stuff for pulling the sliding share dialog in and out
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.gallery_sliding_layout);
		venueAndCancelLayout = (LinearLayout) findViewById(R.id.gallery_share_slide_top);
		//attach a listener to the panel that will move the layout on it
		slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// no need to do anyhting here

			}

			@Override
			public void onPanelAnchored(View panel) {
				//nothing as well
			}

			@Override
			public void onPanelHidden(View view) {

			}

			@Override
			public void onPanelCollapsed(View panel) {

				//visiblity of layout now gone
				venueAndCancelLayout.setVisibility(View.GONE);
				slidingPanel.setShadowHeight(0);
			}

			@Override
			public void onPanelExpanded(View panel) {
				//set the venue layout visible because for some reason it starts gone
				venueAndCancelLayout.setVisibility(View.VISIBLE);
			}
		});

		// The panel is drawn over the gallery instead of shrinking it.
		slidingPanel.setOverlayed(true);
		//hide the sliding share panel when cancel is clicked
		Button cancelButton = (Button) findViewById(R.id.gallery_cancel_sharing);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the panel does not remove the share fragment. That happens in
				// onShareDialogComplete.
				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
			}

		});

		selectionDialog = new AlertAddScanDialog(true);
	}

	public void onShareDialogComplete() {

		L.v("onShareDialogComplete...hiding the panel");
		L.w("sliding panel null? " + (slidingPanel == null));
		L.w("removing share fragment if null:" + (getFragmentManager().findFragmentByTag("sliding_share_fragment") !=
				                                          null));

		L.i("removing share fragment if null:" + (getFragmentManager().findFragmentByTag("sliding_share_fragment") !=
				                                          null));

		// The tag must match the one used when the share fragment is added in onClick. The panel
		// is hidden whether or not a fragment was found.
		if (getFragmentManager().findFragmentByTag("sliding_share_fragment") != null) {

			L.i("get that fragment out of there");
			FragmentManager manager = getFragmentManager();
			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			fragmentTransaction.remove(getFragmentManager().findFragmentByTag("sliding_share_fragment"));
			fragmentTransaction.commit();
		}

		L.w("sliding panel null? " + (slidingPanel == null));
		L.w("removing share fragment if null:" + (getFragmentManager().findFragmentByTag("sliding_share_fragment") !=
				                                          null));
		// slidingPanel is set in initUI. onPause calls this method, so initUI must run before the
		// first pause.
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
	}

	//click listener for each button in the layout gallery view
	@Override
	public void onClick(View v) {

		final int id = v.getId();
		final AlertDialog.Builder builder_delete;

		//take actions depending on the button that was clicked
		switch (id) {
			//go back button
			case R.id.pgr_go_back:

				finish();
				overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

				break;
			case R.id.pgr_delete_image:

				// With exactly one page left, deleting it deletes the whole document: any
				// non-empty name selects the document branch of DeleteImageTask, which then
				// finishes the activity. An empty name deletes only the page at _currentPos.
				if (airscanDocument.getMediaNotesCount() == 1) {
					//show alert to delete
					builder_delete = new AlertDialog.Builder(this);
					builder_delete.setMessage(R.string.confirm_delete_image).setPositiveButton(
							R.string.positive_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							//delete the image
							DeleteImageTask deleteImageTask = new DeleteImageTask("documents");
							deleteImageTask.execute();
						}
					}).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//nothing
						}
					});
					builder_delete.show();
				} else if (airscanDocument.getMediaNotesCount() > 0) {
					//show alert to delete
					builder_delete = new AlertDialog.Builder(this);
					builder_delete.setMessage(R.string.confirm_delete_image).setPositiveButton(
							R.string.positive_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							//delete the image
							DeleteImageTask deleteImageTask = new DeleteImageTask("");
							deleteImageTask.execute();

						}
					}).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//nothing

						}
					});
					builder_delete.show();
				} else {
					AppUtil.showLongToast(AppUtil.getStringRes(R.string.add_scans_first));
				}

				break;

			case R.id.pgr_add_new_pic:

				//show pop up dialog to add a new pic here
				DocumentManager docManager = DocumentManager.getInstance();
				//the flag must be set to true to know that its the gallery acitivty
				docManager.setFlagToAddFromImage(true);
				//you also have to let the manager know that this activity called for the add image button
				docManager.setIsFromGalleryActivity(true);
				//set the id of the document on the manager
				docManager.setId(airscanDocument.getDocumentId());
				docManager.setName(airscanDocument.getDocumentName());
				docManager.setAllImages(airscanDocument.getMediaNotes());

				selectionDialog.show(getFragmentManager(), "SELECTION_TAG");

				break;
			case R.id.pgr_share_this_image:

				if (airscanDocument.getMediaNotesCount() > 0) {

					//get the image at current position
					//share dialog
					Fragment slidingShareFragment = new ShareDialog(airscanDocument, _currentPos, true);

					// This tag is how onShareDialogComplete finds and removes the fragment again.
					getFragmentManager().beginTransaction().add(R.id.gallery_dialog_container, slidingShareFragment,
							"sliding_share_fragment").commit();

					slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

				} else {
					AppUtil.showLongToast(AppUtil.getStringRes(R.string.add_scans_first));
				}
				break;
			case R.id.pgr_accept:

				//save out the rotated images
				final GalleryAdapter adpt = (GalleryAdapter) ((ViewPager) findViewById(R.id.gallery_viewpager))
						                                             .getAdapter();
				if (adpt.hasRotatedImages()) {
					new SaveRotatedImagesTask().execute();
				}

				//go back
				finish();
				overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

				break;
			case R.id.pgr_previous:

				L.i("pgr previous and currentPos:" + _currentPos + " and currentPos-1:" + (_currentPos - 1) +
						    " and pagerCount" + ((ViewPager) findViewById(R.id.gallery_viewpager)).getAdapter()
								                        .getCount() + " while the if statement is " + ((_currentPos - 1) >=
						                                                                                      0));
				//goto the previous page if there is one
				if (_currentPos - 1 >= 0) {
					((ViewPager) findViewById(R.id.gallery_viewpager)).setCurrentItem((_currentPos - 1));
				}
				break;

			case R.id.pgr_rotate_left:

				//go left by 90 deg
				rotateCurrentImage(-90);
				break;

			case R.id.pgr_rotate_right:

				//go right by 90 deg
				rotateCurrentImage(90);
				break;
			case R.id.pgr_next:

				L.i("pgr next and " + _currentPos + " and currentPos+1:" + (_currentPos + 1) +
						    " and pagerCount" + ((ViewPager) findViewById(R.id.gallery_viewpager)).getAdapter()
								                        .getCount() + " while the if statement is " + ((_currentPos + 1) <=
						                                                                                      ((ViewPager)
								                                                                                       findViewById(R.id.gallery_viewpager)).getAdapter()
								                                                                                      .getCount() -
								                                                                                      1));
				//goto the next page if there is one
				if ((_currentPos + 1) <= (((ViewPager) findViewById(R.id.gallery_viewpager)).getAdapter().getCount()
						                         - 1)) {
					((ViewPager) findViewById(R.id.gallery_viewpager)).setCurrentItem(_currentPos + 1);
				}

				break;
		}


	}

	//rotate the current image
	private void rotateCurrentImage(int angle) {

		// Without pages there is no bitmap to rotate, so nothing happens.
		if (airscanDocument.getMediaNotesCount() > 0) {
			GalleryAdapter adpt = (GalleryAdapter) ((ViewPager) findViewById(R.id.gallery_viewpager)).getAdapter();
			//get the status of the bitmap
			Bitmap src = adpt.getBitmapAtPosition(_currentPos);
			//create a new map to house the rotated image
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// createBitmap with the matrix swaps width and height for ±90 degrees, for example
			// 1080x720 becomes 720x1080. The source is the adapter's current bitmap, so repeated
			// taps add up: two right rotations give 180 degrees.
			Bitmap rot = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
			_rotations.put(_currentPos, _rotations.get(_currentPos) + angle);
			//notify the adapter of the data change
			adpt.setItem(rot, _currentPos);
			adpt.notifyDataSetChanged();
		}

	}

	//show the rotate buttons or the play button depending on the media type of the note
	private void checkIfNeedToChangeUI(AirScanMediaNote airscanMediaNote) {
		L.d("checking if ui needs to change");
		if (airscanMediaNote != null) {
			String mediaType = airscanMediaNote.getMediaType();
			// An empty media type only clears both play tags and leaves the rotate buttons and
			// play layout as they were. getMediaType() must not return null, since isEmpty() is
			// called on it.
			if (mediaType.isEmpty()) {
				L.e("show old image layout");
				videoPlayButtonLayout.setTag(R.id.type_video, null);
				videoPlayButtonLayout.setTag(R.id.type_audio, null);
			} else if (mediaType.equals("IMAGE")) {
				L.d("show image layout");
				rot_left.setVisibility(View.VISIBLE); // it is gone for audio and video - so needs resetting
				rot_right.setVisibility(View.VISIBLE); // it is gone for audio and video - so needs resetting
				videoPlayButtonLayout.setVisibility(View.GONE);
				videoPlayButtonLayout.setTag(R.id.type_video, null);
				videoPlayButtonLayout.setTag(R.id.type_audio, null);
			} else if (mediaType.equals("AUDIO")) {
				L.d("show audio layout");
				rot_left.setVisibility(View.GONE);
				rot_right.setVisibility(View.GONE);
				videoPlayButtonLayout.setVisibility(View.VISIBLE);
				// The tags carry the file path to IntentToPlayMediaListener. At most one of
				// type_audio and type_video is non-null after this method.
				videoPlayButtonLayout.setTag(R.id.type_audio, airscanMediaNote.getMediaPath());
				videoPlayButtonLayout.setTag(R.id.type_video, null);
				playButtonTextView.setText("Play Audio");
				playButtonTextView.setTextColor(getResources().getColor(R.color.White));
			} else if (mediaType.equals("VIDEO")) {
				L.d("show video layout");
				rot_left.setVisibility(View.GONE);
				rot_right.setVisibility(View.GONE);
				videoPlayButtonLayout.setVisibility(View.VISIBLE);
				videoPlayButtonLayout.setTag(R.id.type_video, airscanMediaNote.getMediaPath());
				videoPlayButtonLayout.setTag(R.id.type_audio, null);
				playButtonTextView.setText("Play Video");
				playButtonTextView.setTextColor(getResources().getColor(R.color.White));
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		L.d("onPageScrolled...");
	}

	/**
	 * called when a page is actually changed
	 *
	 * @param i
	 */
	@Override
	public void onPageSelected(int i) {
		//set the current position to the index
		L.e("ON PAGE SELECTED selectedpage:" + i);
		int selectedpage = 0;
		// When the document has no pages, the position is pinned to 0.
		if (airscanDocument.getMediaNotesCount() > 0) {
			_currentPos = i;
			selectedpage = i;
		} else {
			_currentPos = 0;
			selectedpage = -1;
		}
		// With no pages this shows "Page:0", since selectedpage is -1.
		page.setText("Page:" + (selectedpage + 1));
		final GalleryAdapter adpt = (GalleryAdapter) ((ViewPager) findViewById(R.id.gallery_viewpager)).getAdapter();
		checkIfNeedToChangeUI(adpt.getAirScanMediaNoteAtPosition(_currentPos));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		L.d("onPageScrollState changed...");
	}

	@Override
	public void closeSlidingShareDialog() {

		L.v("sliding panel null? " + (slidingPanel == null));
		L.i("removing share fragment if null:" + (getFragmentManager().findFragmentByTag("sliding_share_fragment") !=
				                                          null));
		L.d("******");
		onShareDialogComplete();
	}

	@Override
	public void expandSlidingShareDialog() {

		L.v("sliding panel null? " + (slidingPanel == null));
		L.i("removing share fragment if null:" + (getFragmentManager().findFragmentByTag("sliding_share_fragment") !=
				                                          null));
		L.d("******");
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
	}

	/**
	 * async class that saves the rotated images to disk overwriting the old versions
	 *
	 */
	private class SaveRotatedImagesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			_logger.setAction(ActivityLog.Action.EDIT_PAGE);
			//get the rotated images map
			GalleryAdapter adpt = (GalleryAdapter) ((ViewPager) findViewById(R.id.gallery_viewpager)).getAdapter();
			SparseArray<Bitmap> rotatedImgs = adpt.getRotatedImages();

			//cycle through that map and over write the files
			for (int i = 0; i < rotatedImgs.size(); i++) {
				// Keys are pager positions, and they index getMediaNotes() directly. That holds
				// because the adapter was built from a LinkedHashMap filled in document order.
				int pos = rotatedImgs.keyAt(i);

				FileOutputStream overWrite = null;
				try {
					//create a blank byte array
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					//turn the full-size file as far as its preview was turned
					Bitmap original = BitmapFactory.decodeFile(airscanDocument.getMediaNotes().get(pos).getMediaPath());
					Matrix turn = new Matrix();
					turn.postRotate(_rotations.get(pos));
					Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), turn, false);
					//compress the bitmap into the byte array
					rotated.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					//create the array of data
					byte[] data = stream.toByteArray();
					//grab the output stream
					overWrite = new FileOutputStream(airscanDocument.getMediaNotes().get(pos).getMediaPath(), false);
					//write the data and then close the stream
					try {
						overWrite.write(data);
						overWrite.flush();
					} finally {
						overWrite.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
					AppUtil.showToastFromBackground(GalleryActivity.this, AppUtil.getStringRes(R.string.unable_to_write), Toast.LENGTH_LONG);
					continue;
				}
				L.i("Ovewrite complete");
				// log() runs once per image written.
				_logger.log();
			}
			return null;
		}
	}

	/**
	 * Async task that deletes the page from the disk and removes it from the database
	 *
	 */
	private class DeleteImageTask extends AsyncTask<Void, Void, Long> {
		//dictates which case is being run
		private String tableName = "";

		//the page shown when the delete was asked for
		private final int position = _currentPos;

		//incoming extra denotes which task is being run
		public DeleteImageTask(String incomingName) {
			this.tableName = incomingName;
		}

		@Override
		protected Long doInBackground(Void... params) {
			_logger.setAction(ActivityLog.Action.DELETE_PAGE);
			_logger.log();

			//switch on the tablename and do the tasks
			if (tableName.isEmpty()) {
				//deleting only one image
				//get the mediaNote at the current position out of the document to get access to the ID
				AirScanMediaNote airscanMediaNote = airscanDocument.getMediaNotes().get(position);

				//removing from the db as well
				//Long media_id, String tableName, Context ctx
				new DeleteTask().execute(airscanMediaNote.getMediaId(), "media", GalleryActivity.this);

				//delete the file from the disk
				File f = new File(airscanMediaNote.getMediaPath());
				f.delete();

				//returning the id here so its not null so later you can check and run stuff if it was not null
				return airscanMediaNote.getMediaId();
			}
			//in this case we are deleting all the photos because the entire document has been deleted

			else {
				// delete documents and its media
				final DBHelper dbHelper = DBHelper.getInstance(GalleryActivity.this);
				for (AirScanMediaNote airscanMediaNote : airscanDocument.getMediaNotes()) {
					File photo = new File(airscanMediaNote.getMediaPath());
					L.v("Deleting photo-> " + photo.getPath());
					photo.delete();
				}
				dbHelper.delete("documents", airscanDocument.getDocumentId());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Long id) {
			//a single page was deleted
			if (tableName.isEmpty() && id != null) {
				L.e("setting up that gallery adapter...");
				//we need to refresh the galleryAdapter
				final GalleryAdapter adpt = (GalleryAdapter) ((ViewPager) findViewById(R.id.gallery_viewpager)).getAdapter();

				// Remove image from mediaNotes list and mapping
				airscanDocument.getMediaNotes().remove(position);
				adpt.removeObjectFromMapping(position);
				adpt.notifyDataSetChanged();
			}
			//the whole document was deleted so the activity needs to get closed
			else {
				L.e("finishing up this activity");
				//finish the task and go out
				GalleryActivity.this.finish();
				GalleryActivity.this.overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
			}
		}
	}




	/**
	 * load all the images into the bitmap container being used thsi is an async task because wont load on main thread
	 *
	 */
	private class LoadImageToAdapterTask extends AsyncTask<Void, Void, LinkedHashMap<AirScanMediaNote, Bitmap>> {

		@Override
		protected LinkedHashMap<AirScanMediaNote, Bitmap> doInBackground(Void... params) {
			// Insertion order is kept so that pager position i is note i of the document, which
			// the save, delete and share paths rely on.
			LinkedHashMap<AirScanMediaNote, Bitmap> mappingOfNoteAndImage = new LinkedHashMap<AirScanMediaNote,
					                                                                                 Bitmap>();

			//get the size of the screen
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			for (AirScanMediaNote airscanMediaNote : airscanDocument.getMediaNotes()) {
				// putting id vs media path (file path) and creating corresponding bitmap
				L.v("bitmap path for gallery is " + airscanMediaNote.getMediaPath());
				String filePathForPreview = airscanMediaNote.getMediaPath();
				Bitmap documentPreview = null;

				// The preview type is picked by which extension the path contains, checked in the
				// order audio, video, image. Audio notes all share one drawable.
				if (filePathForPreview.contains(MediaConstants.AUDIO_EXTENSION)) {
					documentPreview = BitmapFactory.decodeResource(getResources(), R.drawable.audio_playback_iphone);
				} else if (filePathForPreview.contains(MediaConstants.VIDEO_EXTENSION)) {
					documentPreview = ThumbnailUtils.createVideoThumbnail(filePathForPreview,
							MediaStore.Video.Thumbnails.MICRO_KIND);
				} else if (filePathForPreview.contains(MediaConstants.IMAGE_EXTENSION)) {
					documentPreview = BitmapFactory.decodeFile(filePathForPreview);
				}
				// A note that gives no preview shows the empty photo, so the pages stay in order.
				if (documentPreview == null) {
					documentPreview = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
				}
				//send off the note and the bitmap to the mappingNotesandImages
				float scale = (float) size.x / documentPreview.getWidth();

				if (scale <= 1.0f) {
					L.w("doing osome stuff witht the scaling being less than 1.0f");
					Bitmap largeBitmap = Bitmap.createScaledBitmap(documentPreview, (int) (documentPreview.getWidth
							                                                                       () * scale), (int)
							                                                                                    (documentPreview.getHeight
									                                                                                     () * scale), false);

					mappingOfNoteAndImage.put(airscanMediaNote, largeBitmap);
				} else {
					L.w("just adding the bitmaps");
					mappingOfNoteAndImage.put(airscanMediaNote, documentPreview);
				}
			}
			return mappingOfNoteAndImage;
		}

		@Override
		protected void onPostExecute(LinkedHashMap<AirScanMediaNote, Bitmap> mapping) {

			//load up the adapter that will allow you to swipe to all the other images
			final GalleryAdapter adapter = new GalleryAdapter(GalleryActivity.this, mapping);
			// The page listener is attached after the adapter is set. The first page is not
			// reported through onPageSelected, so the media UI for position 0 is set up by hand
			// below.
			mediaNotePager.setAdapter(adapter);
			mediaNotePager.setOnPageChangeListener(GalleryActivity.this);

			L.d("currentPosition be " + _currentPos);
			checkIfNeedToChangeUI(adapter.getAirScanMediaNoteAtPosition(_currentPos));
			//dismiss the loading dialog
			if (_loading != null) {

				if (_loading.isShowing()) {
					_loading.dismiss();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Same as onPause: leaving through back clears the unlocked state.
		editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
		editor.commit();
		overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
	}

	public class IntentToPlayMediaListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			L.e("is tag null 1??? " + (v.getTag(R.id.type_audio) != null));
			L.e("is tag null 2??? " + (v.getTag(R.id.type_video) != null));
			// Audio is checked before video. The dialog is kept in audioPlayerDialog so that
			// onPause can dismiss it.
			if (v.getTag(R.id.type_audio) != null) {
				L.d("start audio with file path-> " + v.getTag(R.id.type_audio));
				String filePathToVideo = (String) v.getTag(R.id.type_audio);
				audioPlayerDialog = new AudioPlayerDialog(GalleryActivity.this, filePathToVideo);
				// Not cancelable, so the dialog is closed only by its own controls or by
				// closeAudioDialogIfNeeded.
				audioPlayerDialog.setCancelable(false);
				FragmentTransaction t = getFragmentManager().beginTransaction();
				audioPlayerDialog.show(t, "AudioDialog");
			} else if (v.getTag(R.id.type_video) != null) {
				L.d("start video preview with file path-> " + v.getTag(R.id.type_video));
				String filePathToVideo = (String) v.getTag(R.id.type_video);
				Intent in = new Intent(GalleryActivity.this, VideoPreviewActivity.class);
				in.putExtra("Url", filePathToVideo);
				startActivity(in);
			}
		}
	}
}
