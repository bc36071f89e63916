/*
 * Tells whether the device has a connected network, through ConnectivityManager.
 */
package com.garrozo.belnotia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.belnotia.BelnotiaApplication;

/**
 * Network state of the device.
 */
public class NetWorkUtil {

	/**
	 * True when some network is connected. Reads the application context, so the application must
	 * have been created.
	 */
	public static boolean networkCanUse() {
		ConnectivityManager manager = (ConnectivityManager) BelnotiaApplication.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No manager counts as offline rather than failing.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, and a network still
		// connecting is not counted.
		return info != null && info.isConnected();
	}
}
