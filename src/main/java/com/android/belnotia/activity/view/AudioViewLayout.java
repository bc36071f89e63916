/*
 * Shows a vertical stack of voice-message rows, one per AudioInfo, each with a bubble sized by
 * duration, a play icon whose frame animation marks playback, and a loading indicator.
 * getAudioViews rebuilds every row from list and fills playImgVs and loadingVs so that index i of
 * each matches list index i, which the loading and playing methods rely on. A bubble tap records
 * its index in position and passes the AudioInfo to the listener from setListener; startPlaying,
 * showPlaying, stopPlay and reset then animate or rewind the icons.
 */
package com.android.belnotia.activity.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrozo.belnotia.util.Util;
import com.android.belnotia.R;

import java.util.ArrayList;
import java.util.List;

public class AudioViewLayout extends LinearLayout {
	private Context context;
	/**
	 * Replace it through setAudios; assigning it directly leaves the rows and the parallel icon
	 * and loading lists built from the old list.
	 */
	public List<AudioInfo> list;
	List<ImageView> playImgVs = new ArrayList<ImageView>();
	List<View> loadingVs = new ArrayList<View>();
	/**
	 * Static, so all instances share it and each constructor overwrites it with the display width
	 * in pixels, which sets the bubble widths.
	 */
	private static int screenWidth;
	private OnClickListener listener;
	/**
	 * -1 until a row is tapped; then the list index of the tapped audio. Back to -1 when the rows
	 * are rebuilt or cleared.
	 */
	private int position = -1;
	TextView audioV, duration;
	View v;

	public AudioViewLayout(Context context, List<AudioInfo> list) {
		super(context);
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		this.list = list;
		setOrientation(VERTICAL);
		getAudioViews();
	}

