/*
 * A ViewPager subclass whose two constructors pass straight through; InfiniteLoopViewPager builds
 * on it.
 */
package com.android.belnotia.activity.view.focusviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 焦点图用的ViewPager，翻页监听为MyViewPager.OnPageChangeListener，适配器继承MyPagerAdapter。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
