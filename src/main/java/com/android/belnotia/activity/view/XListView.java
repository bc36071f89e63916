/*
 * Extends ListView with a stretchable header and footer, both driven from onTouchEvent. At the
 * top, a downward drag grows the header's visible height; at the bottom, an upward drag grows the
 * footer's bottom margin. On release the stretch is compared with the header content height or
 * PULL_LOAD_MORE_DELTA to fire onRefresh or onLoadMore, and a ValueAnimator shrinks it back.
 * mPullRefreshing and mPullLoading mark work in progress until stopRefresh, stopLoadMore or
 * onRefreshComplete ends it. onScroll tracks the item count and, with isloadmore, starts loading
 * when the last row shows.
 */
package com.android.belnotia.activity.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.belnotia.R;

/**
 * 下拉刷新、上拉加载更多的ListView。头部在第一次构造时加入，尾部在第一次setAdapter时加入，
 * 所以onItemClick收到的position比数据下标多1（头部占位置0）。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no drag in progress. Raw screen Y is used so the deltas are not skewed by the
	 * list's own scrolling.
	 */
	private float mLastY = -1;
	// This touch is pulling the header or footer.
	private boolean mPullTouch = false;
	/**
	 * One animator for each end, kept so that a new touch or a second shrink can cancel the
	 * running one.
	 */
	private ValueAnimator mHeaderBackAnimator;
	private ValueAnimator mFooterBackAnimator;

	private IXListViewListener mListViewListener;

	// 头部
	private XListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 尾部
	private XListViewFooter mFooterView;
	/**
	 * Off by default: until setPullLoadEnable(true) the footer ignores pulls and taps.
	 */
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore. It blocks a second load from a pull, a tap or
	 * auto-load.
	 */
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/**
	 * 还有下一页时为true：列表滚到最后一项就自动加载更多（不必上拉），加载完由
	 * onRefreshComplete或stopLoadMore结束。
	 */
	public boolean isloadmore = false;

	/**
	 * Item count from the last onScroll, header and footer included. It is compared with
	 * getLastVisiblePosition to detect the bottom.
	 */
	private int mTotalItemCount;

	private final static int SCROLL_DURATION = 400;
	// 上拉超过50px松手才加载更多
	private final static int PULL_LOAD_MORE_DELTA = 50;
	// 手指移动距离与头尾拉伸距离之比
	private final static float OFFSET_RADIO = 1.8f;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Registered through super. Calling setOnScrollListener again would replace this listener,
		// which would stop the count tracking and auto-load.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Not selectable, so a tap on the shown header or footer never reaches onItemClick.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
		// 尾部在setPullLoadEnable(true)或自动加载时才显示
		mFooterView.hide();
	}

	/**
	 * 头部内容的高度：下拉超过它松手就刷新。头部容器高0，内容仍按自己的高度排版。
	 */
	private int getHeaderContentHeight() {
		return mHeaderViewContent.getHeight();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，再次setAdapter时沿用
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter, so the adapter that ListView builds already includes
			// the footer row. Like the header, it is not selectable.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!mEnablePullRefresh) {
			// INVISIBLE keeps the content's layout height, so getHeaderContentHeight still returns
			// a size.
			mHeaderViewContent.setVisibility(View.INVISIBLE);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 开启或关闭上拉加载更多（关闭时尾部隐藏，点击尾部也可加载）
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Clears any load left marked as running, so enabling always starts from the normal
			// footer.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the footer starts a load only when none is running.
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	/**
	 * 停止刷新，头部缩回
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// resetHeaderHeight now finds mPullRefreshing false and shrinks the header to 0.
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多，尾部回到普通状态
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			// With pull-load off, the footer was shown only for an isloadmore load, so it is
			// hidden again.
			if (!mEnablePullLoad) {
				mFooterView.hide();
			}
		}
	}

	/**
	 * 一页加载完成（isloadmore触发的自动加载或上拉加载），同stopLoadMore。
	 */
	public void onRefreshComplete() {
		stopLoadMore();
	}

	/**
	 * 设置上次刷新的时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// delta is finger travel already divided by OFFSET_RADIO. setVisiableHeight clamps the sum
		// at 0.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Example: with content height 60, a header at 70 shows the ready state and a release
			// then refreshes. At 50 it stays normal.
			if (mHeaderView.getVisiableHeight() > getHeaderContentHeight()) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
	}

	/**
	 * 头部缩回：刷新中停在头部内容的高度，否则缩到0
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) {
			return;
		}
		// 刷新中且头部没有完全露出时保持现状
		if (mPullRefreshing && height <= getHeaderContentHeight()) {
			return;
		}
		int finalHeight = 0;
		// While refreshing and pulled past the content, the header settles at the content height,
		// for example from 90 to 60. Otherwise it settles at 0.
		if (mPullRefreshing && height > getHeaderContentHeight()) {
			finalHeight = getHeaderContentHeight();
		}
		startScrollBack(true, height, finalHeight);
	}

	private void updateFooterHeight(float delta) {
		// setBottomMargin ignores negative results, so the margin never drops below 0.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// Example: a margin of 40 plus 15 gives 55, which is above 50, so the footer shows
			// ready and a release loads more.
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(XListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			startScrollBack(false, bottomMargin, 0);
		}
	}

	private void startScrollBack(final boolean header, int from, int to) {
		// Cancelling the previous animator for the same end stops two animators from writing the
		// same height.
		ValueAnimator animator = header ? mHeaderBackAnimator : mFooterBackAnimator;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if (header) {
					mHeaderView.setVisiableHeight(value);
				} else {
					mFooterView.setBottomMargin(value);
				}
			}
		});
		if (header) {
			mHeaderBackAnimator = animator;
		} else {
			mFooterBackAnimator = animator;
		}
		animator.start();
	}

	private void startLoadMore() {
		// Set before the listener runs, so a listener that has nothing to load can call
		// stopLoadMore at once.
		mPullLoading = true;
		// Shown even when pull-load is off, for loads started by isloadmore; stopLoadMore hides it
		// again in that case.
		mFooterView.show();
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen, the first event sets the starting point, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullTouch = false;
			// The finger takes over from a header or footer still sliding back.
			if (mHeaderBackAnimator != null) {
				mHeaderBackAnimator.cancel();
			}
			if (mFooterBackAnimator != null) {
				mFooterBackAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Taken on a downward drag at the top, or on any drag while the header is partly open.
			// So dragging up first closes an open header before the rows scroll.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// 在顶部，下拉露出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// The move is consumed, so the rows do not scroll under the stretching header.
				return takePullTouch(ev);
			} else if (mEnablePullLoad && mIsFooterReady && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部，上拉拉高尾部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
				// Consumed like the header pull. The negated delta makes an upward drag grow the
				// margin: deltaY -18 adds 10.
				return takePullTouch(ev);
			}
			break;
		// Every action other than DOWN and MOVE ends the drag. Each end decides whether to start
		// its work, then shrinks back.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header was pulled past its content height and no
				// refresh is running. resetHeaderHeight then settles it at the content height.
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisiableHeight() > getHeaderContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (mIsFooterReady && getLastVisiblePosition() == mTotalItemCount - 1) {
				// The footer follows the same rule: past PULL_LOAD_MORE_DELTA, with pull-load on
				// and no load running.
				if (mEnablePullLoad && !mPullLoading && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			if (mPullTouch) {
				// ListView already had its CANCEL, so this UP must not reach it as a tap.
				mPullTouch = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A pull moves the header or footer, not the rows: on its first move ListView gets a CANCEL
	 * (no scrolling, tap or long press from this touch), and the pull's moves stop here.
	 */
	private boolean takePullTouch(MotionEvent ev) {
		if (!mPullTouch) {
			mPullTouch = true;
			// A copy of the current event with its action changed. It is recycled after ListView
			// has handled it.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored for the bottom test in onTouchEvent.
		mTotalItemCount = totalItemCount;
		// With isloadmore, reaching the last row loads the next page without a pull. Rows other
		// than the header and footer must exist, or an empty list would load at once.
		if (isloadmore && mIsFooterReady && !mPullLoading && !mPullRefreshing
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Example: 20 data rows plus the header and footer give 22. When first visible 15 plus
			// 7 visible reaches 22, the next page loads, and mPullLoading blocks repeats until the
			// caller ends the load.
			startLoadMore();
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * 头部：内容在底部，露出的高度随下拉变化。
	 */
	static class XListViewHeader extends LinearLayout {
		final static int STATE_NORMAL = 0;
		final static int STATE_READY = 1;
		final static int STATE_REFRESHING = 2;

		private LinearLayout mContainer;
		private ImageView mArrowImageView;
		private ProgressBar mProgressBar;
		private TextView mHintTextView;
		private int mState = STATE_NORMAL;

		private Animation mRotateUpAnim;
		private Animation mRotateDownAnim;

		private final int ROTATE_ANIM_DURATION = 180;

		XListViewHeader(Context context) {
			super(context);
			// 初始时头部高度为0
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
			addView(mContainer, lp);
			// Bottom gravity pins the content to the lower edge, so it comes into view from the
			// bottom as the visible height grows.
			setGravity(Gravity.BOTTOM);

			mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
			mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
			mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

			mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateUpAnim.setFillAfter(true);
			mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateDownAnim.setFillAfter(true);
		}

		void setState(int state) {
			// A repeated state is ignored, so moves that keep the same state do not restart the
			// arrow animation.
			if (state == mState) {
				return;
			}

			if (state == STATE_REFRESHING) {
				// 刷新中：显示进度条
				mArrowImageView.clearAnimation();
				mArrowImageView.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				// 显示箭头
				mArrowImageView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
			}

			switch (state) {
			case STATE_NORMAL:
				// Going from ready to normal turns the arrow back down. Leaving refreshing only
				// clears the arrow's animation.
				if (mState == STATE_READY) {
					mArrowImageView.startAnimation(mRotateDownAnim);
				}
				if (mState == STATE_REFRESHING) {
					mArrowImageView.clearAnimation();
				}
				mHintTextView.setText(R.string.xlistview_header_hint_normal);
				break;
			case STATE_READY:
				if (mState != STATE_READY) {
					mArrowImageView.clearAnimation();
					mArrowImageView.startAnimation(mRotateUpAnim);
					mHintTextView.setText(R.string.xlistview_header_hint_ready);
				}
				break;
			case STATE_REFRESHING:
				mHintTextView.setText(R.string.xlistview_header_hint_loading);
				break;
			}

			mState = state;
		}

		void setVisiableHeight(int height) {
			// Clamped at 0 because updateHeaderHeight adds negative deltas on upward drags.
			if (height < 0) {
				height = 0;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
			lp.height = height;
			mContainer.setLayoutParams(lp);
		}

		int getVisiableHeight() {
			// Returns the layout-param height, which starts at 0, not the measured height.
			return mContainer.getLayoutParams().height;
		}
	}

	/**
	 * 尾部：上拉时用底边距拉高，hide()把内容高度设为0。
	 */
	static class XListViewFooter extends LinearLayout {
		final static int STATE_NORMAL = 0;
		final static int STATE_READY = 1;
		final static int STATE_LOADING = 2;

		private View mContentView;
		private View mProgressBar;
		private TextView mHintView;

		XListViewFooter(Context context) {
			super(context);
			LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
			addView(moreView);
			moreView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			mContentView = moreView.findViewById(R.id.xlistview_footer_content);
			mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
			mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		}

		void setState(int state) {
			// Both views are hidden first, so each state shows exactly one of the hint and the
			// progress bar.
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.xlistview_footer_hint_ready);
			} else if (state == STATE_LOADING) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.xlistview_footer_hint_normal);
			}
		}

		void setBottomMargin(int height) {
			// A negative margin is dropped rather than clamped, which leaves the previous margin
			// in place.
			if (height < 0) {
				return;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.bottomMargin = height;
			mContentView.setLayoutParams(lp);
		}

		int getBottomMargin() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			return lp.bottomMargin;
		}

		void hide() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			// Height 0 hides the content, but the footer row stays in the list and in its item
			// count.
			lp.height = 0;
			mContentView.setLayoutParams(lp);
		}

		void show() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mContentView.setLayoutParams(lp);
		}
	}
}
