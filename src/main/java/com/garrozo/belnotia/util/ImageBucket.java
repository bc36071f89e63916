/*
 * Holds a named bucket of image items and their count.
 */
package com.garrozo.belnotia.util;

import com.android.belnotia.model.ImageItem;

import java.util.List;

public class ImageBucket {

	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
