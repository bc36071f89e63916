/*
 * Static helpers that stretch a ListView to the summed height of all its rows, decode an image
 * file at a power-of-two reduced size, and drive one shared MediaPlayer for voice bubbles.
 * playAudioPath, stopPlaying and AudioViewLayout share player, audioPath and currentLayout:
 * playAudioPath records the URL and the bubble, the player's callbacks update that bubble, and
 * stopPlaying resets the player so it can take a new source. Toast copies the platform toast calls
 * but shows its text through MainActivity.
 */
package com.belnotia.english.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.belnotia.model.ImageItem;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.view.AudioViewLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shared static helpers; every field here is process-wide state shared by all callers.
 * The chosen pictures (selectBitmap, tempSelectBitmap) and their count (max) are the program's,
 * which its AlbumActivity and GalleryActivity fill.
 */
public class Util extends com.garrozo.belnotia.util.Util {

    // Lesson types, as the program's booking counts them (0 老师上门, 1 学生上门, 2 协商).
    public static final int TYPE_STUDENT = 1;
    public static final int TYPE_CONSULT = 2;
    public static final int TYPE_TEACHER = 0;
    

    /**
     * listview 在sv中展示
     * 
     * @param list
     */
    public static void adapteHeight(ListView list) {
	// Each row is built from the adapter and measured with unconstrained specs, so the list gets a
	// fixed height equal to its content; nothing happens without an adapter.
	ListAdapter listAdapter = list.getAdapter();
	if (listAdapter != null) {
	    int height = 0;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
		View listItem = listAdapter.getView(i, null, list);
		listItem.measure(0, 0);
		height += listItem.getMeasuredHeight();
	    }
	    ViewGroup.LayoutParams param = list.getLayoutParams();
	    // Dividers sit only between rows: three 50px rows with a 2px divider give 150 + 2*2 = 154.
	    param.height = height + (list.getDividerHeight() * (listAdapter.getCount() - 1));
	    list.setLayoutParams(param);
	}
    }

    /**
     * 缩放图片
     * 
     * @param path
     *            图片存储路径
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
	// The first decode only reads the bounds into options; the stream is reopened later because
	// this pass consumed it.
	BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeStream(in, null, options);
	in.close();
	int i = 0;
	Bitmap bitmap = null;
	while (true) {
	    // Finds the smallest i where both sides shifted right by i are at most 1000, then decodes
	    // with inSampleSize 2^i; a 3000x2000 image stops at i=2 and decodes to about 750x500.
	    if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	    }
	    i += 1;
	}
    }

    protected static MediaPlayer player;

    public static MediaPlayer getPlayer() {
	if (player == null) {
	    player = new MediaPlayer();
	}
	return player;
    }

    /**
     * URL last given to the player, or null once playback completes or stopPlaying runs;
     * AudioViewLayout.stopLoading compares its own URL with it.
     */
    public static String audioPath;
    static AudioViewLayout currentLayout;

    public static void playAudioPath(final AudioViewLayout.AudioInfo audio, final AudioViewLayout layout) {
	if (player == null) {
	    player = Util.getPlayer();
	}
	try {
	    currentLayout = layout;
	    audio.isLoading = true;
	    layout.startLoading();
	    // MediaPlayer accepts a data source only when idle, so a second clip needs stopPlaying,
	    // which resets the player, first; otherwise the exception is caught and printed.
	    player.setDataSource(audio.audioUrl);
	    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
		    mp.start();
		    audio.isLoading = false;
		    layout.stopLoading();
		    layout.startPlaying();
		}
	    });
	    // prepareAsync returns at once; onPrepared later starts playback and swaps spinner for
	    // animation, and its stopLoading call checks audioPath, which is set below.
	    player.prepareAsync();
	    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
		    audioPath = null;
		    if (layout != null) {
			layout.stopPlay(-1);
		    }
		}
	    });
	    audioPath = audio.audioUrl;
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public static void stopPlaying() {
	if (currentLayout != null) {
	    currentLayout.stopLoading();
	}
	audioPath = null;
	if (player != null) {
	    try {
		if (player.isPlaying()) {
		    player.stop();
		}
		player.reset();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	} else {
	    player = Util.getPlayer();
	}
    }

    public static class Subject {
	public int infoId;
	public String name;
	public int t_price = -1;
	public int stu_price = -1;
	public int con_price = -1;
    }

    public static class Toast {

	public static class ToastMessage {

	    String text;

	    public void show() {
		MainActivity.mActivity.showtishi(text);

	    }

	}

	public static int LENGTH_SHORT = 0;

	public static ToastMessage makeText(Context context, String text, int duration) {
	    ToastMessage toastMessage = new ToastMessage();
	    toastMessage.text = text;
	    return toastMessage;
	}
    }
}
