/*
 * Contract for pull-to-zoom views: root view of type T, header and zooming view, styled
 * attributes, and parallax, enabled, hidden-header and zooming flags.
 */
package com.belnotia.english.view;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    public void handleStyledAttributes(TypedArray a);

    public T getPullRootView();

    /**
     * 获取头部放大的View
     */
    public View getZoomView();

    /**
     * 获取头部View
     */
    public View getHeaderView();

    public boolean isParallax();

    public boolean isPullToZoomEnabled();

    public boolean isHideHeader();

    public boolean isZooming();
}
