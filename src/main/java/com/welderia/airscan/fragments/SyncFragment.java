package com.welderia.airscan.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welderia.airscan.R;
import com.welderia.airscan.adapters.SyncListViewAdapter;
import com.welderia.airscan.twitter.TwitterWebViewActivity;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.constants.Constants;

import java.util.LinkedHashMap;

/**
 * The Cloud screen: the cloud services a document can be shared to, each turned on or off by a
 * tap. A service's default-prefs boolean, named by the service, keeps its state; the share panel
 * offers the services that are on. Twitter turns on only once its sign-in returns a verifier.
 */
public class SyncFragment extends Fragment implements AdapterView.OnItemClickListener {

	static final int TWITTER_SIGN_IN_CODE = 77;

	private ListView mServices;

	/** Each cloud service's name, with the package of its app that documents are sent to. */
	static LinkedHashMap<String, String> cloudServices() {
		LinkedHashMap<String, String> services = new LinkedHashMap<String, String>();
		services.put(AppUtil.getStringRes(R.string.sync_facebook), "com.facebook.katana");
		services.put(AppUtil.getStringRes(R.string.sync_g_drive), "com.google.android.apps.docs");
		services.put("Box", "com.box.android");
		services.put(AppUtil.getStringRes(R.string.sync_dropbox), "com.dropbox.android");
		services.put(AppUtil.getStringRes(R.string.sync_twitter), "com.twitter.android");
		services.put(AppUtil.getStringRes(R.string.sync_sky), "com.microsoft.skydrive");
		services.put(AppUtil.getStringRes(R.string.sync_evernote), "com.evernote");
		return services;
	}

	static boolean isTurnedOn(String service) {
		return AppUtil.getDefaultPrefBool(service, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getActionBar().show();
		View view = inflater.inflate(R.layout.sync_fragment, container, false);
		mServices = (ListView) view.findViewById(R.id.sync_services);
		mServices.setAdapter(new SyncListViewAdapter(getActivity(), R.layout.sync_list_item, cloudServices()));
		mServices.setOnItemClickListener(this);
		showStates();
		return view;
	}

	private void showStates() {
		for (int i = 0; i < mServices.getCount(); i++) {
			mServices.setItemChecked(i, isTurnedOn((String) mServices.getItemAtPosition(i)));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String service = (String) parent.getItemAtPosition(position);
		boolean on = !isTurnedOn(service);
		if (on && service.equals(AppUtil.getStringRes(R.string.sync_twitter))) {
			// The sign-in result comes back through MainActivity, which hands it to this screen.
			Intent signIn = new Intent(getActivity(), TwitterWebViewActivity.class);
			signIn.putExtra(TwitterWebViewActivity.EXTRA_URL, Constants.TWITTER_SIGN_IN_URL);
			getActivity().startActivityForResult(signIn, TWITTER_SIGN_IN_CODE);
		} else {
			L.v(service + " turned " + (on ? "on" : "off"));
			AppUtil.putDefaultPref(service, on);
		}
		showStates();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TWITTER_SIGN_IN_CODE) {
			boolean signedIn = resultCode == Activity.RESULT_OK && data != null
					&& data.getStringExtra("oauth_verifier") != null;
			AppUtil.putDefaultPref(AppUtil.getStringRes(R.string.sync_twitter), signedIn);
			if (mServices != null) {
				showStates();
			}
		}
	}
}
