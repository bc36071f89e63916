/*
 * Holds state shared across screens in static fields, plus helpers for URL encoding, downsampled
 * decoding and audio playback. The audio part keeps one MediaPlayer for the process: playAudioPath
 * loads and starts a clip and records the URL and layout it belongs to, and stopPlaying undoes all
 * of that and returns the player to idle, so calls go stop, then play.
 */
package com.garrozo.belnotia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.android.belnotia.activity.view.AudioViewLayout;
import com.android.belnotia.entity.TeacherDetail;
import com.android.belnotia.model.ImageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Shared static state and helpers; every field here is process-wide and shared by all screens.
 */
public class Util {

	/** A value as it goes into a query or form, so that & = + # % or a space in it stay part of it. */
	public static String encode(String value) {
		try {
			// Form encoding: "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The platform always supports UTF-8, so this fallback is not expected to run.
			return value;
		}
	}

	/**
	 * How many of selectBitmap the picture grids have counted in (their loading() thread raises it
	 * until it equals selectBitmap.size()).
	 */
	public static int max = 0;

	/**
	 * The pictures chosen for the question or reply being written, and the album screen's working
	 * copy of them (its finish button copies it back, leaving by back discards it).
	 */
	public static ArrayList<ImageItem> selectBitmap = new ArrayList<ImageItem>();
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * The teacher opened last and his picture; TeacherActivity shows the picture at once and
	 * clears both when it closes.
	 */
	public static TeacherDetail teacher;
	public static Bitmap teacherImg;

	/**
	 * Decodes the picture at path, halving its size until both sides are at most 1000 pixels.
	 * Example: 4000x3000 is decoded with inSampleSize 4, giving 1000x750.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// The first pass reads only the bounds; the stream is spent, so it is reopened.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Each round halves both sides once more by shifting; e.g. 1001x500 stops at i 1, since
		// 1001>>1 is 500, and decodes at 500x250.
		while ((options.outWidth >> i > 1000) || (options.outHeight >> i > 1000)) {
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		// 2 to the power i is always a power of two, which BitmapFactory uses as given.
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * Created on the first play and reused; stopPlaying resets it to idle but never releases it.
	 */
	private static MediaPlayer player;

	/**
	 * The URL of the clip now loading or playing, or null. The lists mark the row whose audioUrl
	 * equals it as playing.
	 */
	public static String audioPath;
	/**
	 * The layout of the clip last started, kept so that stopPlaying can clear its marks without
	 * the caller naming it.
	 */
	private static AudioViewLayout currentLayout;

	/**
	 * Plays one clip on the shared player and drives the layout's loading and playing marks.
	 * setDataSource only works on an idle player, so whatever played before must have been
	 * stopped with stopPlaying first.
	 */
	public static void playAudioPath(final AudioViewLayout.AudioInfo audio, final AudioViewLayout layout) {
		if (player == null) {
			player = new MediaPlayer();
		}
		try {
			// Recorded first, so that a stopPlaying during loading reaches this layout.
			currentLayout = layout;
			audio.isLoading = true;
			layout.startLoading();
			// On a player that is not idle setDataSource throws; the catch below then clears the
			// loading mark and audioPath.
			player.setDataSource(audio.audioUrl);
			// The listeners are set again on every play, so each refers to this call's audio and
			// layout.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					audio.isLoading = false;
					layout.stopLoading();
					layout.startPlaying();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion leaves the player in its completed state rather than idle, so the
					// next clip still needs stopPlaying first.
					audioPath = null;
					layout.stopPlay(-1);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// A clip that cannot be loaded or played ends like a finished one.
					audio.isLoading = false;
					audioPath = null;
					layout.stopLoading();
					layout.stopPlay(-1);
					// reset returns the player to idle, so after an error the next play works
					// without stopPlaying.
					mp.reset();
					return true;
				}
			});
			// Marks this URL as the current clip before preparing ends, so startPlaying finds it.
			audioPath = audio.audioUrl;
			// prepareAsync returns at once; onPrepared or onError follows later.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			audio.isLoading = false;
			audioPath = null;
			layout.stopLoading();
		}
	}

	/**
	 * Stops the clip (if any), clears the loading and playing marks of the layout it played in,
	 * and returns the player to idle for the next playAudioPath.
	 */
	public static void stopPlaying() {
		audioPath = null;
		if (currentLayout != null) {
			currentLayout.stopLoading();
			currentLayout.stopPlay(-1);
			currentLayout = null;
		}
		if (player != null) {
			try {
				// stop is only called while a clip plays; reset alone returns a player in any
				// other state to idle.
				if (player.isPlaying()) {
					player.stop();
				}
				player.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One course a teacher offers (t=yueke), with its price per way of teaching. -1 means the way
	 * is not offered.
	 */
	public static class Subject {
		public int infoId;
		public String name;
		public int t_price = -1;
		public int stu_price = -1;
		public int con_price = -1;
	}
}
