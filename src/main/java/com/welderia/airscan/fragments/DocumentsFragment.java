/*
 * Shows the user's folders as a row of tiles read from the database, lists the documents of the
 * selected folder, and opens a right-side drawer for renaming and reordering. A scanned document
 * held by the DocumentManager singleton appears as a draggable preview; dropping it on a tile runs
 * SaveDocumentTask, which moves it into that folder. Long-pressing a tile switches to reorder
 * mode, where the dragged clip carries "id_order" text and a drop swaps order numbers step by step
 * before reloading. The _folders map, folderPointer (the selected folder id, or -1 for none) and
 * the _loading dialog are shared by the UI callbacks and the AsyncTasks. onCreateView must run
 * before onResume starts LoadFoldersTask, and the create-folder dialog only exists after that
 * task's setup() has run.
 */
package com.welderia.airscan.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.adapters.DocumentsListViewAdapter;
import com.welderia.airscan.adapters.StableArrayAdapter;
import com.welderia.airscan.asynctasks.RenameTask;
import com.welderia.airscan.asynctasks.UpdateFolderOrderTask;
import com.welderia.airscan.asynctasks.UpdateOrderTask;
import com.welderia.airscan.interfaces.HandleProgressBarInterface;
import com.welderia.airscan.ui.dialogs.AlertAddScanDialog;
import com.welderia.airscan.util.ActivityLog;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.DynamicListView;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.RightSideDrawer;
import com.welderia.airscan.util.constants.MediaConstants;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.DocumentManager;
import com.welderia.airscan.util.documentmanager.Folder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own drag listener for every folder tile, its own drawer listener for the
 * right-side drawer, and its own click listener for the edit-folder button.
 */
