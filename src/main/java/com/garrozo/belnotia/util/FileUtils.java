/*
 * Saves bitmaps as JPEG files in one folder on external storage, whose path is fixed when the
 * class loads.
 */
package com.garrozo.belnotia.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the photos taken for questions and replies, under the app's folder on external storage
 * (the settings screen's clear-cache empties that folder).
 */
public class FileUtils {

	/**
	 * Folder of the saved photos, ending in "/". A photo saved as name is SDPATH + name + ".JPEG".
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/belnotia/photo/";

	/**
	 * Writes bm as SDPATH + picName + ".JPEG", creating the folder if needed. A failure is only
	 * printed.
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				// The result of mkdirs is not checked; if the folder is still missing,
				// FileOutputStream throws and the catch below prints it.
				dir.mkdirs();
			}
			File f = new File(SDPATH, picName + ".JPEG");
			// A file of the same name is overwritten.
			FileOutputStream out = new FileOutputStream(f);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				// Closing in finally releases the file even when compress or flush throws.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
