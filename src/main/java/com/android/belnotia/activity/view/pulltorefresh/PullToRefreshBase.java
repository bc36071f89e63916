/*
 * Turns an overscroll at one end of a child view into a pull-to-refresh gesture.
 * onInterceptTouchEvent takes over the touch stream once the finger passes the touch slop while
 * the child reports that it is at an allowed end. onTouchEvent then feeds each move to pullEvent,
 * which scrolls the whole container by half the finger distance and switches mState between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. On release, setState either enters REFRESHING, holding
 * the loading layout fully shown and calling the listener, or enters RESET and animates back to
 * scroll 0. Subclasses supply the child view and the two at-end tests.
 */
package com.android.belnotia.activity.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.belnotia.R;

/**
 * 下拉（或上拉）刷新的容器：竖直排列 头部、可刷新的视图、尾部，头尾用负的内边距藏在外面。
 * 在可刷新视图的顶端（或底端）继续拉，整个容器跟着滚动露出头部（或尾部）；拉过头部的高度松手就进入
 * 刷新状态并通知OnRefreshListener，刷新完由onRefreshComplete()收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 允许从哪一端拉动刷新
	 */
	public static enum Mode {
		/** 不能拉动刷新 */
		DISABLED,
		/** 在顶端下拉 */
		PULL_FROM_START,
		/** 在底端上拉 */
		PULL_FROM_END,
		/** 两端都可以 */
		BOTH;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * RESET at rest; PULL_TO_REFRESH while the loading layout is at most fully shown;
	 * RELEASE_TO_REFRESH once it is pulled beyond that; REFRESHING until onRefreshComplete.
	 */
	enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/**
	 * 刷新的回调，拉到位松手后调用
	 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Finger distance is divided by this, so a 100 px drag scrolls 50 px; the scroll is also
	 * capped at half the container height.
	 */
	static final float FRICTION = 2.0f;
	/**
	 * Duration of the animation back to rest or to the refreshing position.
	 */
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	private Mode mMode = Mode.PULL_FROM_START;
	// 这次拉动的一端
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;

	/**
	 * Package-visible so subclasses such as PullToRefreshListView can use the child directly.
	 */
	T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private OnRefreshListener<T> mOnRefreshListener;

	private int mTouchSlop;
	/**
	 * Latest finger Y: first used to measure the slop, then the current position that pullEvent
	 * compares with mInitialMotionY.
	 */
	private float mLastMotionY;
	/**
	 * Y where the pull started; the scroll offset is always measured from here.
	 */
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;
	/**
	 * Kept so a new drag or animation can cancel a running one.
	 */
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// Minimum movement before a gesture counts as a drag rather than a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mRefreshableView = createRefreshableView(context);
		// Height 0 with weight 1 lets the child fill whatever space the header and footer leave.
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// Both layouts are always built; updateUIForMode decides which ones are attached and sets
		// the padding from their heights.
		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);
		updateUIForMode();
	}

	/**
	 * 建立可刷新的视图
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * 可刷新视图已在顶端，再下拉就露出头部
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 可刷新视图已在底端，再上拉就露出尾部
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		// Re-laying out only on an actual change avoids needlessly removing and re-adding the
		// loading layouts.
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/**
	 * 刷新结束，收回头部或尾部
	 */
	public final void onRefreshComplete() {
		// Does nothing unless refreshing, so an early or repeated call cannot reset a pull that is
		// still in progress.
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/**
	 * 按模式加上或去掉头尾，并用负的内边距把它们藏到容器外面
	 */
	private void updateUIForMode() {
		// Removing before re-adding keeps the header from being added twice and lets a mode change
		// drop it.
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		if (mMode.showHeaderLoadingLayout()) {
			// Index 0 places the header above the child.
			addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (this == mFooterLayout.getParent()) {
			removeView(mFooterLayout);
		}
		if (mMode.showFooterLoadingLayout()) {
			addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Example: a 60 px header gives a top padding of -60, so at scroll 0 the header sits just
		// above the visible area and scrollY -60 shows it fully.
		int top = mMode.showHeaderLoadingLayout() ? -mHeaderLayout.getContentSize() : 0;
		int bottom = mMode.showFooterLoadingLayout() ? -mFooterLayout.getContentSize() : 0;
		setPadding(0, top, 0, bottom);
		// BOTH starts on the header side; the actual end is chosen when a drag begins.
		mCurrentMode = mMode != Mode.PULL_FROM_END ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
	}

	private boolean isReadyForPull() {
		return (mMode.showHeaderLoadingLayout() && isReadyForPullStart())
				|| (mMode.showFooterLoadingLayout() && isReadyForPullEnd());
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// With DISABLED, every event goes to the child untouched.
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		final int action = event.getActionMasked();
		// Up or cancel ends any drag, and returning false lets the child see the event.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once dragging, every later move is taken so the child stops scrolling.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// While refreshing, the list scrolls as usual and no second pull starts.
			if (isRefreshing()) {
				return false;
			}
			if (isReadyForPull()) {
				final float y = event.getY();
				final float diff = y - mLastMotionY;
				// Example: with a 16 px slop, moving from Y 200 to 220 starts a header pull if the
				// child is at its top. A 20 px upward move starts a footer pull if the child is at
				// its bottom. mInitialMotionY stays at the down point, so the slop distance is
				// included in the first scroll.
				if (Math.abs(diff) > mTouchSlop) {
					if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
						mLastMotionY = y;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_FROM_START;
					} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
						mLastMotionY = y;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_FROM_END;
					}
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded only when the child is already at an allowed end.
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mIsBeingDragged = false;
			}
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent, and the child receives a
		// cancel.
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// While refreshing, events that reach this view are not consumed.
		if (!mMode.permitsPullToRefresh() || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				// The scroll follows the total distance from mInitialMotionY, not the step since
				// the last move.
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// Reached when no child consumed the down, such as on an empty area; returning true
			// makes this view receive the following moves.
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Released past the threshold with a listener set, it starts refreshing; if the
				// pull was too short or there is no listener, it springs back.
				if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
					setState(State.REFRESHING);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 按手指移动的距离滚动容器，并在拉过头部（尾部）高度时切换提示
	 */
	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;
		// Example: a 600 px tall container caps the scroll at 300 px.
		final int maxScroll = Math.round(getHeight() / FRICTION);
		if (mCurrentMode == Mode.PULL_FROM_END) {
			// Footer pull: the finger moves up, so initial minus current is positive; a 120 px
			// upward drag gives scroll 60, and downward moves clamp to 0.
			newScrollValue = Math.min(maxScroll, Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION));
			itemDimension = mFooterLayout.getContentSize();
		} else {
			// Header pull: a negative scroll reveals the header; a 120 px downward drag gives -60,
			// clamped at -maxScroll.
			newScrollValue = Math.max(-maxScroll, Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION));
			itemDimension = mHeaderLayout.getContentSize();
		}
		setHeaderScroll(newScrollValue);

		// Example with a 60 px header: scroll -40 enters PULL_TO_REFRESH; -70 goes past 60 and
		// switches to RELEASE_TO_REFRESH; going back to -50 returns to PULL_TO_REFRESH. Scroll 0
		// changes nothing, and RELEASE_TO_REFRESH can only be reached from PULL_TO_REFRESH.
		if (newScrollValue != 0) {
			if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private void setState(State state) {
		mState = state;
		// The end being pulled decides which layout shows the prompts; RESET resets both layouts.
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
		switch (state) {
		case RESET:
			mIsBeingDragged = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			// Animates back to 0 so the negative padding hides the loading layouts again.
			smoothScrollTo(0);
			break;
		case PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case REFRESHING:
			layout.refreshing();
			// 停在头部（尾部）刚好完全露出的位置
			if (mCurrentMode == Mode.PULL_FROM_END) {
				smoothScrollTo(mFooterLayout.getContentSize());
			} else {
				smoothScrollTo(-mHeaderLayout.getContentSize());
			}
			if (mOnRefreshListener != null) {
				// The listener runs inside this state change, and the layout stays open until
				// onRefreshComplete is called.
				mOnRefreshListener.onRefresh(this);
			}
			break;
		}
	}

	private void setHeaderScroll(int value) {
		// Cancelling first stops a leftover animation from fighting the finger.
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		scrollTo(0, value);
	}

	private void smoothScrollTo(int scrollValue) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		// If the view is already at the target, nothing is animated and the cancelled animation is
		// not restarted.
		if (getScrollY() == scrollValue) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), scrollValue);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		mScrollAnimator.setInterpolator(new DecelerateInterpolator());
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	/**
	 * 头部或尾部：箭头、进度条、提示文字和副标题（上次更新时间），布局pull_to_refresh_header_vertical。
	 */
	static class LoadingLayout extends FrameLayout implements ILoadingLayout {
		/**
		 * Decides the arrow rotations, so the header and footer arrows turn in opposite
		 * directions.
		 */
		private final Mode mMode;
		private final ImageView mHeaderImage;
		private final ProgressBar mHeaderProgress;
		private final TextView mHeaderText;
		private final TextView mSubHeaderText;

		private CharSequence mPullLabel;
		private CharSequence mRefreshingLabel;
		private CharSequence mReleaseLabel;

		LoadingLayout(Context context, Mode mode) {
			super(context);
			mMode = mode;
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
			mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
			mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
			mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
			mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

			// Only the footer gets the pull-up text; the other labels are shared by both layouts.
			if (mode == Mode.PULL_FROM_END) {
				setPullLabel(context.getString(R.string.pull_up_to_refresh_pull_label));
			} else {
				setPullLabel(context.getString(R.string.pull_to_refresh_pull_label));
			}
			setRefreshingLabel(context.getString(R.string.pull_to_refresh_refreshing_label));
			setReleaseLabel(context.getString(R.string.pull_to_refresh_release_label));
			setLoadingDrawable(context.getResources().getDrawable(R.drawable.default_ptr_rotate));
			reset();
		}

		/**
		 * 头部（尾部）的高度，也是拉到松手可刷新的距离
		 */
		int getContentSize() {
			// Before the first layout pass the measured height is 0, so the view is measured
			// unconstrained to get its natural height; updateUIForMode relies on this during
			// construction.
			if (getMeasuredHeight() == 0) {
				measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			return getMeasuredHeight();
		}

		void pullToRefresh() {
			mHeaderText.setText(mPullLabel);
			mHeaderImage.setRotation(mMode == Mode.PULL_FROM_END ? 180f : 0f);
		}

		void releaseToRefresh() {
			mHeaderText.setText(mReleaseLabel);
			mHeaderImage.setRotation(mMode == Mode.PULL_FROM_END ? 0f : 180f);
		}

		void refreshing() {
			mHeaderText.setText(mRefreshingLabel);
			// The arrow stays hidden and the progress bar shown until reset swaps them back.
			mHeaderImage.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
		}

		void reset() {
			mHeaderText.setText(mPullLabel);
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderImage.setRotation(mMode == Mode.PULL_FROM_END ? 180f : 0f);
			mHeaderProgress.setVisibility(View.GONE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setLoadingDrawable(Drawable loadingDrawable) {
			mHeaderImage.setImageDrawable(loadingDrawable);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mHeaderText.setTypeface(tf);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			// A null or empty label hides the subtitle row rather than leaving a blank line.
			if (TextUtils.isEmpty(label)) {
				mSubHeaderText.setVisibility(View.GONE);
			} else {
				mSubHeaderText.setVisibility(View.VISIBLE);
				mSubHeaderText.setText(label);
			}
		}
	}
}
