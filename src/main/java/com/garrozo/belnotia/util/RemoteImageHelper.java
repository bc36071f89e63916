/*
 * Shows pictures from URLs in ImageViews through the shared ImageLoader, either as loaded or cut
 * to circles. Both methods return at once; the loader fetches and decodes in the background and
 * fills the view later.
 */
package com.garrozo.belnotia.util;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Loads pictures from the server into views through the app's ImageLoader (set up in
 * BelnotiaApplication, with memory and disc caches).
 */
public class RemoteImageHelper {

	/**
	 * Shows each loaded picture cut to a circle.
	 */
	private static final DisplayImageOptions ROUND_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					// The circle is as wide as the picture's shorter side, so a 120x80 picture
					// shows as an 80x80 circle.
					imageAware.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
				}
			}).build();

	/**
	 * Loads url into imageView in the background, with the app's default options.
	 */
	public static void loadImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/**
	 * Loads url into imageView as a round picture. adapter is the list adapter whose row holds
	 * imageView, or null outside lists; a recycled row needs nothing from it, because the loader
	 * only fills the view that last asked for a picture.
	 */
	public static void loadImageToRound(ImageView imageView, String url, BaseAdapter adapter) {
		// ROUND_OPTIONS is one shared object, so every round picture also goes into the memory and
		// disc caches.
		ImageLoader.getInstance().displayImage(url, imageView, ROUND_OPTIONS);
	}
}