public class DocumentsFragment extends Fragment implements OnDragListener,
		OnClickListener, OnItemClickListener, DrawerListener,
		OnLongClickListener {

	/**
	 * Maps folder id to Folder; filled by LoadFoldersTask and CreateFolderTask, emptied by
	 * clearFolders, and read by every handler that turns a tile tag back into a folder.
	 */
	private Map<Long, Folder> _folders;
	/**
	 * Shown in onCreateView and again before each reload; LoadFoldersTask.onPostExecute dismisses
	 * it.
	 */
	private ProgressDialog _loading;
	/**
	 * Built by setUpAlertDialog inside setup(), so it is null until the first folder load has
	 * finished, and it is replaced on every reload.
	 */
	private AlertDialog _alertSave;
	/**
	 * Holds the most recent load started from onResume, onDrawerClosed or SaveDocumentTask;
	 * onPause cancels it if it is still running.
	 */
	private LoadFoldersTask loadFoldersTask;
	private LinearLayout folderListLayout;
	private LinearLayout docsContainer;
	private LinearLayout doc_preview_layout;
	private LinearLayout tipsLayout;
	private ListView documentsListView;
	/**
	 * Id of the folder whose documents are shown. -1 means no folder is selected yet, and any drop
	 * target then counts as a new folder in SaveDocumentTask. It is set by loadAdapter,
	 * allowDragAndDrop and LoadFoldersTask.onPostExecute.
	 */
	private Long folderPointer;

	private TextView changeOrder;
	private Button renameButton;
	private Button passwordButton;
	private Button deleteButton;
	/**
	 * Created on the first loadAdapter call and reused afterwards; it is handed the same drawer
	 * widgets as RightSideDrawer.
	 */
	private DocumentsListViewAdapter _docsAdapter;

	private SlidingUpPanelLayout slidingPanel;
	private LinearLayout venueAndCancelLayout;

	private ImageView documentPreviewThumb;
	private TextView documentThumbText;
	private DynamicListView dynamic_listview;

	private TextView collection_title;
	private TextView title_for_type;
	private TextView folder_name;
	private Button add_more;
	private AlertAddScanDialog selectionDialog;

	private FrameLayout right_frame;
	private DrawerLayout mDrawerLayout;
	/**
	 * Placeholder image. AsyncDrawable shows it while a thumbnail loads, setImageDrawable puts it
	 * behind the fade, and BitmapWorkerTask falls back to it when no preview can be built.
	 */
	private Bitmap mLoadingBitmap;

	/**
	 * The host activity, which must implement HandleProgressBarInterface; onShareDialogComplete
	 * calls through it.
	 */
	private HandleProgressBarInterface progressBarCallback;
	/**
	 * Duration in milliseconds of the TransitionDrawable fade in setImageDrawable.
	 */
	private static final int FADE_IN_TIME = 200;

	private void saveAudioToSystem(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast throws ClassCastException if the host activity does not implement the
		// interface.
		progressBarCallback = (HandleProgressBarInterface) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		L.i("inside onCreateView....");

		View view = inflater.inflate(R.layout.sliding_share_drawer, container,
				false);

		getActivity().getActionBar().show();
		// Without this call the framework would not call onCreateOptionsMenu, and the add-folder
		// item would not appear.
		setHasOptionsMenu(true);

		// Insertion order follows the database order, and both the tile row and the drop
		// reordering iterate in this order.
		// Filled by background tasks while the UI thread reads it: each access holds its lock, and
		// loops go over a copy taken under it.
		_folders = Collections.synchronizedMap(new LinkedHashMap<Long, Folder>());
		// The placeholder is decoded before any BitmapWorkerTask needs it, so buildFolderUI's null
		// check does not replace it.
		setLoadingImage(R.drawable.empty_photo_no_back);

		tipsLayout = (LinearLayout) view.findViewById(R.id.tips_layout);
		docsContainer = (LinearLayout) view.findViewById(R.id.docs_container);
		collection_title = (TextView) view
				.findViewById(R.id.tv_document_title);

		doc_preview_layout = (LinearLayout) view
				.findViewById(R.id.doc_preview_layout);
		folderListLayout = (LinearLayout) view.findViewById(R.id.folder_list);
		documentPreviewThumb = (ImageView) view
				.findViewById(R.id.doc_preview);
		documentThumbText = (TextView) view.findViewById(R.id.doc_preview_text);

		folder_name = (TextView) view.findViewById(R.id.folder_name);
		title_for_type = (TextView) view.findViewById(R.id.title_for_type);

		passwordButton = (Button) view.findViewById(R.id.passwordButton);
		dynamic_listview = (DynamicListView) view
				.findViewById(R.id.dynamic_listview);
		renameButton = (Button) view.findViewById(R.id.renameButton);
		deleteButton = (Button) view.findViewById(R.id.deleteButton);
		changeOrder = (TextView) view.findViewById(R.id.change_order);
	

		documentsListView = (ListView) view.findViewById(R.id.list);

		/*
		 * Check to see if there is a new image to show when coming to the
		 * document fragment from the scanning screen
		 */
		DocumentManager dm = DocumentManager.getInstance();

		// A new document is waiting to be filed when the DocumentManager holds images and is not
		// appending to an existing document.
		int imageCount = dm.getImageCount();

		L.v("image Count be " + imageCount);

		L.v("documentManager isAddingToImage??? " + dm.isAddingToImage());

		if (imageCount > 0 && !dm.isAddingToImage()) {

			L.i("image Count > 0 && we arent adding to image....");

			AirScanDocument doc = new AirScanDocument();
			doc.setId(dm.getId());
			doc.setDocumentName(dm.getName());
			doc.setDateCreated(dm.getDateCreated());
			doc.setImages(dm.getAllImages());

			// newDoc is true, so folderPointer becomes -1 and a drop on any tile saves the
			// document.
			allowDragAndDrop(doc, true, doc_preview_layout);

		} else {

			L.i("we be up inside the else statement....");

			L.d("hiding everything from drag and drop screen");
			// With nothing to file, the screen starts in browsing mode; a visible documents
			// container is what lets tile clicks load a folder.
			tipsLayout.setVisibility(View.GONE);
			doc_preview_layout.setVisibility(View.GONE);

			docsContainer.setVisibility(View.VISIBLE);
		}

		L.v("AFTER THE IF/ELSE STATEMENT...about to show 'loading them folders...'");
		
		
		// onResume sees an empty _folders map and starts LoadFoldersTask, whose onPostExecute
		// dismisses this dialog.
		_loading = ProgressDialog.show(getActivity(),
				AppUtil.getStringRes(R.string.loading_folders),
				AppUtil.getStringRes(R.string.please_wait));

		mDrawerLayout = (DrawerLayout) view
				.findViewById(R.id.right_drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerLayout.setDrawerListener(this);

		add_more = (Button) view.findViewById(R.id.add_more);
		add_more.setOnClickListener(new AddMoreImagesToDocumentListener());

		folderListLayout = (LinearLayout) view.findViewById(R.id.folder_list);

		L.d("locking the drawer so users cannot use it before it is ready");
		// The drawer stays closed until loadAdapter has filled it with a folder's contents and
		// unlocks it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		right_frame = (FrameLayout) view.findViewById(R.id.right_frame_content);

		slidingPanel = (SlidingUpPanelLayout) view
				.findViewById(R.id.sliding_layout);
		venueAndCancelLayout = (LinearLayout) view
				.findViewById(R.id.share_slide_top);

		Button cancelShareButton = (Button) view
				.findViewById(R.id.cancel_sharing);
		cancelShareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				L.v("cancel sharing dialog");
				// Cancelling takes the same path as finishing a share: the progress bar is hidden,
				// the share fragment removed and the panel hidden.
				onShareDialogComplete();
			}
		});

		ImageButton folder_edit = (ImageButton) view
				.findViewById(R.id.edit_folder);
		folder_edit.setOnClickListener(this);

		// Only the collapse and expand events matter: collapsing hides the venue/cancel strip,
		// removes the shadow and closes the soft keyboard, and expanding shows the strip again.
		slidingPanel
				.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

					@Override
					public void onPanelSlide(View panel, float slideOffset) {

					}

					@Override
					public void onPanelAnchored(View panel) {

					}

					@Override
					public void onPanelHidden(View panel) {

					}

					@Override
					public void onPanelCollapsed(View panel) {
						L.i("onPanelCollapsed");
						venueAndCancelLayout.setVisibility(View.GONE);
						slidingPanel.setShadowHeight(0);

						AppUtil.hideSoftKeyboard(getActivity());
					}

					@Override
					public void onPanelExpanded(View panel) {
						L.i("onPanelExpanded");
						venueAndCancelLayout.setVisibility(View.VISIBLE);
					}
				});

		// The panel slides over the main content instead of resizing it.
		slidingPanel.setOverlayed(true);

		return view;

	}

	public boolean getSlidingPanelVisibility() {
		// Only the EXPANDED state counts as visible; ANCHORED, COLLAPSED and HIDDEN all return
		// false.
		return slidingPanel.getPanelState() == PanelState.EXPANDED;
	}

	/**
	 * Closes the share UI. It hides the host's progress bar, removes the fragment tagged
	 * "sliding_share_fragment" from the activity's fragment manager if one is attached, and always
	 * hides the panel. The cancel button and onPause both call it, so it needs an attached
	 * activity.
	 */
	public void onShareDialogComplete() {

		L.v("onShareDialogComplete...hiding the panel");

		progressBarCallback.hideProgressBar();

		L.i("removing share fragment if null:"
				+ (getActivity().getFragmentManager()
						.findFragmentByTag("sliding_share_fragment") != null));

		L.v("getSlidingPanelVisibility:" + getSlidingPanelVisibility());

		// Both branches only log; the panel state has no effect on the steps below.
		if (getSlidingPanelVisibility()) {
			L.v("sliding panel first something");
		} else {
			L.v("sliding panel something");
		}

		if (getActivity().getFragmentManager().findFragmentByTag(
				"sliding_share_fragment") != null) {
			L.i("get that fragment out of there");

			FragmentManager fm = getActivity().getFragmentManager();

			FragmentTransaction fragmentTransaction = fm.beginTransaction();

			fragmentTransaction.remove(getActivity().getFragmentManager()
					.findFragmentByTag("sliding_share_fragment"));

			fragmentTransaction.commit();

		} else {
			L.i("dont get that fragment out of here?");
		}

		// The panel is hidden whether or not a share fragment was found.
		slidingPanel.setPanelState(PanelState.HIDDEN);
	}

	public void onShareDialogShow() {
		// The Handler binds to the looper of the calling thread, so this must be called from the
		// UI thread; the panel expands 100 ms later rather than at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				slidingPanel.setPanelState(PanelState.EXPANDED);
			}
		}, 100);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.add_folder:
			// _alertSave is built by setup(), so this item works only after the first folder load;
			// the soft keyboard is forced open so the user can type the name at once.
			_alertSave.show();
			_alertSave.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.collections_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Rebuilds the tile row from _folders after each LoadFoldersTask, then recreates the
	 * create-folder dialog.
	 */
	private void setup() {

		// Old tiles are removed first so that a reload does not append duplicates of every folder.
		if (folderListLayout.getChildCount() > 0) {
			folderListLayout.removeAllViews();
		}

		for (Map.Entry<Long, Folder> entry : new ArrayList<Map.Entry<Long, Folder>>(_folders.entrySet())) {

			Folder folder = entry.getValue();
			buildFolderUI(folder.getName(), folder.getID(), folder);

		}

		setUpAlertDialog();

	}

	/**
	 * Inflates one folder tile and appends it to the row. Its container is tagged with folderId,
	 * which the click, long-click and drag handlers later use to look the folder up in _folders.
	 * setup() calls it for each folder, and CreateFolderTask calls it once for the folder it adds.
	 */
	private void buildFolderUI(String folderName, long folderId,
			final Folder folder) {

		LayoutInflater vi = LayoutInflater.from(getActivity());
		View v = vi.inflate(R.layout.folder_item, folderListLayout, false);

		LinearLayout folderLayoutContainer = (LinearLayout) v
				.findViewById(R.id.folder_layout_container);
		TextView tv = (TextView) v.findViewById(R.id.tv_folder_title);
		ImageView folderImageView = (ImageView) v.findViewById(R.id.iv_folder_icon);

			// The tag is a boxed Long: loadAdapter compares it with Long.valueOf, and onDrag casts
			// it back to Long.
			folderLayoutContainer.setTag(folderId);

		tv.setText(folderName);

		// if there are no documents, set a air scan icon for now
		if (folder.getDocuments().size() > 0) {

			if (mLoadingBitmap == null) {
				setLoadingImage(R.drawable.empty_photo);
			}

			// load the preview of the first document off the UI thread
			String imagePreviewLocation = folder.getDocuments().get(0)
					.getFirstImagePathForPreview();
			boolean isDocPreview = false;
			// No new task starts if the view is already loading the same path. Otherwise an
			// AsyncDrawable holding the placeholder and a weak link to the task goes on the view
			// first, so the task can later check that it still owns the view.
			if (cancelPotentialWork(imagePreviewLocation, folderImageView)) {
				BitmapWorkerTask task = new BitmapWorkerTask(
						imagePreviewLocation, folderImageView, isDocPreview);
				AsyncDrawable asyncDrawable = new AsyncDrawable(
						getResources(), mLoadingBitmap,
						task);
				folderImageView.setImageDrawable(asyncDrawable);
				task.execute();
			}

		} else {

			// Three copies of the same icon; layer 1 is inset 30 left and 30 top, and layer 2 is
			// inset 50 left and 40 top, which draws them as an offset stack.
			Drawable[] layers = new Drawable[3];
			layers[0] = AppUtil.getDrawableRes(R.drawable.airscan_doc_stack);
			layers[1] = AppUtil.getDrawableRes(R.drawable.airscan_doc_stack);
			layers[2] = AppUtil.getDrawableRes(R.drawable.airscan_doc_stack);
			LayerDrawable layerDrawable = new LayerDrawable(layers);

			layerDrawable.setLayerInset(1, 30, 30, 0, 0);
			layerDrawable.setLayerInset(2, 50, 40, 0, 0);

			folderImageView.setImageDrawable(layerDrawable);

		}

		folderLayoutContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				L.i("CLICKED THE CONTAINER");
				// While a drag mode hides the documents container, a tile click does nothing.
				if (isDocsContainerVisible()) {
					L.d("selected a folder!");
					loadAdapter((Long) v.getTag());
				} else {
					L.d("cant load the adapter right now...");
				}

			}
		});

		// A long press enters reorder mode only from plain browsing, with the documents visible
		// and the tips hidden. Returning true consumes the long press in every case, so no click
		// follows it.
		folderLayoutContainer.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				boolean isDocContainerVisible = isDocsContainerVisible();
				boolean isTipsContainerVisible = isTipsContainerVisible();
				if (isDocContainerVisible && !isTipsContainerVisible) {
					L.v("conditions met to drag and drop");
					// Hiding the documents container also disables tile clicks until hideAfterDrop
					// shows it again.
					hideDocumentsContainer();

					lockRightSideDrawer();
					showTipsContainer();
					showDocPreviewLayout();

					// hide the add more button
					hideAddMoreButton();

					// allow the folder to be dragged and dropped to a new
					// position
					allowDragAndDropReorderFolders(folder);

				}
				return true;
			}
		});

		// Register the same OnDragListener for all the views.
		// This method tells the view to listen for drag events.
		// When a view encounters a drag event it invokes the onDrag() method.
		folderLayoutContainer.setOnDragListener(this);

		// Tiles are appended in call order, so the row follows the iteration order of _folders.
		folderListLayout.addView(v);

	}

	private void showDocumentsContainer() {
		docsContainer.setVisibility(View.VISIBLE);
	}

	private void hideDocumentsContainer() {
		docsContainer.setVisibility(View.GONE);
	}

	private boolean isDocsContainerVisible() {
		// Both INVISIBLE and GONE count as not visible here and in the similar checks below.
		return docsContainer.getVisibility() == View.VISIBLE ? true : false;
	}

	private void showTipsContainer() {
		tipsLayout.setVisibility(View.VISIBLE);
		TextView tips = (TextView) tipsLayout.findViewById(R.id.tips);
		tips.setText("Drag and Drop your folder to the new position");
	}

	private void hideTipsContainer() {
		// INVISIBLE keeps the layout space of the tips, unlike the GONE that hideAfterDrop uses.
		tipsLayout.setVisibility(View.INVISIBLE);
	}

	private boolean isTipsContainerVisible() {
		return tipsLayout.getVisibility() == View.VISIBLE ? true : false;
	}

	private void showDocPreviewLayout() {
		doc_preview_layout.setVisibility(View.VISIBLE);
	}

	private void hideDocPreviewLayout() {
		doc_preview_layout.setVisibility(View.GONE);
	}

	private boolean isDocPreviewVisible() {
		return doc_preview_layout.getVisibility() == View.VISIBLE ? true
				: false;
	}

	private void showAddMoreButton() {
		add_more.setVisibility(View.VISIBLE);
	}

	private void hideAddMoreButton() {
		add_more.setVisibility(View.GONE);
	}

	/**
	 * Builds the create-folder dialog around a single EditText, which is reused each time the
	 * dialog opens.
	 */
	private void setUpAlertDialog() {
		final EditText input = new EditText(getActivity());
		AlertDialog.Builder save = new AlertDialog.Builder(getActivity());
		save.setTitle(AppUtil.getStringRes(R.string.please_name_your_folder))
				.setView(input)
				.setPositiveButton(AppUtil.getStringRes(R.string.positive_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// An empty name is turned into the default folder name inside
								// CreateFolderTask; the field is cleared so the next opening
								// starts blank.
								new CreateFolderTask()
										.execute(input.getText().toString());
								input.setText("");
							}
						})
				.setNegativeButton(AppUtil.getStringRes(R.string.action_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								_alertSave.cancel();
							}
						});

		_alertSave = save.create();
	}

	/**
	 * Selects a folder. It marks the matching tile selected, shows the folder name in the header,
	 * fills the documents list, stores folderPointer, loads the folder into the right-side drawer
	 * and unlocks the drawer. folderID must be a key in _folders.
	 */
	public void loadAdapter(long folderID) {
		L.d("loadAdapter:" + folderID);

		if (folderListLayout.getChildCount() > 0) {
			for (int i = 0; i < folderListLayout.getChildCount(); i++) {
				// Compares by value; for example, folderID 7 matches a tile tagged with Long 7.
				if (Long.valueOf(folderID).equals(folderListLayout.getChildAt(i).getTag())) {
					L.v("tags be similar "
							+ folderID
							+ " and "
							+ folderListLayout.getChildAt(i).getTag());
					folderListLayout.getChildAt(i).setSelected(true);

				} else {
					L.d("different tags..."
							+ folderID
							+ " and "
							+ folderListLayout.getChildAt(i).getTag());
					folderListLayout.getChildAt(i).setSelected(false);
				}

			}
		}
		L.i("setting background to folders");
		// Every tile gets the folder_states background again, so the selected state shows and
		// plain colours left by drag highlighting are replaced.
		for (int i = 0; i < folderListLayout.getChildCount(); i++) {

			folderListLayout.getChildAt(i).setBackgroundResource(
					R.drawable.folder_states);

		}

		final Folder folder = _folders.get(folderID);
		String folderName = folder.getName();
		// A folder with a null name is shown as "ERROR".
		if (folderName == null) {
			folderName = "ERROR";
		}

		folder_name.setText(folderName);
		folder_name.setTag(folderID);
		folder_name.setBackgroundDrawable(AppUtil
				.getDrawableRes(R.drawable.list_states));
		folder_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the header shows a toast with the folder name and its document count.
				AppUtil.showShortToast(folder_name.getText().toString()
						+ "\nDocuments:" + folder.getDocuments().size());
			}
		});

		if (_docsAdapter == null) {
			_docsAdapter = new DocumentsListViewAdapter(getActivity(),
					new ArrayList<AirScanDocument>(), this, title_for_type,
					passwordButton, dynamic_listview, renameButton,
					deleteButton, changeOrder, mDrawerLayout, collection_title);
			documentsListView.setAdapter(_docsAdapter);
		} else {
			L.d("docs adapter is not null");
		}

		// The adapter is cleared and then given this folder's document list.
		_docsAdapter.clear();
		_docsAdapter.setListItems(folder.getDocuments());
		L.i("notifying data set changed");
		_docsAdapter.notifyDataSetChanged();

		folderPointer = folderID;

		L.i("unlocking the drawer");

		// add in content to drawer

		L.i("adding content to the drawer");
		collection_title.setText(folder_name.getText().toString());

		L.i("creating rsd object");

		// RightSideDrawer fills the shared drawer widgets with the folder's contents;
		// onDrawerClosed later reads the edits back from dynamic_listview's adapter.
		RightSideDrawer rsd = new RightSideDrawer("FOLDER", folder,
				title_for_type, passwordButton, dynamic_listview,
				renameButton, deleteButton, changeOrder, mDrawerLayout,
				getActivity(), collection_title);

		rsd.setRightSideContents();
		rsd.setFolderSelection(folderPointer);
		rsd.setFolderCount(_folders.size());

		// The drawer is unlocked only now, after its contents match the selected folder.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

	}

	private void lockRightSideDrawer() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	private void unlockRightSideDrawer() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			// do nothing
			handled = true;
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			// highlight the folder under the drag
			v.setBackgroundColor(AppUtil.getColorRes(R.color.title_bar));
			v.invalidate();
			handled = true;
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
			// ignore
			handled = true;
			break;
		case DragEvent.ACTION_DRAG_EXITED:
			v.setBackgroundColor(Color.TRANSPARENT);
			v.invalidate();
			handled = true;
			break;
		case DragEvent.ACTION_DROP:
			L.d("*******drag drop****");

			L.v("dragTag:" + v.getTag());

			L.v("clipData:" + event.getClipData());

			// Clip data is only set when a folder is being reordered
			if (event.getClipData() != null) {

				ClipData.Item item = event.getClipData().getItemAt(0);
				// For example, the text "12_3" means folder 12, whose order number is 3.
				String clipText = item.getText().toString();

				// clip text is "<folder id>_<order number>"
				String[] folderParts = clipText.split("_");
				Long.parseLong(folderParts[0]);
				final long folder_orderNumber = Long.parseLong(folderParts[1]);

				// The folder under the drop point; its order number is the destination.
				Folder folder = _folders.get((Long) v.getTag());

				long folder_dragPosition = folder.getOrderNumber();

				// The list follows the iteration order of _folders, which is the database order.
				ArrayList<Folder> originalList = new ArrayList<Folder>();
				for (Map.Entry<Long, Folder> entry : new ArrayList<Map.Entry<Long, Folder>>(_folders.entrySet())) {
					originalList.add(entry.getValue());
				}

				for (int i = 0; i < originalList.size(); i++) {
				}
				int dragFolderPosition = 0;
				int actualPosition = 0;

				// Finds the list index of each order number. With orders [1,2,3,4], dragging "x_4"
				// onto the folder with order 2 gives dragFolderPosition 3 and actualPosition 1.
				for (int i = 0; i < originalList.size(); i++) {
					if (originalList.get(i).getOrderNumber() == folder_orderNumber) {
						dragFolderPosition = i;
					}

					if (originalList.get(i).getOrderNumber() == folder_dragPosition) {
						actualPosition = i;
					}
				}

				// Dropping a folder on itself only restores the browsing layout; break skips the
				// rest of this case, and ACTION_DRAG_ENDED later clears the highlight.
				boolean doNothing = dragFolderPosition == actualPosition;

				L.v("doNothing?" + doNothing);

				if (doNothing) {
					L.v("doing nothing...");
					hideAfterDrop();
					handled = true;
					break;
				}

				boolean atDestinationPosition = false;

				int tempChosenOne = dragFolderPosition;
				L.d("temp chosen one:" + tempChosenOne);
				// Moves the dragged folder one slot per pass. Each pass starts an
				// UpdateFolderOrderTask with the neighbour's id and order and the dragged folder's
				// id and order, gives the dragged folder the neighbour's order number, and swaps
				// the two entries. With orders [1,2,3,4], moving index 3 to index 1 takes two
				// passes, sending (3,4) and then (2,3).
				while (!atDestinationPosition) {
					if (dragFolderPosition > actualPosition) {
						/*
						 * Have to swap every folder on your way there until you
						 * get there
						 */
						tempChosenOne = dragFolderPosition - 1;

						L.v("swapping:" + dragFolderPosition + " and "
								+ tempChosenOne);
						new UpdateFolderOrderTask().execute(originalList
								.get(tempChosenOne).getID(), originalList
								.get(tempChosenOne).getOrderNumber(),
								"folders", getActivity(), originalList.get(
										dragFolderPosition).getID(),
								originalList.get(dragFolderPosition)
										.getOrderNumber());

						originalList.get(dragFolderPosition).setOrderNumber(
								originalList.get(tempChosenOne)
										.getOrderNumber());

						Collections.swap(originalList, dragFolderPosition,
								tempChosenOne);

						dragFolderPosition--;

					}

					else if (dragFolderPosition < actualPosition) {
						// The forward move mirrors the backward one: the neighbour is the next
						// entry and the index rises until it reaches the destination.
						tempChosenOne = dragFolderPosition + 1;
						L.v("swapping:" + dragFolderPosition + " and "
								+ tempChosenOne);
						new UpdateFolderOrderTask().execute(originalList
								.get(tempChosenOne).getID(), originalList
								.get(tempChosenOne).getOrderNumber(),
								"folders", getActivity(), originalList.get(
										dragFolderPosition).getID(),
								originalList.get(dragFolderPosition)
										.getOrderNumber());

						originalList.get(dragFolderPosition).setOrderNumber(
								originalList.get(tempChosenOne)
										.getOrderNumber());
						Collections.swap(originalList, dragFolderPosition,
								tempChosenOne);

						dragFolderPosition++;

					} else {
						atDestinationPosition = true;
					}
				}

				L.v("***END original order***");

				/**
				 * Reload the folders...handles the number swapping
				 */
				clearFolders();
				// The folders are reloaded so the tiles show the order numbers as stored;
				// LoadFoldersTask dismisses this dialog.
				_loading.show();
				new LoadFoldersTask().execute();
			}

			/**
			 * Nothing being dragged in this case, let's assume a
			 * DocumentPreviewLayout and save to selected folder
			 */
			else {
				L.d("SAVE the document to a folder");
				L.v("GONIG TO SHOW THE LOADING DIALOG");
				// The tile's tag gives the target folder id; SaveDocumentTask compares it with
				// folderPointer.
				_loading.show();
				L.v("Is the dialog showing???? " + _loading.isShowing());
				new SaveDocumentTask().execute((Long) v.getTag());
			}

			// Hide layout and display to user that they can save the document
			hideAfterDrop();
			// clear background of folder item
			v.setBackgroundColor(Color.TRANSPARENT);
			v.invalidate();

			handled = true;
			L.v("****************");
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			L.d("drag ended");
			// Every tile that listened to the drag receives this event, so every highlight is
			// cleared, including one left when a drop broke out early.
			v.setBackgroundColor(Color.TRANSPARENT);
			v.invalidate();

			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		final Folder folder;

		L.i("onClick");

		if (v.getId() == R.id.edit_folder) {

			L.d("clicked edit folder");

			folder = _folders.get(folderPointer);

			mDrawerLayout.openDrawer(right_frame);

			L.i("creating rsd object");

			// The drawer is rebuilt for the current folder; unlike loadAdapter, this path does not
			// call setFolderSelection.
			RightSideDrawer rsd = new RightSideDrawer("FOLDER", folder,
					title_for_type, passwordButton, dynamic_listview,
					renameButton, deleteButton, changeOrder, mDrawerLayout,
					getActivity(), collection_title);
			rsd.setRightSideContents();

			rsd.setFolderCount(_folders.size());

			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		else {
			L.i("proceeding");
			if (isDocsContainerVisible()) {
				L.d("selected a folder!");
				loadAdapter((Long) v.getTag());
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		L.i("I AM PAUSING THIS DOCUMENT FRAGMENT");
		clearFolders();
		onShareDialogComplete();

		if (loadFoldersTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadFoldersTask.cancel(true);
		}

	}

	private void clearFolders() {

		_folders.clear();

		if (_docsAdapter != null) {
			_docsAdapter.clear();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the activity's indeterminate progress indicator on resume.
		getActivity().setProgressBarIndeterminateVisibility(false);
		L.i("I AM RESUMING THIS DOCUMENT FRAGMENT");

		// Folders are loaded only when the map is empty; otherwise a loading dialog left showing
		// is dismissed.
		if (_folders.isEmpty()) {
			L.e("***going to load folders task***");
			loadFoldersTask = new LoadFoldersTask();
			loadFoldersTask.execute();
		} else {
			L.v("_folders is not empty....");
			if (_loading != null && _loading.isShowing()) {
				_loading.dismiss();
			}
		}
		L.v("end of onResume....");

		setUpAddMoreDialog();
	}

	private void setUpAddMoreDialog() {
		// A new selection dialog is created on each resume; the add-more listener shows it.
		this.selectionDialog = new AlertAddScanDialog(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		L.d("onItemClick--" + pos);

	}

	public void openDrawer() {
		L.d("openDrawer");
		mDrawerLayout.openDrawer(right_frame);
	}

	public void closeDrawer() {
		L.d("closeDrawer");
		// The drawer list must already have an adapter, which RightSideDrawer provides.
		ListAdapter adapter = dynamic_listview.getAdapter();
		int size = adapter.getCount();

		for (int i = 0; i < size; i++) {
		}
		mDrawerLayout.closeDrawer(right_frame);
	}

	/* BEGIN Right Side drawer Drawer Event Listener stuff */

	@Override
	public void onDrawerClosed(View drawerView) {
		// Writes the drawer's edits back when it closes. A deleted item only triggers a reload.
		// Otherwise, in folder mode a changed name runs RenameTask and changed document orders run
		// UpdateOrderTask; in document mode the same is done for the document name and its media
		// notes. Any change reloads all folders.
		final Folder folder;
		final ArrayList<AirScanDocument> listOfAirScanDocuments;

		final ArrayList<AirScanMediaNote> imagesHolder;
		final AirScanDocument document_ImagesFromDocument;

		L.i("onDrawerClosed");
		L.i("updating the order");

		boolean reload = false;
		String contentName;

		StableArrayAdapter<String> adapter;
		// The drawer list's adapter is the StableArrayAdapter filled by RightSideDrawer; it
		// carries the edited name, the type and the new row positions.
		adapter = (StableArrayAdapter<String>) dynamic_listview.getAdapter();
		contentName = adapter.getContentName();

		if (adapter.isContentDeleted()) {
			reload = true;
		} else {

			if (adapter.getType() == "FOLDER") {

				folder = _folders.get(folderPointer);
				listOfAirScanDocuments = folder.getDocuments();

				// positions gives, for each row as now shown, the 1-based index the item had
				// before. For [2,1,3], row 0 holds the second document, whose order must become 1.
				List<Integer> positions = adapter.getPositions();
				if (!contentName.equals(folder.getName())) {

					new RenameTask().execute(folder.getID(), contentName,
							"folders", getActivity());
					reload = true;
				}

				int size = adapter.getCount();

				L.d("POSITIONS: " + positions);
				for (int i = 0; i < size; i++) {
					// Positions are 1-based, so 1 is subtracted to index the list.
					AirScanDocument docToUpdate = listOfAirScanDocuments.get(positions
							.get(i) - 1);
					L.v("docToUpdate:" + docToUpdate.getDocumentName());
					int pos = i + 1;
					// Only documents whose order changed are written; the first change also sets
					// reload.
					if (docToUpdate.getDocumentOrderNumber() != pos) {
						if (!reload) {
							L.i("setting reload to true");
							reload = true;
						}
						/**
						 * Not the same, so start updating our orders
						 */

						L.v("SENDING...\ndocToUpdate.getOrder:"
								+ docToUpdate.getDocumentOrderNumber()
								+ " name:" + docToUpdate.getDocumentName()
								+ "pos:" + pos);

						L.v("DIFFERENT"
								+ listOfAirScanDocuments.get(i)
										.getDocumentName() + "-and-"
								+ adapter.getItem(i));

						new UpdateOrderTask().execute(
								docToUpdate.getDocumentId(), pos, "documents",
								getActivity());

						L.d("Exevuting update order task");

					}

				}

			}

			else {

				int size = adapter.getCount();
				L.i("size:" + size);

				folder = _folders.get(folderPointer);

				L.d("getting document selected from the adapter:"
						+ adapter.getDocSelected());

				// getDocSelected is an index into the current folder's document list.
				document_ImagesFromDocument = folder.getDocuments().get(adapter
						.getDocSelected());

				imagesHolder = document_ImagesFromDocument.getMediaNotes();

				if (!contentName.equals(document_ImagesFromDocument
						.getDocumentName())) {

					new RenameTask().execute(
							document_ImagesFromDocument.getDocumentId(),
							contentName, "documents", getActivity());

					reload = true;
				}

				L.d("DOC IMAGES:" + document_ImagesFromDocument);
				List<Integer> positions = adapter.getPositions();

				L.d("POSITIONS: " + positions);
				// Same remapping as for documents, applied to the media notes; the count comes
				// from the notes list, not from the adapter.
				for (int i = 0; i < imagesHolder.size(); i++) {
					int pos = i + 1;
					final AirScanMediaNote airscan_mediaNote = imagesHolder.get(positions
							.get(i) - 1);
					L.v("getting image id:"
							+ airscan_mediaNote.getMediaId() + " path:"
							+ airscan_mediaNote.getMediaPath()
							+ " image order: "
							+ airscan_mediaNote.getOrderNumber()
							+ " new order: " + pos);

					if (airscan_mediaNote.getOrderNumber() != pos) {

						L.v("im.getOrder:" + airscan_mediaNote.getOrderNumber()
								+ " pos:" + pos);
						if (!reload) {
							L.i("setting reload to true2");
							reload = true;
						}

						new UpdateOrderTask().execute(airscan_mediaNote.getMediaId(),
								pos, "media", getActivity());
						L.d("going to load folders task");

					}
				}

			}

		}

		// LoadFoldersTask returns folderPointer when that folder still exists, so the same folder
		// reopens after the reload.
		if (reload) {
			L.i("reloading...");
			clearFolders();

			_loading.show();

			L.i("loading folders");

			loadFoldersTask = new LoadFoldersTask();
			loadFoldersTask.execute();
		}

	}

	@Override
	public void onDrawerOpened(View view) {
		L.i("onDrawerOpened");
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	@Override
	public boolean onLongClick(View v) {
		// Consuming the long press means no click event follows it.
		return true;
	}

	/**
	 * Turns the preview into a drag handle for reordering a folder. It shows the folder's name and
	 * a generic icon and tags the view with "id_order" text, for example "12_3" for folder 12 with
	 * order 3; the drag sends that text as plain-text clip data, which onDrag parses.
	 */
	private void allowDragAndDropReorderFolders(final Folder folder) {

		/*
		 * Because drag and drop is going to be used to reorder the folders, it
		 * will be necessary to construct the data that will be held inside of
		 * the clip data in order to reorder folders appropriately
		 */
		documentThumbText.setText(folder.getName());
		documentPreviewThumb.setImageDrawable(AppUtil
				.getDrawableRes(R.drawable.ic_nav_docs2));

		/*
		 * Fetch the current order number to set up the data stored inside the
		 * clip data
		 */
		documentPreviewThumb.setTag(folder.getID() + "_"
				+ folder.getOrderNumber());

		// A touch starts the drag; returning false lets the event continue to the view's other
		// handlers.
		documentPreviewThumb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ClipData.Item item = new ClipData.Item(
						(String) v.getTag());

				String[] clipDescription = new String[1];
				clipDescription[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;

				ClipData dragData = new ClipData((CharSequence) v.getTag(),
						clipDescription, item);

				DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

				v.startDrag(dragData, // the data to be dragged
						shadowBuilder, // the drag shadow builder
						null, // no need to use local data
						0 // flags (not currently used, set to 0)
				);
				return false;
			}
		});

	}

	/**
	 * Shows a document as a draggable preview labelled with its name and page count, for example
	 * "Invoice (3pg)". The drag carries no clip data, which is how onDrag knows to file the
	 * document. With newDoc false, the document's id, parent and name go into the DocumentManager,
	 * and folderPointer becomes its parent, so dropping it on that folder changes nothing.
	 */
	private void allowDragAndDrop(
			final AirScanDocument airscanDocument, boolean newDoc,
			LinearLayout doc_preview_layout) {

		doc_preview_layout.setVisibility(View.VISIBLE);
		tipsLayout.setVisibility(View.VISIBLE);

		documentThumbText.setText(airscanDocument.getDocumentName()
				+ " (" + airscanDocument.getMediaNotesCount() + "pg)");

		/*
		 * Attempt to set the image image view
		 */
		String filePathForPreview = airscanDocument.getFirstImagePathForPreview();
		// True selects the layer arrangement without insets in BitmapWorkerTask.
		boolean isDocPreview = true;
		if (cancelPotentialWork(filePathForPreview, documentPreviewThumb)) {
			BitmapWorkerTask task = new BitmapWorkerTask(filePathForPreview,
					documentPreviewThumb, isDocPreview);
			AsyncDrawable asyncDrawable = new AsyncDrawable(
					getResources(), mLoadingBitmap,
					task);
			documentPreviewThumb.setImageDrawable(asyncDrawable);
			task.execute();
		}

		documentPreviewThumb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

				// Null clip data marks this drag as a document save rather than a folder reorder.
				v.startDrag(null, // the data to be dragged
						shadowBuilder, // the drag shadow builder
						null, // no need to use local data
						0 // flags (not currently used, set to 0)
				);
				return false;
			}
		});

		if (newDoc) {
			// -1 matches no folder, so SaveDocumentTask treats any drop target as a new folder.
			folderPointer = -1L;
		} else {

			// hide add more button
			add_more.setVisibility(View.GONE);

			DocumentManager docManager = DocumentManager.getInstance();
			docManager.setId(airscanDocument.getDocumentId());
			docManager.setParentFolder(airscanDocument
					.getDocumentParentFolder());
			docManager.setName(airscanDocument.getDocumentName());

			folderPointer = airscanDocument.getDocumentParentFolder();

		}

	}

	/** Cancels any pending work attempts if another image needs to be run **/
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		// Returns true when the caller should start a task: the view has no task, or its task is
		// for an empty or different path, in which case that task is cancelled. It returns false
		// when a task for the same path is already running; for example, a tile loading "/a.jpg"
		// asked for "/a.jpg" again.
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		boolean result = true;

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.mFilePathToDecode;
			// If data is not the same, cancel it
			if (bitmapData.isEmpty() || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns null when the view is null, its drawable is not an AsyncDrawable, or the weakly held
	 * task has been collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	/**
	 * Returns to browsing mode; showing the documents container enables tile clicks and long
	 * presses again.
	 */
	private void hideAfterDrop() {
		tipsLayout.setVisibility(View.GONE);
		doc_preview_layout.setVisibility(View.GONE);
		docsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work
	 * is in progress. Contains a reference to the actual worker task, so that
	 * it can be stopped if a new binding is required, and makes sure that only
	 * the last started worker task can bind its result.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		/**
		 * A weak reference keeps the drawable on the view from keeping the task reachable.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			// May return null once the task has been collected.
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Builds a tile or preview image off the UI thread from a file path. It is an inner class
	 * because it reads the fragment's resources and mLoadingBitmap. onPostExecute binds the result
	 * only if the view still shows this task's AsyncDrawable.
	 */
	class BitmapWorkerTask extends AsyncTask<Void, Void, LayerDrawable> {
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * The path that cancelPotentialWork compares against a new request.
		 */
		private String mFilePathToDecode;
		private boolean isDocumentPreview = false;

		public BitmapWorkerTask(String data, ImageView imageView,
				boolean isDocPreview) {
			mFilePathToDecode = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
			isDocumentPreview = isDocPreview;
		}

		/**
		 * Background processing. Doesn't use the UI thread.
		 */
		@Override
		protected LayerDrawable doInBackground(Void... params) {
			// String.valueOf turns a null path into the text "null", so the File constructor below
			// does not throw.
			final String filePathForPreview = String.valueOf(mFilePathToDecode);

			L.v("filePathForPreview-> " + filePathForPreview);

			Bitmap documentPreview = null;
			File imageFile = new File(filePathForPreview);

			// The media type comes from which extension constant the path contains, checked audio
			// first, then video, then image. A path that matches none of them leaves the preview
			// null.
			if (imageFile.exists()) {

				/**
				 * A file exists here that is either a video/audio/photo in
				 * which we will prepare
				 * 
				 */
				if (filePathForPreview.contains(MediaConstants.AUDIO_EXTENSION)) {
					// Audio has no frame to show, so a fixed drawable scaled to
					// AppUtil.convertToPixels(80) by convertToPixels(100) is used.
					documentPreview = Bitmap
							.createScaledBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.audio_playback_iphone), AppUtil
									.convertToPixels(80), AppUtil
									.convertToPixels(100), false);
				} else if (filePathForPreview
						.contains(MediaConstants.VIDEO_EXTENSION)) {

					documentPreview = ThumbnailUtils.createVideoThumbnail(
							filePathForPreview, MediaStore.Video.Thumbnails.MICRO_KIND);

				} else if (filePathForPreview
						.contains(MediaConstants.IMAGE_EXTENSION)) {

					// The whole image file is decoded and then scaled to convertToPixels(80) by
					// convertToPixels(120).
					documentPreview = Bitmap.createScaledBitmap(
							BitmapFactory.decodeFile(filePathForPreview),
							AppUtil.convertToPixels(80),
							AppUtil.convertToPixels(120), false);
				}

			}

			LayerDrawable layerDrawable;

			// Three results are possible. With no preview, the placeholder sits over two stack
			// icons with insets. For a document preview, the same layers are used without insets,
			// so every layer fills the bounds. Otherwise the preview sits over the icons with the
			// insets.
			if (documentPreview == null) {

				// document preview failed, use a regular place holder drawable
				// here
				Drawable mPlaceHolderDrawable = new BitmapDrawable(
						AppUtil.getResourcesInstance(),
						mLoadingBitmap);

				Drawable[] notesLayers = new Drawable[3];

				notesLayers[0] = AppUtil
						.getDrawableRes(R.drawable.airscan_doc_stack);
				notesLayers[1] = AppUtil
						.getDrawableRes(R.drawable.airscan_doc_stack);
				notesLayers[2] = mPlaceHolderDrawable;

				layerDrawable = new LayerDrawable(notesLayers);

				layerDrawable.setLayerInset(1, 30, 30, 0, 0);
				layerDrawable.setLayerInset(2, 50, 40, 0, 0);

			} else if (isDocumentPreview) {

				Drawable mPlaceHolderDrawable = new BitmapDrawable(
						AppUtil.getResourcesInstance(),
						documentPreview);

				Drawable[] notesLayers = new Drawable[3];

				notesLayers[0] = AppUtil
						.getDrawableRes(R.drawable.airscan_doc_stack);
				notesLayers[1] = AppUtil
						.getDrawableRes(R.drawable.airscan_doc_stack);
				notesLayers[2] = mPlaceHolderDrawable;

				layerDrawable = new LayerDrawable(notesLayers);

			} else {

				// document preview success!
				BitmapDrawable bmd = new BitmapDrawable(
						AppUtil.getResourcesInstance(),
						documentPreview);

				Drawable[] notesLayers = new Drawable[3];

				notesLayers[0] = AppUtil
						.getDrawableRes(R.drawable.airscan_doc_stack);
				notesLayers[1] = AppUtil
						.getDrawableRes(R.drawable.airscan_doc_stack);
				notesLayers[2] = bmd;

				layerDrawable = new LayerDrawable(notesLayers);

				layerDrawable.setLayerInset(1, 30, 30, 0, 0);
				layerDrawable.setLayerInset(2, 50, 40, 0, 0);

			}

			return layerDrawable;
		}

		/**
		 * Once complete, see if ImageView is still around and set bitmap.
		 */
		@Override
		protected void onPostExecute(LayerDrawable result) {
			// If we were cancelled, set the result to null
			if (isCancelled()) {
				result = null;
			}

			// A result is bound only if the view still points at this task, so a late result
			// cannot overwrite an image requested later.
			final ImageView imageView = getAttachedImageView();

			if (result != null && imageView != null) {
				setImageDrawable(imageView, result, true);
			}
		}

		private ImageView getAttachedImageView() {
			// Checks that the view still exists and that its current AsyncDrawable still refers to
			// this task.
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}
	}

	/**
	 * With the fade on, the result is wrapped in a two-layer TransitionDrawable and faded in over
	 * FADE_IN_TIME, with the loading bitmap as background so the placeholder shows during the
	 * fade.
	 */
	private void setImageDrawable(ImageView imageView, Drawable drawable,
			boolean shouldImageFadeIn) {
		L.e("*****");
		L.e("setting that image drawable after the bitmap worker task...");

		if (shouldImageFadeIn) {
			// transition drawable with a transparent drawable

			L.e("setting the image view to be a drawable with the fade in drawable...");

			Drawable[] layers = new Drawable[2];
			layers[0] = new ColorDrawable(android.R.color.transparent);
			layers[1] = drawable;

			TransitionDrawable transitionDrawable = new TransitionDrawable(
					layers);
			// Set background to loading bitmap
			imageView
					.setBackgroundDrawable(new BitmapDrawable(AppUtil
							.getResourcesInstance(), mLoadingBitmap));
			imageView.setImageDrawable(transitionDrawable);

			transitionDrawable.startTransition(FADE_IN_TIME);
		} else {
			L.e("setting the image view the normal way instead of with fade in...");
			imageView.setImageDrawable(drawable);
		}
		L.e("*****");
	}

	/**
	 * Replaces the placeholder used by tasks started later; tasks already running are not
	 * affected.
	 */
	public void setLoadingImage(Bitmap bitmap) {
		L.d("setting loading image...");
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		L.d("setting loading image2...");
		// Decodes the resource once into mLoadingBitmap, which all tiles then share.
		mLoadingBitmap = BitmapFactory.decodeResource(
				AppUtil.getResourcesInstance(), resId);
	}

	/**
	 * Load all folders from the database in a separate thread
	 * 
	 */
	private class LoadFoldersTask extends AsyncTask<Void, Long, Long> {

		/**
		 * Reads folders in database order into _folders, replacing entries that have the same id.
		 * It returns the first folder's id, or folderPointer when that folder is among those
		 * loaded; with ids [5,9], pointer 9 returns 9 and pointer -1 returns 5. With no folders it
		 * returns 0.
		 */
		@Override
		protected Long doInBackground(Void... params) {

			L.d("doing stuff in background...");
			Folder f;
			boolean gotIt = false;
			long id = 0;

			DBHelper dbHelper = DBHelper.getInstance(getActivity());
			ArrayList<Folder> tempListOfFolders = dbHelper.getFolders();

			for (Folder f_temp : tempListOfFolders) {

				L.d("loading folder:" + f_temp.getName());
				if (!gotIt) {
					L.i("got it???");
					id = f_temp.getID();
					gotIt = true;
				}

				f = f_temp;

				_folders.put((Long) f.getID(), f);
			}

			/**
			 * Make sure that the folder we new pointing to when we are first
			 * loaded to be the default if this is a new folder we be trying to
			 * save to
			 */
			if (_folders.containsKey(folderPointer)) {
				id = folderPointer;
			}

			L.d("returning from doing stuff in background....");
			return id;

		}

		@Override
		protected void onPostExecute(Long id) {

			L.v("onPostExecuting...");

			L.v("docs container is null?" + (docsContainer == null));

			L.i("calling setup");
			setup();

			// check to see if the docs container is visible, in which case if we
			// were coming from dragging and dropping, we will have a folder id
			// to
			// to use here
			if (isDocsContainerVisible() && id > 0) {

				L.v("***calling load adapter***");

				L.v("docs container is null?" + (docsContainer == null));

				loadAdapter(id);

				L.v("docs container is null?" + (docsContainer == null));

				L.v("after loading the daapter");

			} else {
				L.v("***setting folder folder pointer to be -1***");
				// set up the folder pointer to be NOT pointing to any existing
				// folders and creating a new document in a new folder
				folderPointer = -1L;
			}

			L.d("dismiss the LOADING dialog");
			_loading.dismiss();
			L.v("finished onPostExecute");

		}

	}

	/**
	 * Files the pending document into the folder id given in params[0]. It is called after a drop
	 * with no clip data. It returns the folder id when the document was moved, or -1 when the
	 * target equals folderPointer.
	 */
	private class SaveDocumentTask extends AsyncTask<Long, Void, Long> {

		protected Long doInBackground(Long... params) {
			Long folderId = -1L;

			L.i("FolderPointer: " + folderPointer + " params[0]:" + params[0]);

			// A null-aware comparison of boxed Longs by value.
			if (params[0] == null ? folderPointer != null : !params[0].equals(folderPointer)) {
				L.i("in the if...");
				L.i("params be..." + (params[0]));

				DocumentManager docManager = DocumentManager.getInstance();

				String documentName = docManager.getName();

				DBHelper dbHelper = DBHelper.getInstance(getActivity());
				ContentValues cv = new ContentValues();

				// iterate through the folder documents to assert uniqueness of
				// the document name(s)
				int counter = 0;
				// Counts the documents whose name contains the new name. For "Scan" in a folder
				// holding "Scan" and "Scan(1)", counter ends at 2 and the document is renamed
				// "Scan(2)".
				for (AirScanDocument doc : _folders.get(params[0])
						.getDocuments()) {
					L.i("doing something");
					String possibleDuplicateName = doc.getDocumentName() + "("
							+ (counter + 1) + ")";
					L.d("possibleName:" + possibleDuplicateName);
					if (doc.getDocumentName().contains(documentName)
							|| possibleDuplicateName.equals(documentName)) {
						counter++;
						L.i("pushing up count");
					}
				}

				L.i("Total doc count: " + counter);
				if (counter > 0) {
					documentName = documentName + "(" + counter + ")";
					// The rename is written under the DocumentManager's document id; cv is then
					// cleared so it can be reused for the folder change.
					cv.put("name", documentName);
					L.i("calling update...documents docId:"
							+ docManager.getId() + " docName" + documentName);
					dbHelper.update(cv, "documents",
							docManager.getId());

					cv.clear();
				}

				// The document goes to the end of the folder; if the largest order there is 4, it
				// gets 5.
				int order = dbHelper.getMaxOrderNumberForDocument(params[0]) + 1;

				// The document is read back from the database, so it carries any rename made
				// above.
				AirScanDocument doc = dbHelper.getDocument(docManager.getId());
				doc.setDocumentOrderNumber(order);

				// It is added to the folder in memory, so loadAdapter in onPostExecute lists it
				// before any reload.
				_folders.get(params[0]).addDocument(doc);

				L.v("calling update order task");

				// Two separate updates: first the owning folder, then the order number.
				cv.put("folder_id", params[0]);
				// update the document to belong to the new folder
				dbHelper.update(cv, "documents",
						docManager.getId());

				// update the order number in the documents table...
				// - necessary for keeping track of the order of documents
				// within folders of each major category

				ContentValues orderCV = new ContentValues();
				orderCV.put("order_number", order);

				L.v("calling update on the documents table for setting order number...");
				dbHelper.update(orderCV, "documents",
						doc.getDocumentId());

				folderId = params[0];

			}

			return folderId;

		}

		@Override
		protected void onPostExecute(Long folderId) {

			L.v("saveDocument onPostExecute");
			// -1 means no move happened, so the screen is left as hideAfterDrop set it.
			if (folderId != -1) {

				// Only log activity if there we actually have a file

				ActivityLog al = new ActivityLog(ActivityLog.Action.DRAG_FILE_TO_FOLDER);
				al.log();

				L.v("folderId:" + folderId);
				L.i("hide document preview layout");
				hideDocPreviewLayout();
				docsContainer.setVisibility(View.VISIBLE);

				L.v("before loading the adapter");
				loadAdapter(folderId);

				L.v("after load adapter");

				DocumentManager dm = DocumentManager.getInstance();

				// After the reset, folders are reloaded only when the manager's parent folder
				// differs from the target, which is then recorded as the parent.
				dm.reset();

				if (dm.getParentFolder() != folderId) {

					L.v("CALLING load folders task");
					dm.setParentFolder(folderId);

					// Reload folders via load folder task and get the new
					// DocumentManager with the folder id set to the document
					// manager
					loadFoldersTask = new LoadFoldersTask();
					loadFoldersTask.execute();
				} else {
					L.v("NOT GOING TO CALL LOAD FOLDERS TASK");
				}

			} else {
				L.v("FOLDER POINTER == -1");
				// stay on the screen, allow the user to choose a folder

			}

		}
	}

	/**
	 * Creates a folder from the typed name and adds it to _folders and the database.
	 */
	private class CreateFolderTask extends AsyncTask<String, Void, Folder> {

		@Override
		protected Folder doInBackground(String... params) {

			String name = params[0];
			// A blank name falls back to the default new-folder string.
			if (name.equals("")) {
				name = AppUtil.getStringRes(R.string.new_folder);
			}

			int counter = 0;
			// check programatically for uniqueness in folder name here
			for (Map.Entry<Long, Folder> entry : new ArrayList<Map.Entry<Long, Folder>>(_folders.entrySet())) {
				Folder folder = entry.getValue();
				L.v("COMPARING name:" + name + " folder.getName():"
						+ folder.getName());
				// Counts the existing names that contain the candidate. For "Work" beside "Work"
				// and "Work(1)", counter is 2 and the folder becomes "Work(2)".
				if (folder.getName().contains(name)) {
					L.i("updating the count...");
					L.i("fold.getName:" + folder.getName());
					L.v("2 COMPARING name:" + name + " folder.getName():"
							+ folder.getName());
					counter++;
				}
			}

			if (counter > 0) {
				name += "(" + counter + ")";
				L.v("name will be:" + name + " and the counter will be:"
						+ counter);
			}

			// The application context is passed here rather than the activity.
			DBHelper dbHelper = DBHelper
					.getInstance(getActivity().getApplicationContext());
			// The new folder is placed after all others: order is the current maximum plus one.
			long orderNumber = dbHelper.getMaxOrderNumber() + 1;

			ContentValues vals = new ContentValues();

			L.v("name gonna be:" + name);
			vals.put("name", name);
			L.v("orderNumber gonna be:" + orderNumber);
			vals.put("order_number", orderNumber);

			// The row id returned by the insert becomes the folder's key in _folders.
			long id = dbHelper.insert(vals, "folders");

			Folder folder = new Folder();
			folder.setName(name);
			folder.setID(id);
			L.v("setting folder orderNumber:" + orderNumber);
			folder.setOrderNumber(orderNumber);

			_folders.put(id, folder);

			return folder;

		}

		@Override
		protected void onPostExecute(Folder folder) {

			ActivityLog al = new ActivityLog(ActivityLog.Action.CREATE_FOLDER);
			al.log();

			L.i("Finished saving");

			// Only the new tile is appended, without a full setup(), so it lands at the end of the
			// row in line with its order number.
			buildFolderUI(folder.getName(), folder.getID(), folder);

		}

	}

	/**
	 * Shows the AlertAddScanDialog that onResume created, under the tag "SELECTION_TAG"; it
	 * depends on onResume having run before the button is pressed.
	 */
	public class AddMoreImagesToDocumentListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			selectionDialog.show(getFragmentManager(), "SELECTION_TAG");

		}
	}

}
