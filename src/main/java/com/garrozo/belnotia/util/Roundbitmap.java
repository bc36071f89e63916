/*
 * Draws an opaque circle on a new square bitmap, then paints the centre-cropped source through it,
 * so only the circle keeps pixels.
 */
package com.garrozo.belnotia.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Round head pictures.
 */
public class Roundbitmap {

	/**
	 * Returns a min x min bitmap holding the middle of source, scaled to cover it, cut to a circle
	 * (transparent outside). Example: a 200x100 source with min 200 becomes a 200x200 circle
	 * showing the middle 100x100 of the source.
	 */
	public static Bitmap createCircleImage(Bitmap source, int min) {
		// ARGB_8888 has an alpha channel, which leaves the corners outside the circle transparent.
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(min / 2f, min / 2f, min / 2f, paint);
		// Only the pixels under the circle drawn above take the source.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int side = Math.min(source.getWidth(), source.getHeight());
		// For the 200x100 example, side is 100, left 50 and top 0, so the source rectangle spans
		// 50 to 150 across; odd differences round down, e.g. 201 wide also gives left 50.
		int left = (source.getWidth() - side) / 2;
		int top = (source.getHeight() - side) / 2;
		canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, min, min), paint);
		return target;
	}
}
