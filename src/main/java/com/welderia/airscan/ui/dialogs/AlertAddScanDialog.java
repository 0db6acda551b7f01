package com.welderia.airscan.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welderia.airscan.R;
import com.welderia.airscan.activity.MainActivity;
import com.welderia.airscan.adapters.ScanSelectionDialogAdapter;
import com.welderia.airscan.component.DrawerItem;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.constants.Constants;

import java.util.ArrayList;

/**
 * Alert Dialog that lets the user pick the type of media to add
 */
public class AlertAddScanDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String FROM_GALLERY = "from_gallery";
    ArrayList<DrawerItem> selectionList;
    ListView selectionListView;
    ScanSelectionDialogAdapter scanSelectionAdapter;
    boolean isFromGallery;

    /**
     * @param wasItFromGallery whether the dialog was opened from the gallery
     */
    public AlertAddScanDialog(boolean wasItFromGallery){
        // Chooses how a pick is handled: calling selectItem on the hosting MainActivity, or
        // restarting MainActivity through an intent.
        isFromGallery = wasItFromGallery;
        Bundle arguments = new Bundle();
        arguments.putBoolean(FROM_GALLERY, wasItFromGallery);
        setArguments(arguments);
    }

    /**
     * Used when the framework recreates the dialog; its arguments tell where it was opened.
     */
    public AlertAddScanDialog() {
    }

    /**
     * sets up the custom layout view for the dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        isFromGallery = getArguments().getBoolean(FROM_GALLERY);
        // The list is rebuilt each time the dialog is created; onItemClick reads the picked item
        // from it by position.
        selectionList = new ArrayList<>();
        selectionList.add(new DrawerItem(AppUtil.getStringRes(R.string.option_scan), R.drawable.ic_nav_scan2));
        selectionList.add(new DrawerItem(AppUtil.getStringRes(R.string.option_audio), R.drawable.ic_record_audio));
        selectionList.add(new DrawerItem(AppUtil.getStringRes(R.string.option_video), R.drawable.ic_nav_video));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View alertDialogCustomLayout = inflater.inflate(R.layout.custom_add_more_dialog,null);
        // The adapter gets this same list, so a clicked position indexes selectionList directly.
        scanSelectionAdapter = new ScanSelectionDialogAdapter(getActivity(),R.layout.nav_list_item,selectionList);
        selectionListView = (ListView) alertDialogCustomLayout.findViewById(R.id.add_to_document_selection_list);
        selectionListView.setAdapter(scanSelectionAdapter);
        selectionListView.setOnItemClickListener(this);
        builder.setView(alertDialogCustomLayout);

        return builder.create();
    }

    /**
     * when an item is clicked of pertaining to the type of media that want to be added the user is sent to either take a picture,
     * video or take an audio recording
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // This branch casts the host to MainActivity, so it must only run when MainActivity hosts
        // the dialog.
        if(!isFromGallery){
            // Items are matched by their localized name, not by position; a name that matches none
            // only dismisses.
            if(selectionList.get(position).getItemName().equals(AppUtil.getStringRes(R.string.option_scan))){
                ((MainActivity)getActivity()).selectItem(AppUtil.getStringRes(R.string.option_scan));
            }else if(selectionList.get(position).getItemName().equals(AppUtil.getStringRes(R.string.option_audio))){
                ((MainActivity)getActivity()).selectItem(AppUtil.getStringRes(R.string.option_audio));
            }else if(selectionList.get(position).getItemName().equals(AppUtil.getStringRes(R.string.option_video))){
                ((MainActivity)getActivity()).selectItem(AppUtil.getStringRes(R.string.option_video));
            }
            this.dismiss();

        }else{
            // Here the dialog is dismissed before navigating away.
            this.dismiss();
            if(selectionList.get(position).getItemName().equals(AppUtil.getStringRes(R.string.option_scan))){
                this.sendUserToAddMoreMedia(AppUtil.getStringRes(R.string.option_scan));
            }else if(selectionList.get(position).getItemName().equals(AppUtil.getStringRes(R.string.option_audio))){
                this.sendUserToAddMoreMedia(AppUtil.getStringRes(R.string.option_audio));
            }else if(selectionList.get(position).getItemName().equals(AppUtil.getStringRes(R.string.option_video))){
                this.sendUserToAddMoreMedia(AppUtil.getStringRes(R.string.option_video));
            }
        }
    }

    /**
     * restarts MainActivity showing the given media option
     * @param fragmentPosition name of the option to open
     */
    private void sendUserToAddMoreMedia(String fragmentPosition) {
        Intent i = new Intent(getActivity(), MainActivity.class);
        // The extra carries the option's name string.
        i.putExtra(Constants.FRAG_POSITION, fragmentPosition);
        // Clears activities above MainActivity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // commit writes synchronously, so the changedIntent flag is stored before the new
        // MainActivity starts.
        SharedPreferences prefs = getActivity().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);
        edit.commit();
        startActivity(i);
        getActivity().finish();//finishing activity
        // Must follow startActivity and finish so the slide animation replaces the default
        // transition.
        getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
    }
}
