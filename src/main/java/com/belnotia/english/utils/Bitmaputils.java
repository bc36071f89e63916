/*
 * Decodes drawable resources at a reduced sample size to save memory.
 */
package com.belnotia.english.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按所需大小解码图片
 */
public class Bitmaputils {

	/**
	 * Decodes the drawable at the largest power-of-two reduction that still covers reqWidth x
	 * reqHeight, e.g. a 2000x3200 picture for 480x800 is read at a quarter (500x800).
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the picture's size into outWidth and outHeight and allocates
		// no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// Doubles only while the halved size still meets both bounds; e.g. 1000x1000 for 600x600
		// stops at 1, since 1000/2 = 500 is below 600.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		// The second pass decodes the pixels at the chosen sample size.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
