/*
 * Binds AirScanDocument objects to list rows showing name, page count, creation date and a
 * preview, and routes three tap areas per row. The info area opens GalleryActivity for the
 * document, the share area adds a ShareDialog fragment and asks the host to expand it, and the
 * edit area fills and opens a right side drawer. getView stores each row's position in view tags,
 * and the shared onClick reads it back to fetch the document from the adapter's own copy of the
 * list. setListItems and clearItems change the data so that the copy and the base adapter's list
 * stay in step.
 */
package com.welderia.airscan.adapters;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welderia.airscan.R;
import com.welderia.airscan.activity.GalleryActivity;
import com.welderia.airscan.fragments.ShareDialog;
import com.welderia.airscan.interfaces.HandleSlidingShareDialogInterface;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.DynamicListView;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.RightSideDrawer;
import com.welderia.airscan.util.constants.MediaConstants;
import com.welderia.airscan.util.documentmanager.AirScanDocument;

import java.util.ArrayList;

/*
 * The implementation of {@link ArrayAdapter} for the list of documents.
 */
public class DocumentsListViewAdapter extends ArrayAdapter<AirScanDocument> implements View.OnTouchListener, View.OnClickListener {

    private ArrayList<AirScanDocument> listOfAirScanDocuments;
    private Fragment _fragment;
    private HandleSlidingShareDialogInterface slidingShareDialogCallback;
    private TextView mTitleForType;
    private Button mPasswordButton;
    private DynamicListView mDynamicListView;
    private Button mRenameButton;
    private Button mDeleteButton;
    private TextView mChangeOrder;
    private DrawerLayout mDrawerLayout;
    private TextView mCollectionTitle;
    private Context mContext;
    private FrameLayout right_frame;


