// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no registry serves.
// It keeps the page sessions that the app reports in memory and writes them to the log; nothing
// is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

	public static synchronized void onResume(Context context) {
		resumedAt.put(context.getClass().getName(), System.currentTimeMillis());
	}

	public static synchronized void onPause(Context context) {
		Long start = resumedAt.remove(context.getClass().getName());
		if (start != null) {
			Log.d(TAG, context.getClass().getSimpleName() + " shown for " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	public static synchronized void onKillProcess(Context context) {
		resumedAt.clear();
	}

	/**
	 * Only logs, whereas Umeng's updateOnlineConfig fetches the app's online parameters from its
	 * server.
	 */
	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "online config: local defaults");
	}
}
