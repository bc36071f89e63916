/*
 * Shows a grid of reply authors' pictures. Each cell is a plain ImageView sized and made here, and
 * each bind loads the author's picture over a default picture.
 */
package com.belnotia.english.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.belnotia.R;
import com.belnotia.english.constant.Reply;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 跟读者头像: the picture of each reply's author, one cell per reply.
 */
public class Questionbaseadapter extends BaseAdapter {
	private List<Reply> list;
	private Context context;

	public Questionbaseadapter(List<Reply> list, Context context) {
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every cell this adapter makes is an ImageView, so a recycled view can be cast back.
		ImageView img = (ImageView) convertView;
		if (img == null) {
			// 36 dp turned into pixels, e.g. 72 px at density 2.
			int size = (int) (36 * context.getResources().getDisplayMetrics().density);
			img = new ImageView(context);
			img.setLayoutParams(new AbsListView.LayoutParams(size, size));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The default picture is set first, so a recycled cell does not show the earlier author
		// while the new picture loads.
		img.setImageResource(R.drawable.touxiang_2x);
		ImageLoader.getInstance().displayImage(list.get(position).userImagePath, img);
		return img;
	}
}