    /*
     * Constructor
     *
     * Parameters:
     *  context: The context this adapter is being used with; it must implement HandleSlidingShareDialogInterface.
     *
     *  documents: The list of documents to be displayed.
     *
     *  activity: The fragment this adapter is being used with.
     *
     *  The remaining views are handed to the right side drawer when a document is edited.
     */
    public DocumentsListViewAdapter(Context context, ArrayList<AirScanDocument> documents, Fragment activity, TextView title_for_type, Button passwordButton, DynamicListView dynamic_listview, Button renameButton, Button deleteButton, TextView changeOrder, DrawerLayout drawerLayout, TextView collection_title) {
        // The base adapter keeps the caller's list itself and counts rows from it, while the next
        // line copies it for getView, so later changes the caller makes to documents alter the
        // count but not the rows drawn.
        super(context, R.layout.document_list_item, documents);
        listOfAirScanDocuments = new ArrayList<AirScanDocument>(documents);
        _fragment = activity;
        // Throws ClassCastException at construction if the context does not implement
        // HandleSlidingShareDialogInterface.
        slidingShareDialogCallback = (HandleSlidingShareDialogInterface) context;
        mTitleForType = title_for_type;
        mPasswordButton = passwordButton;
        mDynamicListView = dynamic_listview;
        mRenameButton = renameButton;
        mDeleteButton = deleteButton;
        mChangeOrder = changeOrder;
        mDrawerLayout = drawerLayout;
        mCollectionTitle = collection_title;
        mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;


        // Only a fresh row is inflated, given its selector background and a ViewHolder; recycled
        // rows keep both and are just rebound below.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.document_list_item, null);
            rowView.setBackgroundDrawable(AppUtil.getDrawableRes(R.drawable.list_states));
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.preview = (ImageView) rowView.findViewById(R.id.doc_content_preview);
            viewHolder.date = (TextView) rowView.findViewById(R.id.doc_time_created);
            viewHolder.name = (TextView) rowView.findViewById(R.id.doc_name);
            viewHolder.shareHolder = (LinearLayout) rowView.findViewById(R.id.ll_share_area);
            viewHolder.editHolder = (LinearLayout) rowView.findViewById(R.id.ll_edit_area);
            viewHolder.docInfo = (RelativeLayout) rowView.findViewById(R.id.doc_info);


            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // With an empty copy the row is returned without data or listeners, so whatever a recycled
        // row last showed stays on it.
        if (!listOfAirScanDocuments.isEmpty()) {

            final AirScanDocument	airscanDocument	= listOfAirScanDocuments.get(position);
            boolean hasPreview;
            // A document with at least one media note gets a preview and a working share area;
            // with zero notes the share area only shows a toast.
            if (airscanDocument.getMediaNotesCount() > 0) {
                hasPreview = true;
            } else {
                hasPreview = false;
            }
            // onClick casts this tag back to Integer to pick the document to share.
            holder.shareHolder.setTag(position);
            // A document named Receipts with 3 media notes shows as "Receipts (3pg)".
            holder.name.setText(airscanDocument.getDocumentName() + " (" + airscanDocument.getMediaNotesCount() + "pg)");
            holder.date.setText(airscanDocument.getDocumentCreatedDate());
            holder.name.setTextColor(AppUtil.getColorRes(R.color.new_blue));
            holder.date.setTextColor(AppUtil.getColorRes(R.color.new_blue));
            if (hasPreview) {
                holder.preview.setPadding(3, 3, 3, 3);
                holder.preview.setBackgroundColor(Color.BLACK);
                // The first media path picks the placeholder by which extension constant it
                // contains, checked as image, then audio, then video, and only the first match
                // runs; Glide shows the placeholder until the path has loaded into the preview.
                if (airscanDocument.getFirstImagePathForPreview().contains(MediaConstants.IMAGE_EXTENSION)) {
                    Glide.with(mContext).load(airscanDocument.getFirstImagePathForPreview()).placeholder(R.drawable.ic_nav_scan2).into(holder.preview);
                } else if (airscanDocument.getFirstImagePathForPreview().contains(MediaConstants.AUDIO_EXTENSION)) {
                    Glide.with(mContext).load(airscanDocument.getFirstImagePathForPreview()).placeholder(R.drawable.audio_playback_iphone).into(holder.preview);
                } else if (airscanDocument.getFirstImagePathForPreview().contains(MediaConstants.VIDEO_EXTENSION)) {
                    Glide.with(mContext).load(airscanDocument.getFirstImagePathForPreview()).placeholder(R.drawable.ic_nav_video).into(holder.preview);
                }
                // Share taps on rows with content go to this adapter's onClick, which tells share
                // and edit apart by view id.
                holder.shareHolder.setOnClickListener(this);
            } else {
                // Clearing the bitmap stops a recycled row from showing another document's
                // preview.
                holder.preview.setImageBitmap(null);
                holder.preview.setBackgroundColor(Color.WHITE);
                holder.shareHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtil.showLongToast(AppUtil.getStringRes(R.string.add_scans_first));
                    }});
            }
            holder.docInfo.setTag(position);
            // The document id is stored under the R.id.any key, so it sits beside the position tag
            // instead of replacing it.
            holder.docInfo.setTag(R.id.any, airscanDocument.getDocumentId());
            // The listener captures this bind's final document, so every bind installs a new
            // listener that opens the document the row currently shows.
            holder.docInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent in = new Intent(getContext(), GalleryActivity.class);
                    in.putExtra("document", airscanDocument);

                    SharedPreferences sharedPref = _fragment.getActivity().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
                    // commit writes synchronously, so the flag is stored before the gallery
                    // activity is started below.
                    editor.commit();

                    _fragment.startActivity(in);
                    _fragment.getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
                }

            });
            holder.editHolder.setTag(position);
            holder.editHolder.setOnClickListener(this);

        }

        return rowView;
    }

    static class ViewHolder {

        public TextView date;
        public ImageView preview;
        public TextView name;
        public LinearLayout shareHolder;
        public RelativeLayout docInfo;
        public LinearLayout editHolder;
    }

    /**
     * Reads the internal copy, so it agrees with the rows drawn by getView; an out-of-range
     * position throws IndexOutOfBoundsException.
     */
    public AirScanDocument getDocument(int position) {
        return listOfAirScanDocuments.get(position);
    }


    /*
     * Replaces the documents shown by this adapter with the given list.
     */
    public void setListItems(ArrayList<AirScanDocument> documents) {
        L.d("setListItems");
        // The internal copy and the ArrayAdapter's own list are both rebuilt from documents.
        listOfAirScanDocuments.clear();
        listOfAirScanDocuments = new ArrayList<AirScanDocument>(documents);
        this.clear();
        this.addAll(documents);
    }


    /*
     * Logs the touch and returns false so the motion event is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        L.i("Touched a view");
        return false;
    }


    /*
     * Clears the documents shown by this adapter.
     */
    public void clearItems() {
        // The internal copy and the ArrayAdapter's list are emptied together, and the list is told.
        listOfAirScanDocuments.clear();
        this.clear();

    }


    /*
     * The share and edit button listeners set up in {@link #getView(int, View, ViewGroup)}
     */

    @Override
    public void onClick(View v) {

        // The drawer is looked up again from the tapped view's root on every click, replacing the
        // one given to the constructor.
        mDrawerLayout = (DrawerLayout) v.getRootView().findViewById(R.id.right_drawer_layout);

        // While the drawer reports itself selected, share and edit taps are ignored.
        if (!mDrawerLayout.isSelected()) {
            switch (v.getId()) {
                case R.id.ll_share_area:
                    L.v("Sharing dialog");
                    // The row's position tag picks the document; the fragment goes into
                    // share_dialog_container under the tag sliding_share_fragment, and only then
                    // is the host asked to expand it.
                    Fragment slidingShareFragment = new ShareDialog(listOfAirScanDocuments.get((Integer)v.getTag()), -1, false);
                    _fragment.getActivity().getFragmentManager().beginTransaction()
                            .add(R.id.share_dialog_container, slidingShareFragment, "sliding_share_fragment")
                            .commit();
                    slidingShareDialogCallback.expandSlidingShareDialog();
                    break;
                case R.id.ll_edit_area:
                    L.w("User wants to edit the file");

                    mCollectionTitle.setText(listOfAirScanDocuments.get((Integer)v.getTag()).getDocumentName());
                    L.w("creating rsd object");
                    // RightSideDrawer gets the DOCUMENT type, the document and the views passed to
                    // this adapter's constructor; setSelection and setRightSideContents run before
                    // the drawer is opened.
                    RightSideDrawer rsd = new RightSideDrawer("DOCUMENT", listOfAirScanDocuments.get((Integer)v.getTag()), mTitleForType, mPasswordButton, mDynamicListView, mRenameButton, mDeleteButton, mChangeOrder, mDrawerLayout, mContext, mCollectionTitle);
                    rsd.setSelection((Integer)v.getTag());
                    rsd.setRightSideContents();
                    mDrawerLayout = (DrawerLayout) v.getRootView().findViewById(R.id.right_drawer_layout);
                    right_frame = (FrameLayout) v.getRootView().findViewById(R.id.right_frame_content);
                    mDrawerLayout.openDrawer(right_frame);
                    break;
            }
        }


    }
}
