/*
 * Click listener that can also be told to start loading more.
 */
package com.android.belnotia.activity.view.pulltorefresh;

import android.view.View;

public interface ScrollToLoadMoreCallback extends View.OnClickListener{
	
	public void startLoadMore();
}
