/*
 * Holds the paths and cached bitmap of one picture. Album items get their fields from the album
 * scan. Photos get their bitmap from setBitmap.
 */
package com.android.belnotia.model;

import android.graphics.Bitmap;

import com.garrozo.belnotia.util.Util;

import java.io.IOException;

/**
 * One picture: an image of the device's albums (filled by AlbumHelper) or a photo just taken
 * (bitmap set by the caller). Items are compared by identity, so the selection lists must hold
 * the same objects that the album grid shows.
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	private Bitmap bitmap;

	/**
	 * An album image is decoded from imagePath on first use, scaled down to at most 1000 pixels a
	 * side, and kept. Returns null when there is no bitmap and the file cannot be read.
	 */
	public Bitmap getBitmap() {
		// A bitmap given to setBitmap is returned as it is and imagePath is not read.
		if (bitmap == null && imagePath != null) {
			try {
				bitmap = Util.revitionImageSize(imagePath);
			} catch (IOException e) {
				// A failed read leaves bitmap null, so the next call tries to decode again.
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
