/*
 * Displays every image from AlbumHelper's buckets in a grid where the user picks images, and keeps
 * the draft selection in the shared list Util.tempSelectBitmap. The draft is copied from
 * Util.selectBitmap on create and changed by grid taps. It is copied back into Util.selectBitmap
 * only when the done button is pressed, and the back button finishes without copying. The done
 * button's label and enabled state follow the draft's size, and a registered broadcast redraws the
 * grid.
 */
package com.android.belnotia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garrozo.belnotia.util.AlbumHelper;
import com.garrozo.belnotia.util.ImageBucket;
import com.garrozo.belnotia.util.Util;
import com.android.belnotia.R;
import com.android.belnotia.adapter.AlbumGridViewAdapter;
import com.android.belnotia.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示相册中所有图片的选择界面
 */
public class AlbumActivity extends Activity {
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	// 完成按钮
	private TextView okButton;
	// 返回按钮
	private TextView back;
	private Intent intent;
	private Context mContext;
	private AlbumHelper helper;
	// 没有图片时显示的提示
	private TextView tv;

	/**
	 * Public static, so the bucket list from the last init stays reachable after this screen is
	 * gone.
	 */
	public static List<ImageBucket> contentList;


	public static Bitmap bitmap;

	// 封装图片信息，明细类
	private ArrayList<ImageItem> dataList;

	/**
	 * Each "data.broadcast.action" broadcast only redraws the grid from the adapter's current
	 * data; it does not reload images.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plugin_camera_album);
		mContext = this;

		// 注册一个广播，收到后刷新图片列表
		IntentFilter filter = new IntentFilter("data.broadcast.action");
		registerReceiver(broadcastReceiver, filter);

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.plugin_camera_no_pictures);
		init();
		initListener();
		isShowOkBt();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; without it the receiver would stay registered
		// after this activity is destroyed.
		unregisterReceiver(broadcastReceiver);
	}

	// 初始话数据
	private void init() {

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// Flattening example: buckets holding 4 and 2 images give a dataList of 6 in bucket order,
		// so a grid position indexes straight into dataList.
		contentList = helper.getImagesBucketList(false);

		dataList = new ArrayList<ImageItem>();
		//把获取到的所有的图片信息保存到datalist里
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new BackListener());
		intent = getIntent();
		intent.getExtras();
		gridView = (GridView) findViewById(R.id.myGrid);
		// The draft is reset to a copy of the committed selection each time the screen is created,
		// so unconfirmed picks from an earlier visit are dropped.
		Util.tempSelectBitmap.clear();
		Util.tempSelectBitmap.addAll(Util.selectBitmap);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Util.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(R.id.myText);
		// With no images, the grid shows the hint text view instead.
		gridView.setEmptyView(tv);
		okButton = (TextView) findViewById(R.id.ok_button);
		okButton.setText("完成" + "(" + Util.tempSelectBitmap.size() + "/2"
				+ ")");

	}

	private void initListener() {

		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton,
											int position, boolean isChecked, ImageView chooseBt) {
						// Once the draft holds 3 or more, every tap is treated as a deselect: the
						// toggle is unchecked and the item is removed if it is in the draft. For
						// example, tapping a selected image at 3 leaves 2, while tapping an
						// unselected one leaves 3 and shows the limit toast; the return skips
						// isShowOkBt.
						if (Util.tempSelectBitmap.size() >= 3) {
							toggleButton.setChecked(false);
							chooseBt.setBackgroundResource(R.drawable.unselect);
							if (!removeOneData(dataList.get(position))) {
								Toast.makeText(AlbumActivity.this, "最多只能选择3张图片", Toast.LENGTH_SHORT).show();
							}
							return;
						}

						if (isChecked) {
							chooseBt.setBackgroundResource(R.drawable.select);
							Util.tempSelectBitmap.add(dataList.get(position));
							okButton.setText("完成" + "(" + Util.tempSelectBitmap.size() + "/3" + ")");
						} else {
							Util.tempSelectBitmap.remove(dataList.get(position));
							chooseBt.setBackgroundResource(R.drawable.unselect);
							okButton.setText("完成" + "(" + Util.tempSelectBitmap.size() + "/3" + ")");
						}
						isShowOkBt();
					}
				});

		okButton.setOnClickListener(new AlbumSendListener());
	}

	// 完成按钮的监听
	private class AlbumSendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Util.selectBitmap.clear();
			Util.selectBitmap.addAll(Util.tempSelectBitmap);
			Util.tempSelectBitmap.clear();
			AlbumActivity.this.finish();

		}
	}


	/**
	 * Returns whether the item was in the draft; the button label is refreshed only when something
	 * was removed.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (Util.tempSelectBitmap.contains(imageItem)) {
			Util.tempSelectBitmap.remove(imageItem);
			okButton.setText("完成" + "(" + Util.tempSelectBitmap.size() + "/3" + ")");
			return true;
		}
		return false;
	}

	/**
	 * While the draft is non-empty the done button is clickable and white; with an empty draft it
	 * is unclickable and grey.
	 */
	public void isShowOkBt() {//文案中的选中图片张数
		if (Util.tempSelectBitmap.size() > 0) {
			okButton.setText("完成" + "(" + Util.tempSelectBitmap.size() + "/3" + ")");
			okButton.setPressed(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
		} else {
			okButton.setText("完成" + "(" + Util.tempSelectBitmap.size() + "/3" + ")");
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	private class CancelListener implements View.OnClickListener {//取消按钮的监听
		public void onClick(View v) {
			Util.tempSelectBitmap.clear();
			// 跳转到MainActivity
			intent.setClass(mContext, MainActivity.class);
			AlbumActivity.this.startActivity(intent);
		}

	}

	private class BackListener implements View.OnClickListener {//返回按钮监听
		public void onClick(View v) {
			AlbumActivity.this.finish();
		}
	}

	@Override
	protected void onRestart() {
		// Refreshes the button on return to this screen, because the static draft list may have
		// changed while the screen was stopped.
		isShowOkBt();
		super.onRestart();
	}
}
