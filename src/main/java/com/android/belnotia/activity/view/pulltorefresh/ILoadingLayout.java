/*
 * Setters for a pull-to-refresh loading indicator: the labels for pulling, refreshing and release,
 * plus its drawable, text typeface and last-updated label, each left to the implementing view to
 * show.
 */
package com.android.belnotia.activity.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * PullToRefreshListview 下面和上面刷新时加载的动画，status, text等等，自己可以去实现
 * 继承此类
 */
public interface ILoadingLayout {
	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLoadingDrawable(Drawable loadingDrawable);
	
	public void setTextTypeface(Typeface tf);
	
	public void setLastUpdatedLabel(CharSequence label);
}
