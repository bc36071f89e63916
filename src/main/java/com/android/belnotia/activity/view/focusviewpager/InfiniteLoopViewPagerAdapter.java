/*
 * Wraps another MyPagerAdapter and forwards every call to it. Each position is reduced modulo the
 * wrapped adapter's page count, so the pager sees an effectively endless row of repeating pages.
 * State saving, update batching, view matching and position changes pass through unchanged.
 */
package com.android.belnotia.activity.view.focusviewpager;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 无限循环的适配器：页数报为Integer.MAX_VALUE，第position页交给被包装的适配器的
 * position % 真实页数 页，所以向两边都能一直翻下去。
 */
public class InfiniteLoopViewPagerAdapter extends MyPagerAdapter {
	private MyPagerAdapter adapter;

	public InfiniteLoopViewPagerAdapter(MyPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		// No pages at all while the wrapped adapter is empty, so position % 0 never happens.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	/**
	 * 被包装的适配器的页数
	 */
	public int getRealCount() {
		// Read on every call, so a change in the wrapped adapter's size takes effect at once.
		return adapter.getCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 3 real pages, virtual position 1000 shows real page 1 (1000 % 3). Pager
		// positions are never negative, so the result stays in 0..2.
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Uses the same modulo mapping as instantiateItem, so the page removed is the one that was
		// created for this position.
		adapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Returned as it is, so the wrapped adapter decides whether a page keeps its place.
		return adapter.getItemPosition(object);
	}

	@Override
	public Parcelable saveState() {
		return adapter.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		adapter.restoreState(state, loader);
	}
}
