/*
 * Shows one voice message as a bubble whose width reflects its length, with an unread marker, a
 * loading spinner and a play icon that animates during playback. An AudioInfo comes through the
 * second constructor or setAudios, which inflate the views; taps on the bubble go to the
 * OnClickListener, and Util.playAudioPath then calls startLoading, stopLoading, startPlaying and
 * stopPlay here as the shared player prepares, plays and completes. stopLoading consults
 * Util.audioPath to decide whether the idle icon returns.
 */
package com.belnotia.english.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.utils.Util;

public class AudioViewLayout extends LinearLayout {

	private OnClickListener listener;
	View rootView;
	public AudioInfo audio;
	private Context context;
	TextView duration, audioV;
	View loadingVs, isListenV;
	ImageView playImgVs;
	boolean isPost = false;

	/**
	 * Static, so every bubble shares the width read by the latest constructor.
	 */
	private static int screenWidth;

	/**
	 * Inflated from XML: no child views exist until setAudios supplies an AudioInfo.
	 */
	public AudioViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	public AudioViewLayout(Context context, AudioInfo audio) {
		super(context);
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		this.audio = audio;
		this.setOrientation(LinearLayout.VERTICAL);
		getAudioViews();
	}

	public void setAudios(AudioInfo audio, boolean isPost) {
		this.audio = audio;
		this.isPost = isPost;
		getAudioViews();
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	public static interface OnClickListener {
		public void clickAudio(AudioInfo audio);
	}

	/**
	 * After refresh the icon and spinner references are null, so startLoading, startPlaying and
	 * stopPlay do nothing.
	 */
	public void refresh() {
		removeAllViews();
		audio = null;
		playImgVs = null;
		loadingVs = null;
	}

	public void reset() {
		try {
			// Rewinds the play animation to its first frame; a null icon or a drawable that is not
			// animated throws and is ignored.
			AnimationDrawable drawable = (AnimationDrawable) playImgVs.getDrawable();
			drawable.stop();
			drawable.selectDrawable(0);
		} catch (Exception e) {
		}
		invalidate();
	}

	public void listen() {
		// Marks the clip heard and hides its marker; needs setAudios or the second constructor to
		// have run first.
		audio.isListened = true;
		isListenV.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the bubble from audio and isPost, so both must be set first; own clips use the
	 * right-side layout, others the plain one, where isPost changes the background and idle icon.
	 */
	private void getAudioViews() {
		removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(context);
		ImageView playImg;
		if (audio.isMyAudio) {
			rootView = inflater.inflate(R.layout.findask_audio_dialog_right,
					null);
			playImg = (ImageView) rootView.findViewById(R.id.find_audio_dialog_playingV);
			playImg.setImageResource(R.drawable.loading_2x_3_right);
			isListenV = rootView.findViewById(R.id.islistenV);
			duration = (TextView) rootView.findViewById(R.id.findask_audio_dialog_durationTv);
			duration.setText(audio.duration + "''");

			audioV = (TextView) rootView.findViewById(R.id.findask_audio_dialog_audioV);
			// Width grows one step per ten seconds, capped at 6 steps here and 7 below: on a
			// 1080px screen a 25 s clip gives wi=3 and 1080/6 + 54*3 = 342px.
			int wi = audio.duration / 10 + 1;
			if (wi > 6) {
				wi = 6;
			}
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) audioV.getLayoutParams();
			param.width = screenWidth / 6 + screenWidth / 20 * wi;
			audioV.setLayoutParams(param);
		} else {
			rootView = inflater.inflate(R.layout.findask_audio_dialog, null);
			if (isPost) {
				TextView tv = (TextView) rootView.findViewById(R.id.findask_audio_dialog_audioV);
				tv.setBackgroundResource(R.drawable.duihuakuang_2x);
			}
			isListenV = rootView.findViewById(R.id.islistenV);
			playImg = (ImageView) rootView.findViewById(R.id.find_audio_dialog_playingV);
			if (!isPost) {
				playImg.setImageResource(R.drawable.loading_2x_3_m);
			} else {
				playImg.setImageResource(R.drawable.loading_2x_3_stop);
			}
			duration = (TextView) rootView.findViewById(R.id.findask_audio_dialog_durationTv);
			duration.setText(audio.duration + "''");

			audioV = (TextView) rootView.findViewById(R.id.findask_audio_dialog_audioV);
			int wi = audio.duration / 10 + 1;
			if (wi > 7) {
				wi = 7;
			}
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) audioV.getLayoutParams();
			param.width = screenWidth / 6 + screenWidth / 20 * wi;
			audioV.setLayoutParams(param);

		}
		if (audio.isListened) {
			isListenV.setVisibility(View.GONE);
		} else {
			isListenV.setVisibility(View.VISIBLE);
		}
		// The handler reads the audio field when tapped, so it reports whatever clip the bubble
		// holds at that moment.
		audioV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickAudio(audio);
				}
			}
		});

		playImgVs = playImg;
		loadingVs = rootView.findViewById(R.id.findask_audio_dialog_loadingV);
		addView(rootView,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void startLoading() {
		if (loadingVs != null) {
			loadingVs.setVisibility(View.VISIBLE);
		}
	}

	public void stopLoading() {
		if (loadingVs != null) {
			loadingVs.setVisibility(View.GONE);
		}
		// If Util no longer holds this bubble's URL as current, the play icon is put back to its
		// idle image too (after refresh there is no bubble and stopPlay does nothing).
		if (audio != null && Util.audioPath != null && Util.audioPath.equals(audio.audioUrl)) {
		} else {
			stopPlay(-1);
		}
	}

	public void startPlaying() {
		if (playImgVs != null) {
			// Picks the animated drawable matching the bubble variant; the cast requires it to be
			// an animation resource.
			if (audio.isMyAudio) {
				playImgVs.setImageResource(R.drawable.load_audio_right);
			} else {
				if (!isPost) {
					playImgVs.setImageResource(R.drawable.load_audio);

				} else {
					playImgVs.setImageResource(R.drawable.load_audio_post);
				}
			}
			AnimationDrawable playDrawable = (AnimationDrawable) playImgVs.getDrawable();
			playDrawable.start();
		}
	}

	public void showPlaying(int duration) {
		if (playImgVs != null) {
			if (audio.isMyAudio) {
				playImgVs.setImageResource(R.drawable.load_audio_right);
			} else {
				if (!isPost) {
					playImgVs.setImageResource(R.drawable.load_audio);
				} else {
					playImgVs.setImageResource(R.drawable.load_audio_post);
				}
			}
			AnimationDrawable playDrawable = (AnimationDrawable) playImgVs.getDrawable();
			playDrawable.start();
		}
	}

	public void stopPlay(int duration) {
		if (playImgVs != null) {
			// Restores the same idle image getAudioViews chose, replacing the animated drawable.
			if (audio.isMyAudio) {
				playImgVs.setImageResource(R.drawable.loading_2x_3_right);
			} else {
				if (!isPost) {
					playImgVs.setImageResource(R.drawable.loading_2x_3_m);
				} else {
					playImgVs.setImageResource(R.drawable.loading_2x_3_stop);
				}
			}
		}
	}

	public static class AudioInfo {
		public String audioUrl;
		public int duration;
		public boolean isMyAudio = false;

		/**
		 * isLoading is set by Util.playAudioPath while preparing; isListened starts true, so the
		 * unread marker shows only when a caller clears it.
		 */
		public boolean isLoading = false;
		public boolean isListened = true;
	}
}
