/*
 * Shows an about screen with an expandable help list and a version label, and tracks passcode-lock
 * state in a shared preferences file named by the passcode string. initUI builds the group titles
 * first, then maps each title to a one-item description list, and binds both to the list adapter.
 * Pause and back press mark the app as locked, and leaving through the menu sets a flag that skips
 * the next prompt. onResume reads these flags to decide whether to launch PasscodeActivity, then
 * clears the skip flag.
 */
package com.welderia.airscan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.adapters.ExpListViewAdapter;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends Activity {
    private static String TAG = AboutActivity.class.getSimpleName();
    /**
     * Keyed by group title and kept in groupList order, because LinkedHashMap iterates in
     * insertion order.
     */
    Map<String, List<String>> descriptionCollection;
    /**
     * childList is scratch state: loadChild replaces it for each group, and createCollection
     * stores the current list in the map.
     */
    List<String> groupList, childList;
    private Context _context;
    private ExpandableListView elv;
    private ExpListViewAdapter elv_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = this;

        setContentView(R.layout.activity_about);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // Must run after setContentView, because initUI looks up views in that layout.
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    private void initUI() {
        // The group list has to exist before createCollection, which loops over it.
        createGroupList();
        createCollection();
        elv = (ExpandableListView) findViewById(R.id.expandableListView_about);
        elv_adapter = new ExpListViewAdapter(AboutActivity.this, groupList, descriptionCollection);
        elv.setAdapter(elv_adapter);
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                final String child = (String) elv_adapter.getChild(
                        groupPosition, childPosition);

                // Returning true marks the child click as handled, so the list takes no default
                // action.
                return true;
            }
        });

        TextView tv = (TextView) findViewById(R.id.app_version);
        // Shown as "<version label> <name>-<code>.db.<database version>", for example the label
        // followed by 3.0.0-17 when the name and code match BuildConfig.
        tv.setText(_context.getString(R.string.version) + " " + AppUtil.getVersionName() + "-" + AppUtil.getVersionCode() + ".db." + AppUtil.getDatabaseVersion());
    }

    private void createGroupList() {
        groupList = new ArrayList<String>();
        groupList.add(getString(R.string.exp_best));
        groupList.add(getString(R.string.exp_organize));
        groupList.add(getString(R.string.exp_view));
        groupList.add(getString(R.string.exp_share));
    }

    private void createCollection() {
        String best_results = getString(R.string.best_results);
        String organizing_scans = getString(R.string.organizing_scans);
        String sharing_scans = getString(R.string.sharing_scans);
        String viewing_scans = getString(R.string.viewing_scans);


        descriptionCollection = new LinkedHashMap<String, List<String>>();

        for (String guide : groupList) {

            // Picks the description by matching the title against the same four resources. A title
            // that matches none would store whatever childList already holds: the previous group's
            // list, or null on the first pass.
            if (guide.equals(AppUtil.getStringRes(R.string.exp_best))) {
                loadChild(best_results);
            } else if (guide.equals(AppUtil.getStringRes(R.string.exp_organize)))
                loadChild(organizing_scans);
            else if (guide.equals(AppUtil.getStringRes(R.string.exp_view)))
                loadChild(viewing_scans);
            else if (guide.equals(AppUtil.getStringRes(R.string.exp_share)))
                loadChild(sharing_scans);
            descriptionCollection.put(guide, childList);
        }
    }

    private void loadChild(String desc) {
        // A new list is made on every call, so map entries never share one list.
        childList = new ArrayList<String>();
        childList.add(desc);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home button included, takes this single branch.
        switch (item.getItemId()) {
            default:
                SharedPreferences sharedPref = getSharedPreferences(AppUtil.getStringRes(R.string.passcode), MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // keeps the passcode screen from showing on the next resume
                editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true);

                // commit writes synchronously, so the flag is saved before the activity finishes.
                editor.commit();
                this.finish();
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                return super.onOptionsItemSelected(item);
        }


    }


    @Override
    public void onBackPressed() {
        // Marks the app as locked, so the next resume can ask for the passcode again.
        super.onBackPressed();
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppUtil.getStringRes(R.string.passcode),
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
        editor.commit();
        overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
    }

    @Override
    protected void onPause() {

        super.onPause();

        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(AppUtil.getStringRes(R.string.passcode),
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Any pause counts as leaving the unlocked state; onResume then decides whether a prompt
        // is due.
        editor.putBoolean(AppUtil.getStringRes(R.string.isUnlocked), false);
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPref = getSharedPreferences(
                AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE);
        boolean isPasscodeBoolean = sharedPref.getBoolean(
                AppUtil.getStringRes(R.string.isPasscodeLock), false);
        boolean isUnlockedBoolean = sharedPref.getBoolean(
                AppUtil.getStringRes(R.string.isUnlocked), false);
        boolean appLaunchedBoolean = sharedPref.getBoolean(
                AppUtil.getStringRes(R.string.appLaunched), true);
        // Defaults to true, so if the flag was never written, no prompt is shown.
        boolean isIntentChanged = sharedPref.getBoolean(AppUtil.getStringRes(R.string.changedIntent), true);

        // The prompt shows only when the lock is enabled, the app is locked, and no navigation
        // flag is set. For example, after a menu exit from another screen set changedIntent, this
        // resume skips the prompt.
        if (!isUnlockedBoolean && isPasscodeBoolean && !isIntentChanged) { //passcode was set.

            SharedPreferences.Editor appLaunchedEditor = sharedPref.edit();
            // appLaunched is recorded as false before PasscodeActivity opens.
            appLaunchedEditor.putBoolean(AppUtil.getStringRes(R.string.appLaunched), false);
            appLaunchedEditor.commit();
        L.v("this should trigger hahahahahahahha");
            Intent intent = new Intent(this, PasscodeActivity.class);
            intent.putExtra(AppUtil.getStringRes(R.string.passcode_choice_key), AppUtil.getStringRes(R.string.passcode_unlock));
            // Starts the passcode screen in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }

        SharedPreferences.Editor editor = sharedPref.edit();
        // Clearing the flag after the check makes a navigation flag suppress only one resume. The
        // next pause, then resume, prompts again if the lock is on.
        editor.putBoolean(AppUtil.getStringRes(R.string.changedIntent), false);
        editor.commit();

    }

}
