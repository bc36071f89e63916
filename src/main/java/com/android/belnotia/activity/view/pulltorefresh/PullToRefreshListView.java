/*
 * Supplies a ListView as the refreshable child and reports whether it is scrolled fully to its top
 * or bottom, which PullToRefreshBase uses to start a pull. With no adapter, or an empty one, both
 * ends count as reached, so an empty list can be pulled either way.
 */
package com.android.belnotia.activity.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView。列表本身由getRefreshableView()取得，常用的setAdapter和
 * setOnItemClickListener直接转给它。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// The layout's attributes (id, visibility, padding...) stay on this container, so
		// findViewById with the layout's id finds the container and setVisibility hides both.
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		// mRefreshableView is set in the base constructor, so this works right after construction.
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// The list is at its top only when item 0 is visible and its top has not moved above the
		// top padding. Example: with padding 0, a first child at top -5 means the list is still
		// scrolled 5 px.
		if (mRefreshableView.getFirstVisiblePosition() == 0) {
			View first = mRefreshableView.getChildAt(0);
			if (first != null) {
				return first.getTop() >= mRefreshableView.getPaddingTop();
			}
		}
		// This is also the result when position 0 is reported but no child has been laid out yet.
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = mRefreshableView.getCount() - 1;
		final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			// getChildAt takes an index among the visible children. Example: with positions 10..19
			// on screen, last item 19 is child 9.
			View last = mRefreshableView.getChildAt(lastVisiblePosition - mRefreshableView.getFirstVisiblePosition());
			if (last != null) {
				// The list is at its bottom only when the last item ends inside the bottom padding
				// edge.
				return last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
			}
		}
		return false;
	}
}
