package com.android.belnotia.activity.view.pulltorefresh;

import android.view.View;

/**
 * 原始的PullToRefreshAdapterV需要加封，使得只有一个空的view是给PullToRefreshListview使用 
 * 
 */
public interface EmptyViewMethodAccessor {
	/**
	 * 设置Listview在空的情况下显示的view
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * @param emptyView
	 *            PullToRefreshBase自身必须设置，不允许客户端来设置
	 */
	public void setEmptyView(View emptyView);
}
