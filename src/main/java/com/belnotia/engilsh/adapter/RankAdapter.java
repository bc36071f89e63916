/*
 * Shows a ranking in three row shapes built from a copy of MyApplication.rankList. Row 0 shows the
 * entry at index 0, or a login prompt when not logged in; row 1 shows indices 1 to 3 side by side;
 * each later row p shows index p+2. isComment only switches the label put before each count.
 */
package com.belnotia.engilsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.constant.RankInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends BaseAdapter {
	List<RankInfo> list=new ArrayList<>();
	Context context;
	boolean isComment;
	/**
	 * Copies the shared rankList at construction; later changes reach this adapter only through
	 * setList.
	 */
	public RankAdapter(Context context,boolean isComment) {
		super();
		this.context = context;
		this.isComment=isComment;
		list.addAll(MyApplication.rankList);
		
	}

	@Override
	public int getCount() {
		// The count is size-2 because entries 1 to 3 share row 1; 6 entries give 4 rows, rows 2
		// and 3 showing indices 4 and 5. Lists of 3 or fewer entries show no rows.
		if(list.size()>3)
		{
			return list.size()-2;
		}
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initView(position,convertView);
	}
	/**
	 * A new view is inflated on every call and convertView is ignored, since a recycled view could
	 * use any of the three layouts.
	 */
	private View initView(int position, View v)
	{
		String score ="当前评论数 : ";
		if(!isComment)
		{
			score ="当前帖子数 : ";
		}
		switch (position) {
		case 0:
			
			v=LayoutInflater.from(context).inflate(R.layout.rank_item_first, null);
			ViewHolder vh=new ViewHolder(v);
			if(MyApplication.mApplication.isIslogin())
			{
				v.findViewById(R.id.unLoginV).setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(list.get(position).imgPath, vh.img);
				
				vh.name.setText(list.get(position).userName);
				String rank="暂无排名";
				// Only ranks 1 to 10 are printed; 0, negative values or ranks above 10 show the
				// fallback text.
				if(list.get(position).rank>0&&list.get(position).rank<=10)
				{
					rank="当前排名 : "+list.get(position).rank;
				}
				vh.rank.setText(rank);
				vh.score.setText(score+list.get(position).infoCount);
			}
			else
			{
				v.findViewById(R.id.unLoginV).setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			v=LayoutInflater.from(context).inflate(R.layout.rank_item_second, null);
			TextView name1=(TextView)v.findViewById(R.id.userNameTv1);
			TextView name2=(TextView)v.findViewById(R.id.userNameTv2);
			TextView name3=(TextView)v.findViewById(R.id.userNameTv3);
			TextView score1=(TextView)v.findViewById(R.id.scoreTv1);
			TextView score2=(TextView)v.findViewById(R.id.scoreTv2);
			TextView score3=(TextView)v.findViewById(R.id.scoreTv3);
			ImageView img1=(ImageView)v.findViewById(R.id.userImgV1);
			ImageView img2=(ImageView)v.findViewById(R.id.userImgV2);
			ImageView img3=(ImageView)v.findViewById(R.id.userImgV3);
			name1.setText(list.get(position).userName);
			name2.setText(list.get(position+1).userName);
			name3.setText(list.get(position+2).userName);
			score1.setText(score+list.get(position).infoCount);
			score2.setText(score+list.get(position+1).infoCount);
			score3.setText(score+list.get(position+2).infoCount);
			ImageLoader.getInstance().displayImage(list.get(position).imgPath, img1);
			ImageLoader.getInstance().displayImage(list.get(position+1).imgPath, img2);
			ImageLoader.getInstance().displayImage(list.get(position+2).imgPath, img3);
			break;
		default:
			v=LayoutInflater.from(context).inflate(R.layout.rank_item_others, null);
			vh=new ViewHolder(v);
			vh.name.setText(list.get(position+2).userName);
			// The printed rank equals the list index, so index 4 shows 4.
			vh.rank.setText(position+2+"");
			vh.score.setText(score+list.get(position+2).infoCount);
			ImageLoader.getInstance().displayImage(list.get(position+2).imgPath, vh.img);
			break;
		}
		return v;
	}
	public void setList(List<RankInfo> rankList) {
		list.clear();
		list.addAll(rankList);
		notifyDataSetChanged();
	}
	/**
	 * Holds the views shared by the first-row and later-row layouts; row 1 looks up its own
	 * numbered views instead.
	 */
	private class ViewHolder
	{
		TextView name;
		TextView score;
		TextView rank;
		ImageView img;
		public ViewHolder(View v) {
			super();
			this.name =(TextView) v.findViewById(R.id.userNameTv);
			this.score =(TextView) v.findViewById(R.id.scoreTv);
			this.rank =(TextView) v.findViewById(R.id.rankTv);
			this.img =(ImageView) v.findViewById(R.id.userImgV);
		}
		
		
	}
}
