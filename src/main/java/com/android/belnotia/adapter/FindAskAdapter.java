/*
 * Binds Question items to list rows showing the author, time, comment count, shortened text, an
 * image grid and audio clips. Rows are recycled through a ViewHolder kept in the view tag, so
 * getView sets every visibility both ways to avoid stale state from an earlier item. Audio state
 * lives in the shared Util.audioPath. Each bind reads it to mark the playing clip, and the click
 * handler changes it and then calls notifyDataSetChanged. Tapping a row opens
 * QuestionDetailActivity; tapping an image opens ImagePagerActivity.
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
import com.android.belnotia.activity.QuestionDetailActivity;
import com.android.belnotia.activity.view.AudioViewLayout;
import com.android.belnotia.activity.view.NoScrollGridView;
import com.android.belnotia.model.Question;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 问问适配器
 */
public class FindAskAdapter extends BaseAdapter {

	private List<Question> list = new ArrayList<Question>();
	private Activity context;
	private int type;
	
	/**
	 * Copies the given items into the adapter's own list, and a null or empty list leaves it
	 * empty. The context is cast to Activity, so any other Context throws ClassCastException; the
	 * Activity is needed for overridePendingTransition.
	 */
	public FindAskAdapter(Context context,List<Question> list,int type) {
		if(list != null && list.size() > 0) {
			this.list.clear();
			this.list.addAll(list);
		}
		this.context = (Activity) context;
		this.type = type;
	}
	
	/**
	 * Replaces all items without calling notifyDataSetChanged, so the caller must do that. A null
	 * list throws NullPointerException from addAll.
	 */
	public void setList(List<Question> list){
		this.list.clear();
		this.list.addAll(list);		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.findask_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.commentCountTv.setText(list.get(position).commentCount + "");

		if (list.get(position).content == null || list.get(position).content.length() <= 0) {
			holder.contentTv.setVisibility(View.GONE);
		} else {
			holder.contentTv.setVisibility(View.VISIBLE);
			String content = list.get(position).content;
			// Text over 100 characters is cut: a 150-character text shows its first 100 characters
			// plus "...", 103 in all, while exactly 100 characters are shown whole.
			if(content.length() > 100){
				content = content.substring(0,100) + "...";
			}
			holder.contentTv.setText(content);
		}

		holder.timeTv.setText(list.get(position).time + "");
		holder.userNameTv.setText(list.get(position).userName);
		ImageLoader.getInstance().displayImage(
				list.get(position).userImage,
				holder.userImgV);

		// questionImageUrl must not be null, since size() is called on it directly; a new grid
		// adapter is built on every bind.
		if (list.get(position).questionImageUrl.size() == 0) {
			holder.gridView.setVisibility(View.GONE);
		} else {
			holder.gridView.setVisibility(View.VISIBLE);
			holder.gridView.setAdapter(new MyGridAdapter(
					list.get(position).questionImageUrl,
					context));
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// pos is the image's index in the grid, while the captured position picks the
					// row whose URL list is opened.
					imageBrower(pos, list.get(position).questionImageUrl);
				}
			});
		}
		
		// The recycled audio view is hidden and reset first, so a row without audio shows nothing
		// left over from the previous item.
		holder.layout.setVisibility(View.GONE);
		holder.layout.refresh();
		if (list.get(position).questionAudio != null
				&& list.get(position).questionAudio.size() > 0) {
			holder.layout.setVisibility(View.VISIBLE);
			holder.layout.setAudios(list.get(position).questionAudio);
			// 判断有没有出于播放中的
			for (int i = 0; i < list.get(position).questionAudio
					.size(); i++) {
				AudioViewLayout.AudioInfo info = list.get(position).questionAudio
						.get(i);
				// A clip is shown as playing when its URL matches the globally playing path, and
				// every other clip is reset.
				if (Util.audioPath != null && info.audioUrl.equals(Util.audioPath)) {
					holder.layout.showPlaying(i);
				} else {
					// 停止加载和播放状态
					holder.layout.stopLoading();
					holder.layout.stopPlay(i);
				}
			}
			final AudioViewLayout layout = holder.layout;
			holder.layout.setListener(new AudioViewLayout.OnClickListener() {
				@Override
				public void clickAudio(AudioViewLayout.AudioInfo audio) {
					// Tapping the clip that is playing stops it. Tapping any other clip stops the
					// current one and starts this one. notifyDataSetChanged then rebinds the rows
					// so none still shows the old clip as playing.
					if (Util.audioPath != null && Util.audioPath.equals(audio.audioUrl)) {
						Util.stopPlaying();
						audio.isLoading = false;
						layout.stopPlay(-1);
						layout.stopLoading();
						notifyDataSetChanged();
					} else {
						audio.isLoading = false;
						layout.stopPlay(-1);
						layout.stopLoading();
						Util.stopPlaying();
						Util.playAudioPath(audio, layout);
						notifyDataSetChanged();
					}
				}
			});
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,QuestionDetailActivity.class);
				// The detail screen gets the row index and the type passed to the constructor.
				intent.putExtra("position", position);
				intent.putExtra("type", type);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	class ViewHolder {

		public AudioViewLayout layout;
		public ImageView userImgV;
		public TextView userNameTv;
		public TextView sortTv;
		public TextView timeTv;
		public TextView commentCountTv;
		public ImageView attentionImgV;
		public TextView contentTv;
		public NoScrollGridView gridView;

		public ViewHolder(View v) {
			layout = (AudioViewLayout) v.findViewById(R.id.findask_audioV);
			userImgV = (ImageView) v.findViewById(R.id.findask_list_item_userImgV);
			userNameTv = (TextView) v.findViewById(R.id.findask_list_item_userNameTv);
			sortTv = (TextView) v.findViewById(R.id.findask_list_item_sortTv);
			timeTv = (TextView) v.findViewById(R.id.findask_list_item_timeTv);
			commentCountTv = (TextView) v.findViewById(R.id.findask_list_item_commentCountTv);
			attentionImgV = (ImageView) v.findViewById(R.id.findask_list_item_attention);
			contentTv = (TextView) v.findViewById(R.id.findask_list_item_content);
			gridView = (NoScrollGridView) v.findViewById(R.id.imgsV);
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
		context.overridePendingTransition(R.anim.activity_zoomin, R.anim.activity_zoomout);
	}
}
