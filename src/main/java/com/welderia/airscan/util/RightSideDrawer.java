/*
 * Fills and wires a drawer panel for editing either one folder or one document. For a folder it
 * lists the folder's document names; for a document it lists one row per image. Clicks on the
 * reorder, password, rename and delete controls open dialogs that launch background tasks. The
 * caller builds it with the views, sets the selection or folder count, then calls
 * setRightSideContents, which fills the list and attaches the listeners. _type picks both the list
 * that is built and the table name ("folders" or "documents") sent to the tasks, and _id is the
 * row each task acts on.
 */
package com.welderia.airscan.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.adapters.StableArrayAdapter;
import com.welderia.airscan.asynctasks.DeleteAllTask;
import com.welderia.airscan.asynctasks.DeleteTask;
import com.welderia.airscan.asynctasks.RenameTask;
import com.welderia.airscan.asynctasks.UpdatePdfPasswordTask;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.Folder;

import java.util.ArrayList;

public class RightSideDrawer implements View.OnClickListener{

    private static String TAG = RightSideDrawer.class.getSimpleName();
    /**
     * Only FOLDER is compared against; any other _type value, not just DOCUMENT, takes the
     * document branches.
     */
    private static String FOLDER = "FOLDER", DOCUMENT = "DOCUMENT";

    /**
     * Set only in the rename dialog's positive callback, to the text the user confirmed.
     */
    private String newNameText;

    private final String _type;
    /**
     * Must be a Folder when _type is FOLDER and an AirScanDocument otherwise, because every branch
     * casts it on that assumption.
     */
    private final Object _object;
    private TextView mTitleForType;
    private Button mPasswordButton, mRenameButton, mDeleteButton;
    private TextView mChangeOrder;
    private DrawerLayout mDrawerLayout;
    /**
     * Handed to the adapter through setDocSelected in the document branch; it stays null unless
     * setSelection ran first.
     */
    private Integer documentSelection;
    private Context mContext;
    private TextView mCollectionTitle;
    /**
     * Written only by setFolderCount and 0 until then; a value of exactly 1 makes a folder delete
     * run DeleteAllTask instead of DeleteTask.
     */
    private int _folderSize;
    /**
     * Row id passed to the password, rename and delete tasks. setRightSideContents sets it from
     * the folder or document, and setFolderSelection can replace it.
     */
    private Long _id;
    private DynamicListView mDynamicListView;

    /**
     * Only stores the views and data; no listener is attached and no list is filled until
     * setRightSideContents runs.
     */
    public RightSideDrawer(String type, Object object, TextView title_for_type, Button passwordButton,
                           DynamicListView dynamic_listview, Button renameButton,
                           Button deleteButton, TextView changeOrder, DrawerLayout drawerLayout,
                           Context context, TextView collection_title) {

        _type = type;
        _object = object;
        this.mTitleForType = title_for_type;
        this.mPasswordButton = passwordButton;
        this.mDynamicListView = dynamic_listview;
        this.mRenameButton = renameButton;
        this.mDeleteButton = deleteButton;
        this.mChangeOrder = changeOrder;
        this.mDrawerLayout = drawerLayout;
        this.mCollectionTitle = collection_title;
        mContext = context;

    }

    public void setRightSideContents() {

        if(_type.equals(FOLDER)) {

            // The password button is hidden and gets no listener here, so only a document drawer
            // can reach the passwordButton case in onClick.
            mPasswordButton.setVisibility(View.GONE);
            mTitleForType.setText(R.string.edit_folder_list);
            ArrayList<AirScanDocument> documentArrayList = ((Folder)_object).getDocuments();
            _id = ((Folder) _object).getID();
            ArrayList<String> stringArrayList = new ArrayList<String>();

            // One row per document, in folder order, labelled with its name; for example, a folder
            // of three documents gives three rows.
            for(int i=0; i<documentArrayList.size(); i++){

                AirScanDocument airScanDocument = documentArrayList.get(i);
                stringArrayList.add(airScanDocument.getDocumentName());
            }

            StableArrayAdapter<String> stableArrayAdapter = new StableArrayAdapter<String>(mContext,R.layout.text_view,stringArrayList);
            //pass type and content to adapter
            stableArrayAdapter.setType(_type);
            stableArrayAdapter.setContentName(((Folder)_object).getName());
            mDynamicListView.setAdapter(stableArrayAdapter);
            mDynamicListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        }
        else {

            mPasswordButton.setOnClickListener(this);
            mPasswordButton.setVisibility(View.VISIBLE);
            mTitleForType.setText(R.string.edit_file);
            AirScanDocument neudoc = ((AirScanDocument)_object);
            _id = neudoc.getDocumentId(); //sets id to home document
            ArrayList<AirScanMediaNote> imagesHolder = neudoc.getMediaNotes();
            ArrayList<String> stringArrayList = new ArrayList<String>();
            // Rows are labelled by 1-based position only, so two media notes give "Image 1" and
            // "Image 2", whatever the notes contain.
            for (int i = 0; i < imagesHolder.size(); i++) {

                stringArrayList.add("Image " + (i + 1));
            }
            StableArrayAdapter<String> stableArrayAdapter = new StableArrayAdapter<String>(mContext, R.layout.text_view, stringArrayList);
            //set current document
            stableArrayAdapter.setDocSelected(getDocumentSelection());
            stableArrayAdapter.setContentName(neudoc.getDocumentName());
            mDynamicListView.setAdapter(stableArrayAdapter);
            mDynamicListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        }

        // Runs for both branches, so the reorder, rename and delete controls are live whichever
        // type was built.
        setUpButtons();

    }

