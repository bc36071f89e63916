/*
 * Binds a list of Reply records to list rows, showing text, avatar, time, name, a score badge and
 * an audio player in each row. getView reuses rows through ViewHolder, then wires three click
 * paths. The audio player starts or stops playback through the shared Util.audioPath state. The
 * reply control records replyPosition and tells the Listener. The row itself opens ReplyActivity
 * or, in grade mode, AuditActivity after login and isGraded checks. Any message sent to the
 * handler only redraws every row.
 */
package com.belnotia.engilsh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.engilsh.audit.AuditActivity;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.constant.Reply;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.postdetail.QuestionDetailActivity;
import com.belnotia.english.reply.ReplyActivity;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Util;
import com.belnotia.english.view.AudioViewLayout;
import com.belnotia.english.view.PDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

	/**
	 * Both constructors cast to Activity, so passing a non-Activity Context throws
	 * ClassCastException when the adapter is built.
	 */
	private Activity context;
	/**
	 * The adapter's own copy, filled by setContent; positions handed to the Listener and to
	 * AuditActivity index into this list.
	 */
	private List<Reply> list = new ArrayList<Reply>();
	/**
	 * Holds the position of the last row whose reply control was tapped; it stays -1 until the
	 * first tap.
	 */
	public int replyPosition = -1;

	private Listener listener;
	/**
	 * In grade mode the reply marker is always hidden, and row taps go to the login, graded and
	 * audit checks instead of ReplyActivity.
	 */
	private boolean isGrade = false;
	/**
	 * Kept as a field so that tapping again while the already-graded dialog is showing does not
	 * open a second one.
	 */
	PDialog dialog;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		};
	};

	public ReplyAdapter(Context context) {
		this.context = (Activity) context;
	}

	public ReplyAdapter(Context context, boolean isGrade) {
		this.context = (Activity) context;
		this.isGrade = isGrade;
	}

	/**
	 * Clears and then copies, so later changes to the caller's list only appear after another
	 * setContent call; a null list throws NullPointerException after the clear.
	 */
	public void setContent(List<Reply> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void setListener(Listener l) {
		listener = l;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when none is recycled; otherwise the holder stored in the tag is
		// reused, so every field below must be set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.english_question_reply_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		if (list.get(position).content != null
				&& list.get(position).content.length() > 0) {
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.contentTv.setText(list.get(position).content);
		} else
			holder.contentTv.setVisibility(View.GONE);

		// repid is parsed as an integer, and any parse failure lands in the catch and hides the
		// marker. For example, "3" shows it outside grade mode, while "abc" hides it. INVISIBLE
		// keeps the marker's space in the layout.
		try {
			if (Integer.valueOf(list.get(position).repid) > 0 && !isGrade)
				holder.replyis.setVisibility(View.VISIBLE);
			else
				holder.replyis.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			holder.replyis.setVisibility(View.INVISIBLE);
		}

		// /////////////// 加载头像 /////////////////////////
		holder.userImgV.setImageResource(R.drawable.touxiang_2x);
		// The placeholder is set first so that a recycled row does not show the previous user's
		// avatar while this one loads.
		ImageLoader.getInstance().displayImage(list.get(position).userImagePath,
				holder.userImgV);
		Log.i("", "user pic url:" + list.get(position).userImagePath);
		holder.timeTv.setText("" + list.get(position).time);
		holder.userNameTv.setText(list.get(position).userName);
		if (list.get(position).audios != null
				&& list.get(position).audios.size() > 0) {
			holder.floorTv.setVisibility(View.VISIBLE);
			// With audios present, a score of 85 reads "85分", while a score of 0 shows the
			// no-rating text instead.
			String text = list.get(position).score + "分";
			if (list.get(position).score == 0)
				text = "暂无评分";
			holder.floorTv.setText(text);
			holder.floorTv.setTextColor(0xFFFF9900);
			holder.floorTv.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.rounded_rectange_shapge_yellow));
		} else
			holder.floorTv.setVisibility(View.GONE);
		// The player is hidden and refreshed before rebinding, because a recycled row may still
		// hold another reply's audio state.
		holder.audioLayout.setVisibility(View.GONE);
		holder.audioLayout.refresh();
		if (list.get(position).audios != null
				&& list.get(position).audios.size() > 0) {
			holder.audioLayout.setVisibility(View.VISIBLE);
			holder.audioLayout.setAudios(list.get(position).audios.get(0), true);
			// Marks as playing only the audio whose URL equals the globally playing path; for each
			// other audio, stopLoading is called.
			for (int i = 0; i < list.get(position).audios.size(); i++) {
				AudioViewLayout.AudioInfo audio = list.get(position).audios.get(i);
				if (Util.audioPath != null
						&& audio.audioUrl.equals(Util.audioPath)) {
					holder.audioLayout.showPlaying(i);
				} else {
					holder.audioLayout.stopLoading();
				}
			}
			// A final copy lets the anonymous listener reach this row's player.
			final AudioViewLayout layout = holder.audioLayout;
			holder.audioLayout
					.setListener(new AudioViewLayout.OnClickListener() {
						@Override
						public void clickAudio(final AudioViewLayout.AudioInfo audio) {
							// 听录音打分
							if (!audio.isListened) {
								Internet.listen(list.get(position).id, handler);
								audio.isListened = true;
							}
							if (listener != null) {
								listener.onPlay();
							}
							Log.i("", "util audio path:" + Util.audioPath
									+ "---click audio url:" + audio.audioUrl);
							// 需要停止当前播放的录音并刷新列表
							if (Util.audioPath != null
									&& Util.audioPath.equals(audio.audioUrl)) {
								Util.stopPlaying();
								audio.isLoading = false;
								layout.stopPlay(-1);
								layout.stopLoading();
								notifyDataSetChanged();
							} else {
								// 开始播放或者下载录音
								audio.isLoading = true;
								layout.stopPlay(-1);
								layout.stopLoading();
								Util.stopPlaying();
								Util.playAudioPath(audio, layout);
								notifyDataSetChanged();
							}
						}
					});
		}
		// // 设置界面监听//////////////////////////
		holder.replyV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyPosition = position;
				if (listener != null)
					listener.reply(position);
			}
		});

		if (!isGrade) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the reply, and its post when present, to the next screen through
					// QuestionDetailActivity's static fields rather than intent extras.
					Intent intent = new Intent(context, ReplyActivity.class);
					QuestionDetailActivity.reply = list.get(position);
					if (list.get(position).post != null)
						QuestionDetailActivity.post = list.get(position).post;
					context.startActivity(intent);
				}
			});

		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order: not logged in opens Login, an already-graded reply
					// shows the dialog, and otherwise AuditActivity opens with this list position.
					if (!MyApplication.mApplication.isIslogin()) {
						Util.Toast.makeText(context, "请先登陆",
								Util.Toast.LENGTH_SHORT).show();
						MyApplication.mApplication.setBack(12);
						Intent intent = new Intent(context, Login.class);
						context.startActivity(intent);
					} else if (list.get(position).isGraded) {
						if (dialog == null || !dialog.isShowing()) {
							dialog = new PDialog(context,
									R.style.selectorDialog, "这条你已经评论过");
							dialog.show();
						}
					} else {
						Intent i = new Intent(context, AuditActivity.class);
						i.putExtra("position", position);
						context.startActivity(i);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the row's child views, so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		public ImageView userImgV;
		public TextView userNameTv, contentTv;
		public TextView floorTv;
		public TextView timeTv;
		public View replyV;
		public ImageView replyis;
		public AudioViewLayout audioLayout;

		public ViewHolder(View v) {
			userImgV = (ImageView) v.findViewById(R.id.reply_userImgV);
			userNameTv = (TextView) v.findViewById(R.id.userNameTv);
			floorTv = (TextView) v.findViewById(R.id.replyFloorTv);
			timeTv = (TextView) v.findViewById(R.id.reply_timeTv);
			contentTv = (TextView) v.findViewById(R.id.reply_contentTv);
			audioLayout = (AudioViewLayout) v.findViewById(R.id.reply_audiosV);
			replyV = v.findViewById(R.id.replyV);
			replyis = (ImageView) v.findViewById(R.id.replyis);
		}
	}

	public interface Listener {
		/**
		 * 点击回复
		 * 
		 * @param position
		 */
		public void reply(int position);

		/**
		 * 有人播放录音
		 */
		public void onPlay();
	}
}
