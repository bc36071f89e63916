/*
 * Previews and prunes the shared picture selection in Util.selectBitmap. The pager's adapter reads
 * that list directly for its page count and bitmaps, so every removal must be followed by
 * notifyDataSetChanged. deleteCurrent does this, keeps Util.max within the list size and
 * broadcasts so the album refreshes. showPosition re-reads the list each time, which keeps the
 * "n/total" label in step with the pager.
 */
package com.android.belnotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrozo.belnotia.util.Util;
import com.android.belnotia.R;

/**
 * Pages through the pictures chosen for a question or reply (Util.selectBitmap) and lets the user
 * drop the one shown. Extra "ID": the index of the picture to open on.
 */
public class GalleryActivity extends Activity {

	private ViewPager pager;
	private TextView positionTv;
	private GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);

		pager = (ViewPager) findViewById(R.id.gallery01);
		positionTv = (TextView) findViewById(R.id.gallery_imgPositionTv);
		adapter = new GalleryAdapter();
		pager.setAdapter(adapter);
		// The listener keeps the label current while the user swipes between pages.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition();
			}
		});
		// ViewPager clamps an ID past the end to the last page. Opening on page 0 fires no
		// onPageSelected, so the label is also set directly on the next line.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showPosition();

		findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.gallery_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});
	}

	/**
	 * Example: the second of three pictures shows "2/3".
	 */
	private void showPosition() {
		int count = Util.selectBitmap.size();
		// With an empty selection the label reads "0/0" instead of "1/0".
		positionTv.setText((count == 0 ? 0 : pager.getCurrentItem() + 1) + "/" + count);
	}

	/**
	 * Drops the picture shown from the selection. The grids' loading count (Util.max) must not stay
	 * above the number of pictures, or their loading() thread never meets it. The album screen
	 * refreshes on "data.broadcast.action". With no picture left the gallery closes.
	 */
	private void deleteCurrent() {
		int index = pager.getCurrentItem();
		// Guards the empty list: the current item is then 0 while the size is 0, so nothing is
		// removed or broadcast.
		if (index < Util.selectBitmap.size()) {
			Util.selectBitmap.remove(index);
			// Example: with max 3 and three pictures, deleting one leaves size 2, so max drops to
			// 2. A max of 1 stays at 1.
			if (Util.max > Util.selectBitmap.size()) {
				Util.max = Util.selectBitmap.size();
			}
			sendBroadcast(new Intent("data.broadcast.action"));
		}
		// The check runs even when nothing was removed, so pressing delete on an empty selection
		// just closes the gallery.
		if (Util.selectBitmap.isEmpty()) {
			finish();
			return;
		}
		// POSITION_NONE rebuilds every page. The pager keeps its index clamped to the new last
		// page, so deleting the last picture shows the one before it.
		adapter.notifyDataSetChanged();
		showPosition();
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Util.selectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Pages are rebuilt after a deletion, so each shows the picture now at its index.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The ImageView is both the page and the key object that isViewFromObject compares.
			// Its bitmap is taken from the selection entry when the page is created.
			image.setImageBitmap(Util.selectBitmap.get(position).getBitmap());
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
