/*
 * A toggle screen that starts and stops the AirShare web server service and keeps its on/off state
 * in the default preference AIRSHARE_STATUS. It shows the device address in a tappable card that
 * shares that address. Turning the switch on is refused without Wi-Fi. runWeb and stopWeb read the
 * stored state before overwriting it, so the "running" and "ended" notifications appear only on a
 * real change. A receiver registered on resume listens for the "STOP" broadcast that WebServer's
 * handler sends on failure, and it turns sharing off.
 */
package com.welderia.airscan.airshare;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.airshare.services.WebServerService;
import com.welderia.airscan.customview.AirscanNotification;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.constants.Constants;

public class AirShareToggleFragment extends Fragment {
    /**
     * Created on the first resume and then kept, so the same instance is unregistered in onPause
     * and stopWeb and registered again on every resume.
     */
    AirServerEventReceiver mAirShareServiceReceiver;
    private Switch airshareSwitch;
    private LinearLayout croutonHolder;
    private TextView airshareDescription;
    private TextView ipAddress;
    private TextView info;
    private View croutonLayout;
    /**
     * Built at the end of onCreateView, which runs after the first handleAirshareStatus call, so
     * the notification helpers rebuild it if it is still null.
     */
    private AirscanNotification notification;

    @Override
    public void onPause() {
        super.onPause();
        L.v("on pause...");
        try {
            // Registered again on resume; turning sharing off may have unregistered it already.
            getActivity().unregisterReceiver(mAirShareServiceReceiver);
        } catch (IllegalArgumentException e) {
            L.w("receiver was not registered");
        }
        // The service outlives the paused fragment, so the user is reminded only while the switch
        // is on.
        if (airshareSwitch.isChecked()) {
            AppUtil.showLongToast("AirShare is still running! Please be sure to turn off when done.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        L.v("on resume...");

        // Both branches register with the same STOP filter; only the first resume has to create
        // the receiver.
        if (mAirShareServiceReceiver == null) {
            L.e("THE RECEIVER WAS NULL SO CREATE A NEW ONE");
            mAirShareServiceReceiver = new AirServerEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(AirServerEventReceiver.ACTION_STOP);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            getActivity().registerReceiver(mAirShareServiceReceiver,
                    filter);

        } else {
            L.e("THAT RECEIVER WAS ALREADY MADE!");
			/*
			 * FILTER FOR BROADCAST MESSAGE from the server
			 */
            IntentFilter filter = new IntentFilter();
            filter.addAction(AirServerEventReceiver.ACTION_STOP);
            filter.addCategory(Intent.CATEGORY_DEFAULT); // add the category
            getActivity().registerReceiver(mAirShareServiceReceiver,
                    filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.airshare_toggle_fragment, container, false);

        airshareSwitch = (Switch) v.findViewById(R.id.airshare_switch);
        croutonHolder = (LinearLayout) v.findViewById(R.id.crouton_viewgroup);
        airshareDescription = (TextView) v.findViewById(R.id.airshare_description);

        //Displaying the IP address info
        croutonLayout = inflater.inflate(R.layout.airshare_crouton, null);
        croutonHolder.addView(croutonLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ipAddress = (TextView) croutonLayout.findViewById(R.id.airshare_crouton_main);
        info = (TextView) croutonLayout.findViewById(R.id.airshare_crouton_info);
        //Make the card holder (crouton) click to send IP address
        croutonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.v("clicked layout");
                // The card holds a real address only while sharing is on; otherwise it shows the
                // disabled text, so a tap explains instead of sharing.
                if (airshareSwitch.isChecked()) {
                    sendIpLink();
                } else {
                    AppUtil.showLongToast(R.string.airshare_info_complete);
                }
            }
        });

        airshareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked(false) calls this listener again with isChecked false, which takes
                // the else branch and runs handleAirshareStatus(false), stopping the server and
                // storing the off state.
                if (isChecked && !AppUtil.isWifiConnected()) {
                    L.i("wifi isnt connected");
                    //turn the switch off
                    airshareSwitch.setChecked(false);
                    AppUtil.showLongToast(R.string.please_enable_wifi);

                } else {
                    L.i("wifi is connected");
                    //apply the switch state
                    handleAirshareStatus(isChecked);
                }
            }
        });
        // The listener is already attached, so when the restored state differs from the switch,
        // setChecked inside handleAirshareStatus calls this method again with the same value.
        if (!AppUtil.isWifiConnected()) {
            L.i("leave airshare disabled");
            handleAirshareStatus(false);
        } else {
            L.i("handle airshare as normal");
            boolean status = AppUtil.getDefaultPrefBool(Constants.AIRSHARE_STATUS, false);
            handleAirshareStatus(status);
        }

        setFontColor();
        initNotification();
        return v;
    }

    private void initNotification() {
        notification = new AirscanNotification(getActivity(),
                AppUtil.getStringRes(R.string.option_airshare),
                AppUtil.getStringRes(R.string.airshare_running_service),
                Constants.AIRSHARE_NOTIFICATION_ID,
                true);

    }


    private void sendIpLink() {
        String ipString = ipAddress.getText().toString();
        Uri ipAddr = Uri.parse(ipString);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Joining the Spanned from Html.fromHtml with + keeps only its text, so the message is the
        // share body, a space and the address without markup.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                AppUtil.getStringRes(R.string.airshare_share_body)
                        + " " + Html.fromHtml("<a href=\"" + ipAddr + "\">" + ipAddr.toString() + "</a>"));
        startActivity(shareIntent);

    }

    private void setFontColor() {
        airshareDescription.setTextColor(AppUtil.getColorRes(R.color.Black));
        ipAddress.setTextColor(AppUtil.getColorRes(R.color.White));
        info.setTextColor(AppUtil.getColorRes(R.color.White));
    }


    /**
     * The IP address of this device, and info
     * message about what is going on
     */
    public void updateIpAddress(String ip, String infoText) {
        ipAddress.setText(ip);
        info.setText(infoText);
    }

    /**
     * Starts or stops airshare and updates the switch and UI to match
     *
     * @param status true to turn airshare on, false to turn it off
     */
    public void handleAirshareStatus(boolean status) {
        L.v("handling airshare status " + status);

        // The switch is set first, so calls from the receiver or from onCreateView leave the
        // switch matching the server state.
        airshareSwitch.setChecked(status);
        if (status) {
            runWeb();
            displayEnabledUI();
        } else {
            stopWeb();
            displayDisabledUI();
        }
    }

    private void displayEnabledUI() {
        // If getIPAddress finds no IPv4 address it returns "", and the card shows just ":8080".
        updateIpAddress(WebServer.getIPAddress(true) + ":" + WebServer.SERVER_PORT,
                AppUtil.getStringRes(R.string.tap_to_send_link));
        croutonLayout.setBackgroundDrawable(AppUtil.getDrawableRes(R.drawable.blue_btn_states));

    }

    private void displayDisabledUI() {
        updateIpAddress(AppUtil.getStringRes(R.string.default_ip) + " " + AppUtil.getStringRes(R.string.set_disabled),
                "");
        croutonLayout.setBackgroundDrawable(AppUtil.getDrawableRes(R.drawable.red_button_states));
    }


    /**
     * Starts the web server service on the device
     */
    private void runWeb() {
        Intent webServerService = new Intent(getActivity(), WebServerService.class);
        getActivity().startService(webServerService);
        // The old state is read with default true, so an unset preference counts as "already on".
        // The notification appears only when the state moves from off to on, and not when a stored
        // on state is restored.
        if (!AppUtil.getDefaultPrefBool(Constants.AIRSHARE_STATUS, true)) {
            L.v("execute notifictaion");
            Uri ipUri = Uri.parse("http://" + WebServer.getIPAddress(true) + ":" + WebServer.SERVER_PORT);

            sendNotification(ipUri);
        }
        // Written after the check above so that the check sees the previous state.
        AppUtil.putDefaultPref(Constants.AIRSHARE_STATUS, true);
    }


    /**
     * Stops the web server service on the device
     */
    private void stopWeb() {
        if (mAirShareServiceReceiver == null) {
            L.w("receiver be null already");
        } else {
            L.w("receiver aint null");
        }
        try {
            // This can run inside the receiver's own onReceive, which leaves it unregistered until
            // the next resume. An IllegalArgumentException means the receiver was already
            // unregistered, for example by an earlier stop.
            getActivity().unregisterReceiver(mAirShareServiceReceiver);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        Intent webServerService = new Intent(getActivity(), WebServerService.class);
        getActivity().stopService(webServerService);

        //only make notification, if it was previously on!
        if (AppUtil.getDefaultPrefBool(Constants.AIRSHARE_STATUS, false)) {
            L.v("destroy that notification");
            interruptNotification();
        }
        AppUtil.putDefaultPref(Constants.AIRSHARE_STATUS, false);
    }

    /**
     * Shows the running service notification
     *
     * @param ipUri the Uri
     */
    private void sendNotification(Uri ipUri) {
        if (notification == null) {
            initNotification();
        }
        notification.showNotification(ipUri);
    }


    private void interruptNotification() {
        // The auto-cancel notice is passed with the same id as the running notification,
        // AIRSHARE_NOTIFICATION_ID.
        NotificationCompat.Builder deadNotice =
                new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.ic_nav_airshare)
                        .setContentTitle(AppUtil.getStringRes(R.string.option_airshare))
                        .setContentText(AppUtil.getStringRes(R.string.airshare_ended_service))
                        .setAutoCancel(true)
                        .setTicker(AppUtil.getStringRes(R.string.airshare_ended_service));
        if (notification == null) {
            initNotification();
        }
        notification.interruptedServiceNotification(Constants.AIRSHARE_NOTIFICATION_ID, deadNotice);

    }

    /**
     * Receives the "STOP" broadcast sent when the server fails and turns airshare off
     */
    public class AirServerEventReceiver extends BroadcastReceiver {
        /**
         * Matches the action that WebServer's handler broadcasts, so both sides must use this
         * constant.
         */
        public static final String ACTION_STOP = "STOP";

        @Override
        public void onReceive(Context context, Intent intent) {
            L.e("An Error Occurred with the connection");
            L.w("STOPPUING THE SERVER VIA THE BROADCAST METHOD");
            // A receiver registered this way runs on the main thread, so it can update the switch
            // and views directly.
            handleAirshareStatus(false);
        }

    }


}