	/**
	 * Builds no rows: list stays null until setAudios, and of the methods that walk list only
	 * stopLoading checks for null.
	 */
	public AudioViewLayout(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		setOrientation(VERTICAL);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	public void setAudios(List<AudioInfo> list) {
		this.list = list;
		getAudioViews();
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 清空所有元素的容器
	 */
	public void refresh() {
		this.removeAllViews();
		playImgVs.clear();
		position = -1;
	}

	/**
	 * 设置当前播放条目的播放图标为停止状态（静态）
	 */
	public void reset() {
		Log.i("", "position=" + position);
		// Rewinds to frame 0 so the icon goes back to its static look. Rows rebuilt or cleared since
		// the tap are not animating, so there is nothing to rewind then.
		if (position != -1) {
			ImageView play = playImgVs.get(position);
			AnimationDrawable animationDrawable = (AnimationDrawable) play.getDrawable();
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
			invalidate();
		}
	}

	/**
	 * Own audio uses the right-aligned layout and icon, the rest the left ones. Each icon must be
	 * an AnimationDrawable, since every icon method casts to it, and it is stopped once set so
	 * rows start static.
	 */
	private void getAudioViews() {
		this.removeAllViews();
		playImgVs.clear();
		loadingVs.clear();
		position = -1;
		LayoutInflater inflater = LayoutInflater.from(context);
		// 添加语音条目
		for (int i = 0; i < list.size(); i++) {
			ImageView play;
			final AudioInfo audio = list.get(i);
			if (audio.isMyAudio) {
				v = inflater.inflate(R.layout.findask_audio_dialog_right, null);
				duration = (TextView) v.findViewById(R.id.findask_audio_dialog_durationTv);
				duration.setText(audio.duration + "'");
				audioV = (TextView) v.findViewById(R.id.findask_audio_dialog_audioV);
				// Width grows by 50 pixels per started ten units of duration, capped at seven
				// steps, above a fifth of the screen width less 200. On a 1080-pixel screen,
				// duration 25 gives d = 3 and 176 + 150 = 326; duration 90 gives d = 10, capped to
				// 7, so 176 + 350 = 526.
				int d = audio.duration / 10 + 1;
				if (d > 7) {
					d = 7;
				}
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) audioV.getLayoutParams();
				p.width = (screenWidth - 200) / 5 + d * 50;
				audioV.setLayoutParams(p);
				play = (ImageView) v.findViewById(R.id.find_audio_dialog_playingV);
				play.setImageResource(R.drawable.load_audio_right);

				AnimationDrawable animationDrawable = (AnimationDrawable) play.getDrawable();
				animationDrawable.stop();
			} else {
				v = inflater.inflate(R.layout.findask_audio_dialog, null);
				play = (ImageView) v.findViewById(R.id.find_audio_dialog_playingV);
				play.setImageResource(R.drawable.load_audio);
				AnimationDrawable animationDrawable = (AnimationDrawable) play.getDrawable();
				animationDrawable.stop();
				duration = (TextView) v.findViewById(R.id.findask_audio_dialog_durationTv);
				duration.setText(audio.duration + "''");
				audioV = (TextView) v.findViewById(R.id.findask_audio_dialog_audioV);
				int d = audio.duration / 10 + 1;
				if (d > 7) {
					d = 7;
				}
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) audioV.getLayoutParams();
				p.width = (screenWidth - 200) / 5 + d * 50;
				audioV.setLayoutParams(p);
			}
			final AnimationDrawable drawable = (AnimationDrawable) play.getDrawable();
			audioV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (View pb : loadingVs) {// 清空loadingV的tag
						pb.setTag("");
					}
					// indexOf uses equals, which AudioInfo does not override, so this matches by
					// identity and gives the first row holding this object; reset rewinds that
					// row.
					position = list.indexOf(audio);
					if (AudioViewLayout.this.listener != null) {
						AudioViewLayout.this.listener.clickAudio(audio);
					}
				}
			});

			playImgVs.add(play);// 添加到图片list里，方便以后调用
			// 添加loadingV，并加入loadingVs集合中,方便以后调用
			View pb = v.findViewById(R.id.findask_audio_dialog_loadingV);
			if (audio.isLoading) {
				pb.setVisibility(View.VISIBLE);
			}
			loadingVs.add(pb);
			addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 开始loading状态
	 */
	public void startLoading() {
		// Indexes loadingVs by list position, so list must be the one the rows were built from;
		// rows not flagged isLoading are left alone.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isLoading) {
				loadingVs.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 停止loading状态
	 */
	public void stopLoading() {
		if (list != null)
			for (int i = 0; i < list.size(); i++) {
				loadingVs.get(i).setVisibility(View.GONE);
			}
	}

	/**
	 * 显示当前播放音频所对应条目的播放动画
	 */
	public void startPlaying() {
		for (int i = 0; i < list.size(); i++) {
			// Starts every row whose audioUrl equals Util.audioPath, so rows sharing that URL all
			// animate; each audioUrl must be non-null because equals is called on it.
			if (list.get(i).audioUrl.equals(Util.audioPath)) {
				ImageView imgV = playImgVs.get(i);
				AnimationDrawable animationDrawable = (AnimationDrawable) imgV.getDrawable();
				animationDrawable.start();
			}
		}
	}

	/**
	 * 显示第position个语音条目正在播放（动态）
	 * 
	 * @param position
	 */
	public void showPlaying(int position) {
		// Does not set the field position, so a later reset does not rewind this row.
		ImageView imgV = playImgVs.get(position);
		AnimationDrawable animationDrawable = (AnimationDrawable) imgV.getDrawable();
		animationDrawable.start();
	}

	/**
	 * 停止第index个语音条目的播放，index为-1时停止全部条目
	 * 
	 * @param index
	 */
	public void stopPlay(int index) {
		if (index == -1) {
			if (playImgVs != null) {
				for (int i = 0; i < playImgVs.size(); i++) {
					ImageView imgV = playImgVs.get(i);
					AnimationDrawable animationDrawable = (AnimationDrawable) imgV.getDrawable();
					animationDrawable.stop();
					animationDrawable.selectDrawable(0);
				}
			}
		} else {
			ImageView imgV = playImgVs.get(index);
			AnimationDrawable animationDrawable = (AnimationDrawable) imgV.getDrawable();
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}
	}

	public interface OnClickListener {
		public void clickAudio(AudioInfo audio);
	}

	public static class AudioInfo {
		public boolean isMyAudio = false;// 是否是自己发送的
		public String audioUrl;
		public int duration;
		public boolean isLoading = false;// 是否需要显示loading
	}
}
