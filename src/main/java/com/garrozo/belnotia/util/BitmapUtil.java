/*
 * Cuts a bitmap to a circle as wide as its shorter side through Roundbitmap, e.g. 300x200 gives a
 * 200x200 circle.
 */
package com.garrozo.belnotia.util;

import android.graphics.Bitmap;

/**
 * Bitmap shapes for the pictures loaded from the server.
 */
public class BitmapUtil {

	/**
	 * Returns the middle square of bitmap cut to a circle, as wide as the bitmap's shorter side.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return Roundbitmap.createCircleImage(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
	}
}