    public void setUpButtons() {

        mChangeOrder.setOnClickListener(this);

        mRenameButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);

    }

    @Override
    public void onClick(final View v) {

        // Dispatches on the clicked view's id; a click on a view with any other id does nothing.
        switch(v.getId()){

            case R.id.change_order:

                AppUtil.showShortToast("Press and hold on a name to change the order");

                break;

            case R.id.passwordButton:

                L.w("clicked password change");
                // Builds a dialog with a masked text field. Its three buttons set a new password,
                // dismiss, or reset the password for the current _id.
                AlertDialog.Builder builder_password = new AlertDialog.Builder(mContext);
                final EditText pass_input = new EditText(mContext);
                pass_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); //set input to be password type
                builder_password.setView(pass_input);
                builder_password.setTitle(R.string.password_protection)
                        .setMessage(R.string.password_protection2)
                        .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String password = pass_input.getText().toString();
                                L.i("updating the password");
                                // Sends whatever was typed, so confirming an empty field sends ""
                                // for the same row, exactly as the reset button does.
                                new UpdatePdfPasswordTask().execute(_id, password, "documents", mContext);

                            }
                        }).setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNeutralButton(R.string.reset_password, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The reset confirmation is shown at once, right after the task is
                        // started, not after it finishes.
                        new UpdatePdfPasswordTask().execute(_id, "", "documents", mContext);
                        AppUtil.getDialogBuilderWithAButton(mContext, R.string.password_has_been_reset, true).show();
                    }
                });
                builder_password.show();

            break;

            case R.id.renameButton:

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                final EditText input = new EditText(mContext);
                input.setInputType(InputType.TYPE_CLASS_TEXT);

                // The field is pre-filled with the current name, and setSelection at the text
                // length puts the cursor after the last character.
                if(_type.equals("FOLDER")){

                    //set view where user can edit the name of the collection
                    builder.setTitle(R.string.rename_folder);
                    //Set the default text to the folder name
                    input.setText(((Folder) _object).getName());
                    input.setSelection(input.getText().length());

                }
                else {

                    //set view where user can edit the name of the document
                    input.setText(((AirScanDocument) _object).getDocumentName());
                    builder.setTitle(R.string.rename_file);
                    input.setSelection(input.getText().length());

                }

                builder.setView(input);

                builder.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        newNameText = input.getText().toString();

                        // An empty entry changes nothing and starts no task, though the dialog
                        // still closes; an entry of only spaces is not empty and is accepted.
                        if(!newNameText.equals("")) {

                            // The visible title changes before RenameTask has run. The adapter is
                            // then given the same name, and the list must still hold the
                            // StableArrayAdapter set during setup for that cast to hold.
                            mCollectionTitle.setText(newNameText);

                            String table;
                            if(_type.equals("FOLDER"))
                                table = "folders";
                            else
                                table = "documents";

                            new RenameTask().execute(_id, newNameText, table, mContext);

                            //pass the new name to the adapter
                            ((StableArrayAdapter)mDynamicListView.getAdapter()).setContentName(newNameText);

                        }

                    }
                });

                builder.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });

                AlertDialog renameDialog = builder.create();
                renameDialog.show();
                // The window is only available after show(); forcing the soft input visible opens
                // the keyboard on the rename field straight away.
                renameDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                break;

            case R.id.deleteButton:

                String message;

                if (_type.equals("FOLDER"))
                    message = AppUtil.getStringRes(R.string.confirm_delete_folder);
                else
                    message = AppUtil.getStringRes(R.string.confirm_delete_file);

                AlertDialog.Builder builder_delete = new AlertDialog.Builder(mContext);
                builder_delete.setMessage(message)
                        .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                //DELETE SOMETHING
                                boolean delAll = false;
                                String table;
                                if (_type.equals("FOLDER")) {

                                    // Trace: with a folder count of 1, confirming runs
                                    // DeleteAllTask with only the context, ignoring _id and the
                                    // table. With a count of 2, it runs DeleteTask(_id,
                                    // "folders"). A document always uses DeleteTask.
                                    if (_folderSize == 1)
                                        delAll = true;

                                    table = "folders";
                                }
                                else
                                    table = "documents";

                                if (delAll)
                                    new DeleteAllTask().execute(mContext);
                                else
                                    new DeleteTask().execute(_id, table, mContext);

                                //set content deleted to true this updates the fragment
                                ((StableArrayAdapter) mDynamicListView.getAdapter()).setContentDeleted(true);

                                // The drawer closes right after the task starts and the adapter is
                                // flagged, without waiting for the delete to finish.
                                mDrawerLayout.closeDrawers();
                            }
                        })
                        .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder_delete.show();
                break;
        }
    }

    public Object getTheObject(){

        return _object;
    }

    /**
     * Must be called before setRightSideContents for a document, since the value is read only
     * while the adapter is built.
     */
    public void setSelection (Integer integer){

        documentSelection = integer;
    }

    public Integer getDocumentSelection(){

        return documentSelection;
    }

    /**
     * setRightSideContents overwrites _id from the object, so this takes effect only when called
     * after it.
     */
    public void setFolderSelection(Long folderPointer){

        this._id = folderPointer;
    }

    /**
     * Unboxes _id into a long, so _id must already be set; a null Long throws here.
     */
    public long getFolderSelection(){

        return this._id;
    }

    /**
     * Call before the delete dialog is confirmed; the value is read only in its positive callback.
     */
    public void setFolderCount(int size){

        _folderSize = size;

    }
}
