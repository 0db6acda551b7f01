/*
 * Android service that builds a WebServer around itself when created and starts it, then stops it
 * when destroyed; onBind returns null, so clients can only start it, not bind to it.
 */
package com.welderia.airscan.airshare.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welderia.airscan.airshare.WebServer;
import com.welderia.airscan.util.L;

public class WebServerService extends Service {

	private WebServer server = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		L.e("HTTPSERVICE Creating and starting httpService");
		super.onCreate();
		if (server == null) {
			server = new WebServer(this);
		}

		server.startServer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		L.e("HTTPSERVICE Destroying httpService");
		if (server != null) {
			server.stopServer();
		}
	}

}
