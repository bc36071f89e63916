/*
 * Shows remote images full screen, one ViewPager page each, loaded with Universal Image Loader.
 * onCreate reads the URL array and start index from the intent, installs the adapter, then
 * positions the pager and labels it. Each page shows its loading view until the loader reports
 * success or failure. The urls array is the single source for the page count, the indicator text
 * and each page's URL.
 */
package com.android.belnotia.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Full-screen viewer of a question's or reply's pictures, one page per URL. Extras: "image_urls"
 * (String[]) and "image_index", the page to open on.
 */
public class ImagePagerActivity extends Activity {
	/**
	 * Keys under which the starting intent carries the URL array and the start index.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// A missing array becomes empty, so getCount, the indicator and page lookups never see
		// null. The pager then has no pages and the label reads "0/0".
		if (urls == null) {
			urls = new String[0];
		}
		int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter());
		indicator = (TextView) findViewById(R.id.indicator);
		// The listener is set before the jump to the start page, and it relabels on every later
		// swipe.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// ViewPager clamps an index past the end, so the label uses getCurrentItem rather than the
		// requested index. Example: index 5 with three URLs shows the third page, labelled "3/3".
		mPager.setCurrentItem(pagerPosition);
		showIndicator(mPager.getCurrentItem());
	}

	/**
	 * Example: the second of three pictures shows "2/3".
	 */
	private void showIndicator(int position) {
		indicator.setText((urls.length == 0 ? 0 : position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// attachToRoot is false because instantiateItem must add the page itself and return it
			// as the key object.
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(
					R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			final View loading = page.findViewById(R.id.loading);
			// The listener only toggles this page's loading view and, on failure, shows a short
			// toast. A page rebuilt after scrolling out of the pager's kept range starts a new
			// load.
			ImageLoader.getInstance().displayImage(urls[position], image,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// The spinner is hidden on failure as well as on success, so it never
							// spins forever.
							loading.setVisibility(View.GONE);
							Toast.makeText(ImagePagerActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
