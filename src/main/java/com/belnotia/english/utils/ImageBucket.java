/*
 * Holds one photo album: its name, an image count and its image items.
 */
package com.belnotia.english.utils;

import com.android.belnotia.model.ImageItem;

import java.util.List;

/**
 * 相册实体
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public  List<ImageItem> imageList;
}
