/*
 * Hands text to the system share sheet as a plain-text send intent.
 */
package com.garrozo.belnotia.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares through Android's share sheet.
 */
public class Share {

	/**
	 * Offers text followed by url to the apps that take plain text.
	 */
	public static void share(Activity activity, String text, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Text and url are joined by one space; a null url appends the word null.
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
