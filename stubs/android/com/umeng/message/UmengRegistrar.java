// Stand-in for Umeng's push registration (com.umeng.message.UmengRegistrar), which no registry
// serves. The device token is made once per install and kept in the app's preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
	/**
	 * Never empty here; Umeng's returns an empty token until the device has registered.
	 */
	public static String getRegistrationId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
		String token = preferences.getString("device_token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("device_token", token).commit();
		}
		return token;
	}
}
