/*
 * A ScrollView whose one child is a vertical LinearLayout built in the constructor: a FrameLayout
 * header first, then the content view. The views come from XML attributes or the setters. The
 * header's resting height comes from setHeaderLayoutParams or from the first layout. While the
 * view is at the top, a downward drag raises the header's layout height and a release animates it
 * back. onScrollChanged shifts the header for parallax, and updateTitle turns the scroll offset
 * into a title alpha for the listener.
 */
package com.android.belnotia.activity.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.belnotia.R;

/**
 * 头部可下拉放大的ScrollView。里面是一个竖直的LinearLayout：上面是头部区域（放大的视图在下层，
 * 头部视图在上层），下面是内容视图。在顶部继续下拉时头部区域变高，放大的视图随之放大，松手后缩回。
 * 滚动时把标题栏应有的透明度（0到1）交给ChangeTitleListener。
 */
public class PullToZoomScrollViewEx extends ScrollView implements IPullToZoom<ScrollView> {
	/**
	 * Finger travel is divided by this before it becomes extra header height: a 100px pull adds
	 * 50px.
	 */
	private static final float FRICTION = 2.0f;
	/**
	 * Length of the shrink-back animation, in milliseconds.
	 */
	private static final int RESET_DURATION = 200;
	// 视差：头部内容以0.35倍的速度随滚动移出
	private static final float PARALLAX_RATIO = 0.65f;

	private LinearLayout mRootContainer;
	private FrameLayout mHeaderContainer;
	private View mHeaderView;
	private View mZoomView;
	private View mContentView;
	// 头部区域不放大时的高度
	private int mHeaderHeight;
	private boolean isParallax = true;
	private boolean isZooming = false;
	/**
	 * The Y of the previous event; compared with the new Y to see whether the finger moves down.
	 */
	private float mLastMotionY;
	/**
	 * Where the current zoom started; the pull height is measured from it.
	 */
	private float mInitialMotionY;
	private ValueAnimator mResetAnimator;

