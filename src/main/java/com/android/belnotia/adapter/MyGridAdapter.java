/*
 * Feeds a GridView with one ImageView cell per URL and leaves the loading of each picture to the
 * image loader. The list is kept by reference and not copied, so the caller's changes show once
 * the grid is told its data changed.
 */
package com.android.belnotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.belnotia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The picture grid inside a question or reply row: one cell per picture URL, loaded from the
 * server. Taps are handled by the grid's item click listener.
 */
public class MyGridAdapter extends BaseAdapter {

	private final List<String> urls;
	private final LayoutInflater inflater;

	public MyGridAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, parent, false);
			image = (ImageView) convertView.findViewById(R.id.album_image);
			// The tag holds the ImageView itself rather than a holder object, because each cell
			// has only that one view.
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		// No display options are given, so the loader's default settings apply; a recycled cell is
		// simply given the new URL.
		ImageLoader.getInstance().displayImage(urls.get(position), image);
		return convertView;
	}
}
