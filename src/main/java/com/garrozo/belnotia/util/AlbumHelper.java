/*
 * Collects the device's pictures into albums and keeps them in one shared helper. getHelper gives
 * the single instance, and init must run before the first read, because both queries use the
 * ContentResolver it stores. getImagesBucketList builds the albums on first use or on refresh. A
 * build first reads the thumbnail table into thumbnailList, then walks all images newest first,
 * adding each to its album's bucket along with its thumbnail path.
 */
package com.garrozo.belnotia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.belnotia.model.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures through MediaStore and groups them by album. One helper serves the
 * whole app and keeps the albums it has read, so the album screen gets the same ImageItem objects
 * each time it opens (the selection lists compare items by identity).
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	private final HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/**
	 * Keyed by BUCKET_ID; insertion order puts albums in the order their newest pictures appear,
	 * so the album holding the latest picture comes first.
	 */
	private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set even when the image query gives no cursor, so an empty result is also kept until a
	 * refresh.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Only the first call takes effect; pass the application context.
	 */
	public void init(Context context) {
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * The albums, each with its pictures newest first. refresh reads MediaStore again; otherwise
	 * the albums read before are returned.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// The list is new on each call, but the buckets and items in it are the kept ones; a
		// refresh replaces them all with new objects.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	/**
	 * Maps image id to the path of its thumbnail, where MediaStore has one.
	 */
	private void getThumbnail() {
		thumbnailList.clear();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		// A null cursor leaves the map empty, so every item built afterwards gets a null
		// thumbnailPath.
		if (cursor == null) {
			return;
		}
		try {
			int idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
			while (cursor.moveToNext()) {
				// A second thumbnail row for the same image id replaces the first.
				thumbnailList.put(cursor.getString(idColumn), cursor.getString(dataColumn));
			}
		} finally {
			cursor.close();
		}
	}

	private void buildImagesBucketList() {
		// Clearing first means a refresh drops albums whose pictures are gone.
		bucketList.clear();
		getThumbnail();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String id = cursor.getString(idColumn);
					String path = cursor.getString(dataColumn);
					// Rows with no file path are skipped and never start an album.
					if (path == null) {
						continue;
					}
					String bucketId = cursor.getString(bucketIdColumn);
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cursor.getString(bucketNameColumn);
						bucket.imageList = new ArrayList<ImageItem>();
						bucketList.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = path;
					item.thumbnailPath = thumbnailList.get(id);
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		hasBuildImagesBucketList = true;
	}
}
