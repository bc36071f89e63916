package com.android.belnotia.activity.view;

import android.content.res.TypedArray;
import android.view.View;

/**
 * A view that zooms a header on pull. T is the scrollable root returned by getPullRootView.
 */
public interface IPullToZoom<T extends View> {

    /**
     * 处理自定义属性
     *
     * @param localTypedArray
     */
    void handleStyledAttributes(TypedArray localTypedArray);

    /**
     * @return 是否支持放大功能
     */
    boolean isPullToZoomEnabled();

    /**
     * @return 获取上面区域的视图
     */
    public View getHeaderView();

    /**
     * @return 获取放大的视图
     */
    public View getZoomView();

    public boolean isParallax();

    /**
     * @return 是否隐藏HeaderView
     */
    public boolean isHideHeader();

    /**
     * @return 获取可以下拉滑动的View
     */
    public T getPullRootView();

    /**
     * @return 正在放大
     */
    public boolean isZooming();

}
