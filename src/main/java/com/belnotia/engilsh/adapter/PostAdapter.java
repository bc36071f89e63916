/*
 * Backs a list of posts: getView inflates or reuses a row, fills in a post's counts, shortened
 * text, tag, avatar, images, audio clips and flags, and attaches click handlers that act on the
 * post at that position. The useful and praise buttons each pick one of three behaviours from the
 * post's flag and whether MyApplication has a token user. On success they change the post in the
 * list and call notifyDataSetChanged, so the row is redrawn with the new state. Playback state is
 * shared through Util.audioPath, which getView compares against each clip to show which one is
 * playing.
 */
package com.belnotia.engilsh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.R;
import com.android.belnotia.adapter.MyGridAdapter;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.constant.Post;
import com.android.belnotia.activity.ImagePagerActivity;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.postdetail.QuestionDetailActivity;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Util;
import com.belnotia.english.view.AudioViewLayout;
import com.android.belnotia.activity.view.NoScrollGridView;
import com.belnotia.english.view.PDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends BaseAdapter
{
	/**
	 * Adapter-owned copy of the posts: the constructor and setList copy into it, and click
	 * handlers change its entries directly.
	 */
	private List<Post> list=new ArrayList<>();
	private Activity context;
	/**
	 * The context is cast to Activity because handlers call startActivityForResult and
	 * overridePendingTransition, so a non-Activity context throws ClassCastException here; a null
	 * or empty list leaves the adapter empty.
	 */
	public PostAdapter(Context context, List<Post> newposts) {
		if(newposts!=null&&newposts.size()>0)
		{
			list.clear();
			list.addAll(newposts);
		}
		this.context=(Activity)context;
	}
	/**
	 * Replaces the contents with a copy of the given list and redraws; the argument must not be
	 * null. Listeners already attached keep their position and will read whatever post now sits at
	 * that index.
	 */
	public void setList(List<Post> list)
	{
		this.list.clear();
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		return list.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}
	
	/**
	 * The position doubles as the id, so ids change when setList reorders or replaces posts.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		
		Log.i("post id", "id : "+list.get(position).id);
		ViewHolder viewHolder=null;
		// Holder pattern: findViewById runs once per inflated row, and a recycled row carries its
		// holder in its tag.
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.post_list_item, null);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		// Every text, style and listener below is set on both branches of each condition, because
		// a recycled row still shows the previous post's state. The first count view shows
		// usefulCount.
		viewHolder.commentCountTv.setText(list.get(position).usefulCount+"");
		viewHolder.praiseCountTv.setText(list.get(position).praiseCount+"");
		viewHolder.listenCountTv.setText(list.get(position).listenCount+"");
		
		if(list.get(position).content!=null&&list.get(position).content.length()>0)
		{
			viewHolder.contentTv.setVisibility(View.VISIBLE);
			String content=list.get(position).content;
			// Long text is cut to its first 100 chars plus "...", so a 150-char post shows 100
			// chars then the ellipsis.
			if(content.length()>100)
			{
				content=content.substring(0, 100)+"...";
			}
			viewHolder.contentTv.setText(content);
		}
		else
		{
			viewHolder.contentTv.setVisibility(View.GONE);
		}
		
		viewHolder.activityNameTv.setText(list.get(position).userName);

		// With no scene, or type 0, the tag shows the post time; otherwise types 1 to 4 each set a
		// fixed label. Any other type with a scene keeps the text and style the row already had.
		if(TextUtils.isEmpty(list.get(position).scene)||list.get(position).type==0)
		{
			viewHolder.timeTv.setText(list.get(position).time+"");
			viewHolder.timeTv.setTextColor(0xff666666);
			viewHolder.timeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_rectange_shapge_666666));
		}
		else
		{
			
			switch(list.get(position).type)
			{
			case 0:
				viewHolder.timeTv.setText(list.get(position).scene);
				viewHolder.timeTv.setTextColor(0xFFFF9900);
				viewHolder.timeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_rectange_shapge_yellow));
				break;
			case 1:
				viewHolder.timeTv.setText("日常英语");
				viewHolder.timeTv.setTextColor(0xFFFF9900);
				viewHolder.timeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_rectange_shapge_yellow));
				break;
			case 2:
				viewHolder.timeTv.setText("旅游英语");
				viewHolder.timeTv.setTextColor(0xFFFF9900);
				viewHolder.timeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_rectange_shapge_yellow));
				break;
			case 3:
				viewHolder.timeTv.setText("职场英语");
				viewHolder.timeTv.setTextColor(0xFFFF9900);
				viewHolder.timeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_rectange_shapge_yellow));
				
				break;
			case 4:
				viewHolder.timeTv.setText("少儿英语");
				viewHolder.timeTv.setTextColor(0xFFFF9900);
				viewHolder.timeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_rectange_shapge_yellow));
				
				
				break;
			}
		}
			
		
		
		viewHolder.userNameTv.setText(list.get(position).userName);
		// The placeholder is set first so a recycled row does not show the previous user's avatar
		// while ImageLoader fetches the new one.
		viewHolder.userImgV.setImageResource(R.drawable.touxiang_2x);
		ImageLoader.getInstance().displayImage(list.get(position).userImage, viewHolder.userImgV);
		// IsOnclick marks that this user already voted the post useful; it drives both the pressed
		// style here and which listener is attached below.
		if(list.get(position).IsOnclick)
		{
			viewHolder.usefulLayout.setBackgroundResource(R.drawable.round_pl_pressed);
			viewHolder.commentCountTv.setTextColor(0xffffffff);
			viewHolder.pinglun.setImageResource(R.drawable.ok2);
		}else
		{
			viewHolder.usefulLayout.setBackgroundResource(R.drawable.round_pl_unpressed);
			viewHolder.commentCountTv.setTextColor(0xff999999);
			viewHolder.pinglun.setImageResource(R.drawable.ok1);
		}
		final View v = viewHolder.usefulLayout;
		// Three cases: an already-marked post only shows a notice; with no token user the click
		// calls setBack(11) and opens Login through startActivityForResult with request 11;
		// otherwise the vote is sent.
		if(list.get(position).IsOnclick)
		{
			viewHolder.usefulLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MainActivity.mActivity.daojishi(v);
					Util.Toast.makeText(null, "这个帖子很有用！", Toast.LENGTH_SHORT).show();
				}
			});
		}else
		{
			if(MyApplication.mApplication.getTokenuser()==null)
			{
				viewHolder.usefulLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						MainActivity.mActivity.daojishi(v);
						Util.Toast.makeText(null, "请先登陆", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(context,Login.class);
						MyApplication.mApplication.setBack(11);
						context.startActivityForResult(intent, 11);
					}
				});
			}else
			{
				viewHolder.usefulLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						// Sends the vote, then updates the local post so the redraw shows the
						// pressed style and new count without reloading. The dialog uses the
						// raised count, so usefulCount 4 becomes 5 and the dialog shows 5.
						// parseInt throws if the id is not numeric.
						Internet.usefulPost(Integer.parseInt(list.get(position).id));
						list.get(position).IsOnclick=true;
						list.get(position).usefulCount++;
						PostAdapter.this.notifyDataSetChanged();
						PDialog d=new PDialog(context, R.style.selectorDialog, "你是第 "+list.get(position).usefulCount+" 个觉得有用的人！", R.drawable.ok2);
						d.setCanceledOnTouchOutside(false);
						d.show();					}
				});
			}
				
		}
		
		// Praise follows the same three-way pattern as useful, using isPraise and praiseCount.
		if(list.get(position).isPraise)
		{
			viewHolder.zanLayout.setVisibility(View.VISIBLE);
			viewHolder.zanLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_pl_pressed));
			viewHolder.praiseCountTv.setTextColor(0xFFFFFFFF);
			viewHolder.zan.setImageResource(R.drawable.zan_pressed);
		}else
		{
			viewHolder.zanLayout.setVisibility(View.VISIBLE);
			viewHolder.zanLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_pl_unpressed));
			viewHolder.praiseCountTv.setTextColor(0xff999999);
			viewHolder.zan.setImageResource(R.drawable.zan);
		}
		final View zanL =viewHolder.zanLayout;
		if(list.get(position).isPraise)
		{
			zanL.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					
					MainActivity.mActivity.daojishi(zanL);
					Util.Toast.makeText(null, "你已经赞过了，亲！", Toast.LENGTH_SHORT).show();
				}
			});
		}else
		{
			if(MyApplication.mApplication.getTokenuser()==null)
			{
				viewHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						MainActivity.mActivity.daojishi(zanL);
						Util.Toast.makeText(null, "请先登陆", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(context,Login.class);
						MyApplication.mApplication.setBack(11);
						context.startActivityForResult(intent, 11);
					}
				});
			}else
			{
				viewHolder.zanLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						Internet.praisePost(Integer.parseInt(list.get(position).id));
						list.get(position).isPraise=true;
						list.get(position).praiseCount++;
						PostAdapter.this.notifyDataSetChanged();
						PDialog d=new PDialog(context, R.style.selectorDialog);
						d.setCanceledOnTouchOutside(false);
						d.show();					}
				});
			}
		}
		// images must not be null; an empty list hides the grid, otherwise a new grid adapter is
		// built on every bind.
		if(list.get(position).images.size()==0)
		{
			viewHolder.gridView.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.gridView.setVisibility(View.VISIBLE);
			viewHolder.gridView.setAdapter(new MyGridAdapter(list.get(position).images,context));
			viewHolder.gridView.setSelector(new ColorDrawable(0xffe7f2f6));
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,final int index, long arg3)
				{
					// A tap inside the image range opens the pager at that image; any other index
					// opens the post detail instead.
					if(index<list.get(position).images.size())
					imageBrower(index,list.get(position).images);
					else
					{
						Intent intent=new Intent(context,QuestionDetailActivity.class);
						intent.putExtra("position", position);
						context.startActivity(intent);
					}
				}
			});
			
		}
		// The flag view is hidden when there is no URL, yet displayImage runs in both cases.
		if(TextUtils.isEmpty(list.get(position).nationalityImg))
		{
			viewHolder.nationalityImgV.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.nationalityImgV.setVisibility(View.VISIBLE);
			
		}
		ImageLoader.getInstance().displayImage(list.get(position).nationalityImg, viewHolder.nationalityImgV);
		
		if(list.get(position).isRecommend)
		{
			viewHolder.recommendt.setVisibility(View.VISIBLE);
			
		}
		else
		{
			viewHolder.recommendt.setVisibility(View.GONE);
		}
		
		// The audio view is hidden and refreshed first so a recycled row drops the previous post's
		// clips; it is shown again only when this post has audio, and only the first clip is
		// passed to setAudios.
		viewHolder.layout.setVisibility(View.GONE);
		viewHolder.layout.refresh();
		if(list.get(position).audios!=null&&list.get(position).audios.size()>0)
		{
			viewHolder.layout.setVisibility(View.VISIBLE);
			viewHolder.layout.setAudios(list.get(position).audios.get(0),true);
			// A clip whose URL matches Util.audioPath is shown as playing; every other clip is
			// stopped and its loading flag cleared.
			for(int i=0;i<list.get(position).audios.size();i++)
			{
				AudioViewLayout.AudioInfo audio=list.get(position).audios.get(i);
				if(Util.audioPath!=null&&audio.audioUrl.equals(Util.audioPath))
				{
					viewHolder.layout.showPlaying(i);
				}
				else
				{
					viewHolder.layout.stopLoading();
					viewHolder.layout.stopPlay(i);
					audio.isLoading=false;
				}
			}
			final AudioViewLayout layout=viewHolder.layout;
			viewHolder.layout.setListener(new AudioViewLayout.OnClickListener() 
			{
				@Override
				public void clickAudio(final AudioViewLayout.AudioInfo audio) 
				{
					// Clicking the clip that is already playing stops it and returns without
					// counting a listen.
					if(Util.audioPath!=null&&Util.audioPath.equals(audio.audioUrl))
					{
						Util.stopPlaying();
						audio.isLoading=false;
						layout.stopPlay(-1);
						layout.stopLoading();
						notifyDataSetChanged();
						return;
					}
					// A different clip is reported as listened, the count is raised locally, other
					// playback is stopped and the chosen clip played; notifyDataSetChanged then
					// redraws rows so the playing marker moves.
					Internet.listenPost(Integer.parseInt(list.get(position).id));
					list.get(position).listenCount++;
					audio.isListened=true;
					audio.isLoading=false;
					layout.stopPlay(-1);
					layout.stopLoading();
					Util.stopPlaying();
					Util.playAudioPath(audio,layout);
					notifyDataSetChanged();
					
				}
			});
		}
		
		// A tap elsewhere on the row opens the detail screen, passing the index in this adapter's
		// list rather than the post id.
		convertView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context, QuestionDetailActivity.class);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Copies the image URLs into an array for the pager and passes the tapped index as the start
	 * page; the zoom transition is applied right after startActivity.
	 */
	private void imageBrower(int position,List<String> imgPath) {
		String[] urls = new String[imgPath.size()];
		imgPath.toArray(urls);
        Intent intent = new Intent(context, ImagePagerActivity.class);
        
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.activity_zoomin, R.anim.activity_zoomout);
    }
	/**
	 * Holds the row's views, found once when the post_list_item layout is inflated.
	 */
	class ViewHolder
	{
		public ImageView userImgV;
		public ImageView ting;
		public ImageView zan;
		public ImageView pinglun;
		public View recommendt;
		public View usefulLayout;
		public View zanLayout;
		public TextView userNameTv;
		public TextView timeTv;
		public AudioViewLayout layout;
		public TextView commentCountTv;
		public TextView praiseCountTv;
		public TextView listenCountTv;
		public TextView activityNameTv;
		public TextView contentTv;
		public NoScrollGridView gridView;
		public ImageView nationalityImgV;
		public ViewHolder(View v)
		{
			recommendt =  v.findViewById(R.id.recommedt);
			nationalityImgV=(ImageView) v.findViewById(R.id.post_list_item_nationalityTv);
			zanLayout=v.findViewById(R.id.zanLayout);
			userImgV = (ImageView) v.findViewById(R.id.post_list_item_userImgV);
			layout=(AudioViewLayout)v.findViewById(R.id.post_audioV);
			ting = (ImageView) v.findViewById(R.id.ting);
			zan = (ImageView) v.findViewById(R.id.zan);
			pinglun = (ImageView) v.findViewById(R.id.pinglun);
			userNameTv = (TextView) v.findViewById(R.id.post_list_item_userNameTv);
			timeTv = (TextView) v.findViewById(R.id.post_list_item_timeTv);
			commentCountTv = (TextView) v.findViewById(R.id.post_list_item_replyCountTv);
			praiseCountTv = (TextView) v.findViewById(R.id.post_list_item_praiseCountTv);
			listenCountTv = (TextView) v.findViewById(R.id.post_list_item_listenCountTv);
			activityNameTv = (TextView) v.findViewById(R.id.post_list_item_activityTv);
			contentTv = (TextView) v.findViewById(R.id.post_list_item_content);
			gridView = (NoScrollGridView) v.findViewById(R.id.post_imgsV);
			usefulLayout = v.findViewById(R.id.useful);
		}
	}
}
