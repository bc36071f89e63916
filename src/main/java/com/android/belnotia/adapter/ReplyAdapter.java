/*
 * Binds Reply items to rows showing the author, an "@" reply target, a floor number, time, text,
 * an image grid and audio clips, reusing views through a ViewHolder. Playback state is read from
 * and changed through the shared Util.audioPath. Each row's reply button records its index in
 * replyPosition before notifying the registered Listener. After setContent the caller must call
 * notifyDataSetChanged.
 */
package com.android.belnotia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrozo.belnotia.util.Util;
import com.android.belnotia.R;
import com.android.belnotia.activity.ImagePagerActivity;
import com.android.belnotia.activity.view.AudioViewLayout;
import com.android.belnotia.activity.view.NoScrollGridView;
import com.android.belnotia.model.Reply;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

	/**
	 * Any Context is accepted, but imageBrower casts it to Activity, so opening images needs an
	 * Activity.
	 */
	private Context context;
	private List<Reply> list = new ArrayList<Reply>();
	/**
	 * Index of the last row whose reply button was tapped; -1 until one is.
	 */
	public int replyPosition = -1;
	
	public ReplyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the items without notifying the list view. A null list throws NullPointerException
	 * from addAll.
	 */
	public void setContent(List<Reply> list) {
		this.list.clear();
		this.list.addAll(list);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.question_reply_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list.get(position).content == null
				|| list.get(position).content.length() <= 0) {
			holder.contentTv.setVisibility(View.GONE);
		} else {
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.contentTv.setText(list.get(position).content);
		}
		ImageLoader.getInstance().displayImage(
				list.get(position).userImagePath, 
				holder.userImgV);
		Log.i("", "user pic url:" + list.get(position).userImagePath);
		
		holder.timeTv.setText(list.get(position).time + "");
		holder.userNameTv.setText(list.get(position).userName);
		// Floors count from 1: the row at position 0 shows "1".
		holder.floorTv.setText(position + 1+"");
		holder.replyToTv.setText("@"+list.get(position).replyTo);
		// imgs must not be null, since size() is called on it directly.
		if (list.get(position).imgs.size() == 0) {
			holder.gridView.setVisibility(View.GONE);
		} else {
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(new MyGridAdapter(
					list.get(position).imgs, context));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					imageBrower(pos,list.get(position).imgs);
				}
			});
		}

		holder.audioLayout.setVisibility(View.GONE);
		holder.audioLayout.refresh();
		if (list.get(position).audios != null
				&& list.get(position).audios.size() > 0) {
			holder.audioLayout.setVisibility(View.VISIBLE);
			holder.audioLayout.setAudios(list.get(position).audios);
			// 判断有没有出于播放中的
			for (int i = 0; i < list.get(position).audios
					.size(); i++) {
				AudioViewLayout.AudioInfo info = list.get(position).audios.get(i);
				// Only the matching clip is marked as playing; the other clips get no stopPlay or
				// stopLoading call here.
				if (Util.audioPath != null && info.audioUrl.equals(Util.audioPath)) {
					holder.audioLayout.showPlaying(i);
				}
			}

			final AudioViewLayout layout = holder.audioLayout;
			holder.audioLayout.setListener(new AudioViewLayout.OnClickListener() {
				@Override
				public void clickAudio(AudioViewLayout.AudioInfo audio) {
					
					// The listener gets onPlay on every clip tap, before playback is stopped or
					// started.
					if(listener != null) {
						listener.onPlay();
					}
					
					Log.i("", "util audio path:"+Util.audioPath+"---click audio url:"+audio.audioUrl);
					// Tapping the playing clip stops it. For any other clip, it is flagged as
					// loading, current playback is stopped and the clip is handed to
					// Util.playAudioPath. notifyDataSetChanged then rebinds the rows.
					if (Util.audioPath != null && Util.audioPath.equals(audio.audioUrl)) {
						Util.stopPlaying();
						audio.isLoading = false;
						layout.stopPlay(-1);
						layout.stopLoading();
						notifyDataSetChanged();
					} else {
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
		
		holder.replyV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// replyPosition is set first, so a listener can read it from the adapter inside
				// reply.
				replyPosition = position;
				if(listener != null) {
					listener.reply(position);
				}
			}
		});

		// Clears any click handler left on the recycled row, so a tap on the row itself starts
		// nothing.
		convertView.setOnClickListener(null);

		return convertView;
	}
	
	class ViewHolder {

		public ImageView userImgV;
		public TextView userNameTv;
		public TextView replyToTv;
		public TextView floorTv;
		public TextView timeTv;
		public TextView contentTv;
		public AudioViewLayout audioLayout;
		public NoScrollGridView gridView;
		public View replyV;

		public ViewHolder(View v) {
			userImgV = (ImageView) v.findViewById(R.id.reply_userImgV);
			userNameTv = (TextView) v.findViewById(R.id.userNameTv);
			replyToTv = (TextView) v.findViewById(R.id.replyNameTv);
			floorTv = (TextView) v.findViewById(R.id.replyFloorTv);
			timeTv = (TextView) v.findViewById(R.id.reply_timeTv);
			contentTv = (TextView) v.findViewById(R.id.reply_contentTv);
			audioLayout = (AudioViewLayout) v.findViewById(R.id.reply_audiosV);
			gridView = (NoScrollGridView) v.findViewById(R.id.reply_gridV);
			replyV = v.findViewById(R.id.replyV);
		}
	}
	
	/**
	 * 打开图片查看器
	 * @param position
	 * @param imgPath
	 */
	private void imageBrower(int position, List<String> imgPath) {
	    String[] urls = new String[imgPath.size()];
	    imgPath.toArray(urls);
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.activity_zoomin, R.anim.activity_zoomout);
	}
	
	/**
	 * Optional: every call site checks it for null, so with none set, taps only change playback or
	 * replyPosition.
	 */
	private Listener listener;
	
	public void setListener(Listener l) {
		listener = l;
	}
	
	/**
	 * Callbacks for a reply tap, which gets the row index, and for any audio tap.
	 */
	public interface Listener {
		
		public void reply(int position);
		
		public void onPlay();
	}
}
