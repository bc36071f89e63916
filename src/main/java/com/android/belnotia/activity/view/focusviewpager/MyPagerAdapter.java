package com.android.belnotia.activity.view.focusviewpager;

import android.support.v4.view.PagerAdapter;

/**
 * MyViewPager的适配器；子类实现getCount、isViewFromObject和以ViewGroup为容器的
 * instantiateItem/destroyItem。
 */
public abstract class MyPagerAdapter extends PagerAdapter {
}
