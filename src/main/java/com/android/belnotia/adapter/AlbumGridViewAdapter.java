/*
 * Backs the album grid in which the user picks pictures. Each cell binds one ImageItem from
 * dataList and marks it chosen when selectedDataList holds it. A tap on a cell's toggle goes
 * through a per-cell ToggleClickListener to the single OnItemClickListener set with
 * setOnItemClickListener. That listener edits the selection and the mark, so the adapter only
 * reads the two lists.
 */
package com.android.belnotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.android.belnotia.R;
import com.android.belnotia.model.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of the device's pictures on the album screen. Each cell shows the picture's thumbnail, a
 * toggle over it, and a mark that is R.drawable.select for chosen pictures and unselect for the
 * others. Taps go to the OnItemClickListener, which decides what is chosen.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<ImageItem> dataList;
	/**
	 * Belongs to the caller and is read on every bind, so a change shows at the next redraw.
	 * contains relies on ImageItem's equals, which this class does not override.
	 */
	private final ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Shared by all cells: the no-pictures drawable stands in while loading and on failure,
	 * decoded pictures stay in memory, and EXIF orientation is applied.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.plugin_camera_no_pictures)
			.showImageOnFail(R.drawable.plugin_camera_no_pictures)
			.cacheInMemory(true).considerExifParams(true).build();

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change when dataList changes order.
		return position;
	}

	private static class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		ImageView chooseBt;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled cells keep their ViewHolder in the tag, so the three views are looked up only
		// once per inflated cell.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.plugin_camera_select_imageview, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			viewHolder.chooseBt = (ImageView) convertView.findViewById(R.id.choosedbt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ImageItem item = dataList.get(position);
		// The thumbnail MediaStore made is used where there is one, else the picture itself.
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		ImageLoader.getInstance().displayImage("file://" + path, viewHolder.imageView, options);

		// Both the toggle and the mark are set on every bind, because a recycled cell still shows
		// the state of the picture it held before.
		boolean chosen = selectedDataList.contains(item);
		viewHolder.toggleButton.setChecked(chosen);
		viewHolder.chooseBt.setBackgroundResource(chosen ? R.drawable.select : R.drawable.unselect);
		// A click listener rather than a checked-change one: the listener may set the toggle back,
		// and that must not come round as another tap.
		viewHolder.toggleButton.setOnClickListener(
				new ToggleClickListener(position, viewHolder.toggleButton, viewHolder.chooseBt));
		return convertView;
	}

	/**
	 * A new listener is made on every bind and replaces the old one, so a recycled toggle reports
	 * the position it shows now.
	 */
	private class ToggleClickListener implements View.OnClickListener {
		private final int position;
		private final ToggleButton toggleButton;
		private final ImageView chooseBt;

		ToggleClickListener(int position, ToggleButton toggleButton, ImageView chooseBt) {
			this.position = position;
			this.toggleButton = toggleButton;
			this.chooseBt = chooseBt;
		}

		@Override
		public void onClick(View v) {
			// The toggle has already changed its state when the click arrives.
			if (mOnItemClickListener != null) {
				// Without a listener a tap only flips the toggle and leaves the mark unchanged.
				mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		/**
		 * isChecked is the toggle's new state; the listener sets chooseBt's mark and may force the
		 * toggle back.
		 */
		public void onItemClick(ToggleButton view, int position, boolean isChecked, ImageView chooseBt);
	}
}
