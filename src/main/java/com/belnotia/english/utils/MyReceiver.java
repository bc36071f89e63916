/*
 * Recomputes the app's shared connection state on each broadcast it receives, storing 1 for Wi-Fi,
 * 2 for mobile data and 0 for none in MyApplication.
 */
package com.belnotia.english.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnotia.english.application.MyApplication;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception is swallowed. If one comes after the reset to 0, the stored value stays 0;
		// if one comes before it, the previous value stays.
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// Wi-Fi wins when both are connected; with neither, the app is offline (0).
			MyApplication.mApplication.setConnect(0);
			if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
				MyApplication.mApplication.setConnect(1);
			} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
				MyApplication.mApplication.setConnect(2);
			}
		} catch (Exception e2) {
		}
	}

}
