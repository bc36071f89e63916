/*
 * Pauses and resumes the timed page turns of the auto-advancing pager around touches. While a
 * finger is down it sets the application-wide isDown flag and drops the queued page turn. On lift
 * or cancel it clears the flag and asks the handler to start timing again.
 */
package com.android.belnotia.activity.view.focusviewpager;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.belnotia.BelnotiaApplication;

/**
 * 自动轮播的焦点图。轮播由setInfinateAdapter传入的Handler驱动：消息0翻到下一页并在
 * isRun且!isDown时再约3秒后发下一条，消息1只重新开始计时。手指按下时置isDown并撤掉等待中的
 * 消息0，抬起后清isDown并发消息1，所以拖动时不会自己翻页，松手后又从头计时。
 */
public class InfiniteLoopViewPager extends MyViewPager {
	// Message numbers of the auto-advance handler (see HomeFragmentPage).
	private static final int MSG_NEXT_PAGE = 0;
	private static final int MSG_RESTART = 1;

	private Handler handler;

	public InfiniteLoopViewPager(Context context) {
		super(context);
	}

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInfinateAdapter(Handler handler, InfiniteLoopViewPagerAdapter adapter) {
		this.handler = handler;
		setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The handler is null until setInfinateAdapter, and until then touches pass straight to
		// the pager.
		if (handler != null) {
			// The flag lives on the application object so the handler can read it; this cast
			// requires the application class to be BelnotiaApplication.
			BelnotiaApplication app = (BelnotiaApplication) getContext().getApplicationContext();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				app.isDown = true;
				handler.removeMessages(MSG_NEXT_PAGE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				app.isDown = false;
				// Drops any MSG_NEXT_PAGE queued during the touch, so MSG_RESTART is the only new
				// message after the lift.
				handler.removeMessages(MSG_NEXT_PAGE);
				handler.sendEmptyMessage(MSG_RESTART);
				break;
			}
		}
		// Every event still reaches the pager, so swiping works whether or not a handler is set.
		return super.dispatchTouchEvent(ev);
	}
}