	private View mTitleView;
	private ChangeTitleListener mListener;
	/**
	 * -1 is never a computed alpha, which stays within 0..1, so the first update after setListener
	 * always notifies.
	 */
	private float mLastAlpha = -1;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		// WRAP_CONTENT until setHeaderLayoutParams or a pull sets an explicit height.
		mRootContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mRootContainer, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (attrs != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
			int zoomViewResId = a.getResourceId(R.styleable.PullToZoomView_zoomView, 0);
			// A resource id of 0 means the attribute is absent. The order of the two setters does
			// not matter, because updateHeaderView always stacks the views the same way.
			if (zoomViewResId > 0) {
				setZoomView(inflater.inflate(zoomViewResId, null, false));
			}
			int headerViewResId = a.getResourceId(R.styleable.PullToZoomView_headerView, 0);
			if (headerViewResId > 0) {
				setHeaderView(inflater.inflate(headerViewResId, null, false));
			}
			isParallax = a.getBoolean(R.styleable.PullToZoomView_isHeaderParallax, true);
			// The content layout is read from the same TypedArray through handleStyledAttributes,
			// before recycle.
			handleStyledAttributes(a);
			a.recycle();
		}
	}

	/**
	 * 读取内容视图的布局（contentView属性）
	 */
	@Override
	public void handleStyledAttributes(TypedArray a) {
		int contentViewResId = a.getResourceId(R.styleable.PullToZoomView_contentView, 0);
		if (contentViewResId > 0) {
			setScrollContentView(LayoutInflater.from(getContext()).inflate(contentViewResId, null, false));
		}
	}

	public void setHeaderView(View headerView) {
		if (headerView != null) {
			mHeaderView = headerView;
			updateHeaderView();
		}
	}

	public void setZoomView(View zoomView) {
		if (zoomView != null) {
			mZoomView = zoomView;
			updateHeaderView();
		}
	}

	/**
	 * 放大的视图在下层，头部视图盖在上面
	 */
	private void updateHeaderView() {
		// The container is rebuilt on every setter call, so the zoom view is always added first
		// and drawn underneath, whichever setter ran last.
		mHeaderContainer.removeAllViews();
		if (mZoomView != null) {
			mHeaderContainer.addView(mZoomView);
		}
		if (mHeaderView != null) {
			mHeaderContainer.addView(mHeaderView);
		}
	}

	public void setScrollContentView(View contentView) {
		if (contentView != null) {
			// Replaces rather than adds, which keeps the content as the root container's second
			// child.
			if (mContentView != null) {
				mRootContainer.removeView(mContentView);
			}
			mContentView = contentView;
			mRootContainer.addView(mContentView);
		}
	}

	/**
	 * 设置头部区域的大小，它的高度就是不放大时的高度
	 */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		mHeaderContainer.setLayoutParams(layoutParams);
		// An explicit height becomes the resting height. WRAP_CONTENT and MATCH_PARENT are
		// negative, so onLayout then measures the real height instead.
		mHeaderHeight = layoutParams.height;
	}

	public ScrollView getScrollView() {
		return this;
	}

	/**
	 * 标题栏：头部滚出到只剩标题栏的高度时透明度到1
	 */
	public void setTitle(View titleView) {
		mTitleView = titleView;
	}

	public void setListener(ChangeTitleListener listener) {
		mListener = listener;
		mLastAlpha = -1;
	}

	@Override
	public boolean isPullToZoomEnabled() {
		return mZoomView != null;
	}

	@Override
	public View getHeaderView() {
		return mHeaderView;
	}

	@Override
	public View getZoomView() {
		return mZoomView;
	}

	@Override
	public boolean isParallax() {
		return isParallax;
	}

	@Override
	public boolean isHideHeader() {
		return mHeaderContainer.getVisibility() != View.VISIBLE;
	}

	@Override
	public ScrollView getPullRootView() {
		return this;
	}

	@Override
	public boolean isZooming() {
		return isZooming;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Without setHeaderLayoutParams, the first laid-out height is the resting height.
		if (mHeaderHeight <= 0) {
			mHeaderHeight = mHeaderContainer.getHeight();
		}
		// Recomputed on each layout, since the title view's height is only known once it has been
		// laid out.
		updateTitle(getScrollY());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (isPullToZoomEnabled() && isParallax() && mHeaderHeight > 0) {
			// f is how far the header's top has scrolled out: zero at rest. Example: header 400
			// with bottom 400 and scrollY 100 gives f 100. The content then shifts down 65 inside
			// the container, so it moves up only 35.
			float f = mHeaderHeight - mHeaderContainer.getBottom() + getScrollY();
			if (f > 0.0F && f < mHeaderHeight) {
				mHeaderContainer.scrollTo(0, -(int) (PARALLAX_RATIO * f));
			} else if (mHeaderContainer.getScrollY() != 0) {
				mHeaderContainer.scrollTo(0, 0);
			}
		}
		updateTitle(t);
	}

	/**
	 * 0在顶部，1在头部滚出到标题栏下面时；只在变化时通知
	 */
	private void updateTitle(int scrollY) {
		// There is nothing to report until the resting height is known.
		if (mListener == null || mHeaderHeight <= 0) {
			return;
		}
		int titleHeight = mTitleView != null ? mTitleView.getHeight() : 0;
		// Example: header 400 and title 100 give a range of 300. scrollY 150 yields 0.5, and 300
		// or more yields 1.
		int range = mHeaderHeight - titleHeight;
		float alpha;
		// A title at least as tall as the header leaves no range, so the alpha jumps from 0 to 1
		// on any scroll.
		if (range <= 0) {
			alpha = scrollY > 0 ? 1 : 0;
		} else {
			alpha = Math.max(0f, Math.min(1f, (float) scrollY / range));
		}
		if (alpha != mLastAlpha) {
			mLastAlpha = alpha;
			mListener.changeTitle(alpha);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A child may take the DOWN, so the start point is also kept here.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = mInitialMotionY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Zooming needs a zoom view, a visible header and a known resting height. Otherwise every
		// event goes straight to ScrollView.
		if (isPullToZoomEnabled() && !isHideHeader() && mHeaderHeight > 0) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = mInitialMotionY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				if (!isZooming && getScrollY() == 0 && y > mLastMotionY) {
					// 已在顶部还往下拉：开始放大
					isZooming = true;
					// Measuring from the previous point means the move that starts the zoom adds
					// nothing yet, so the header does not jump.
					mInitialMotionY = mLastMotionY;
					// A new pull stops a running shrink, so the animation no longer overwrites the
					// height the pull sets.
					if (mResetAnimator != null) {
						mResetAnimator.cancel();
					}
				}
				mLastMotionY = y;
				if (isZooming) {
					// Example: a finger 120px below the zoom start gives a pull of 60, so a 400px
					// header is set to 460.
					int pull = Math.round((y - mInitialMotionY) / FRICTION);
					if (pull > 0) {
						setHeaderHeight(mHeaderHeight + pull);
						// Consumed, so ScrollView does not also scroll while the header grows.
						return true;
					}
					// 推回原高度后交还给ScrollView滚动
					isZooming = false;
					setHeaderHeight(mHeaderHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only an ongoing zoom is consumed on release. A normal fling or tap falls through
				// to ScrollView.
				if (isZooming) {
					isZooming = false;
					smoothResetHeader();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// The height is written into the existing params and re-applied, which requests a new
		// layout of the header container.
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * 松手后头部区域缩回原高度
	 */
	private void smoothResetHeader() {
		int current = mHeaderContainer.getLayoutParams().height;
		// At or below the resting height the header snaps back without animating.
		if (current <= mHeaderHeight) {
			setHeaderHeight(mHeaderHeight);
			return;
		}
		// Kept in a field so a new pull can cancel it.
		mResetAnimator = ValueAnimator.ofInt(current, mHeaderHeight);
		mResetAnimator.setDuration(RESET_DURATION);
		mResetAnimator.setInterpolator(new DecelerateInterpolator());
		mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mResetAnimator.start();
	}

	/**
	 * 滚动时通知标题栏的透明度
	 */
	public interface ChangeTitleListener {
		public void changeTitle(float alpha);
	}
}
