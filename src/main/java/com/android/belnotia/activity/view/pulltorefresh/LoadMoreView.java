/*
 * Footer row for a list that switches between a clickable load-more button and a busy state with a
 * spinner. Its child views, drawables and colors are looked up once in onFinishInflate, so it must
 * be inflated from a layout before startLoadmore, loadMoreFailed or setLoadFailedOnClick is
 * called. The last of these puts the retry handler on the inner layout.
 */
package com.android.belnotia.activity.view.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.belnotia.util.ChangeViewSizeUtil;
import com.garrozo.belnotia.util.NetWorkUtil;
import com.android.belnotia.R;

/**
 * Loading loadingMore的时候出现的尾巴
 */
@TargetApi(11)
public class LoadMoreView extends LinearLayout {

	private TextView mTitle;

	private ProgressBar mProgress;

	private View mInnerLayout;

	private Drawable mLoadButtonBg;

	private Drawable mLoadingBg;

	private int mLoadingTextColor;

	private int mButtonTextColor;
	/**
	 * 弹出的吐丝
	 */
	private Toast mToast;

	public LoadMoreView(Context context) {
		super(context);
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {

		// Child views are fetched after inflation, and the drawables and colors for both states
		// are cached here so each state switch only swaps them.
		mTitle = (TextView) findViewById(R.id.load_more_title);
		mProgress = (ProgressBar) findViewById(R.id.load_more_progress);

		mLoadButtonBg = getResources().getDrawable(R.drawable.load_more_bg_selector);
		mLoadingBg = getResources().getDrawable(R.drawable.load_more_bg_loading);
		mLoadingTextColor = getResources().getColor(R.color.load_more_footer_text);
		mButtonTextColor = getResources().getColor(R.color.B_black);

		mInnerLayout = findViewById(R.id.load_more_layout);
		mInnerLayout.setLayoutParams(ChangeViewSizeUtil.getParams(mInnerLayout, -1, 80, 0, 0, 0, 0));
		mProgress.setLayoutParams(ChangeViewSizeUtil.getParams(mProgress, 50, 50, 0, 0, 0, 0));
		super.onFinishInflate();
	}

	/**
	 * 设置为正在访问网络的状态
	 */
	public void startLoadmore() {
		// Turning clicks off while busy keeps the retry listener from firing a second request
		// mid-load.
		mInnerLayout.setClickable(false);
		mProgress.setVisibility(View.VISIBLE);
		mInnerLayout.setBackgroundDrawable(mLoadingBg);
		mTitle.setTextColor(mLoadingTextColor);
		mTitle.setText(R.string.load_more_doing_head_refresh);
	}

	/**
	 * 访问失败，然后再设置回来
	 */
	public void loadMoreFailed() {
		// The toast is created once and reused. It is shown only when NetWorkUtil.networkCanUse()
		// returns false, but the button state is restored either way.
		if (mToast == null)
			mToast = Toast.makeText(getContext(), getResources().getString(R.string.fmt_iap_err), Toast.LENGTH_SHORT);
		if (!NetWorkUtil.networkCanUse())
			mToast.show();
		// Turning clicks back on lets the listener from setLoadFailedOnClick retry.
		mInnerLayout.setClickable(true);
		mProgress.setVisibility(View.GONE);
		mInnerLayout.setBackgroundDrawable(mLoadButtonBg);
		mTitle.setTextColor(mButtonTextColor);
		mTitle.setText(R.string.load_more_button_text);
	}
	
	public void setLoadFailedOnClick(android.view.View.OnClickListener listener) {
		mInnerLayout.setOnClickListener(listener);	
	}
}
