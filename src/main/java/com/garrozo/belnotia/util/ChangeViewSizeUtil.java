/*
 * Builds layout params for a view from design-size width, height and margins, multiplying each by
 * the application's screenWidthScale.
 */
package com.garrozo.belnotia.util;

import android.view.View;
import android.view.ViewGroup;

import com.android.belnotia.BelnotiaApplication;

/**
 * 调整view的大小
 */
public class ChangeViewSizeUtil {

	/**
	 * 调整view的宽高设置，目前处理方式是直接设置成需要的值
	 * @param view
	 * @param width
	 * @param height
	 * @return
	 */
	public static ViewGroup.LayoutParams getParams(View view, int width, int height, int mLeft, int mTop, int mRight, int mBottom){
		// Existing params are changed in place; when the view has none, new ones are made and only
		// returned, so the caller must attach them.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

		if(layoutParams == null){
			//如果本身没有对象的话，按传入的大小创建
			layoutParams = new ViewGroup.LayoutParams(NumberUtil.convertFloatToInt(width * BelnotiaApplication.screenWidthScale), NumberUtil.convertFloatToInt(height * BelnotiaApplication.screenWidthScale));
		}
		//如果布局文件是wrap_content或fill_parent
		if(width == ViewGroup.LayoutParams.WRAP_CONTENT|| width == ViewGroup.LayoutParams.FILL_PARENT){
			// WRAP_CONTENT and FILL_PARENT are negative flags, not sizes, so they are copied
			// without scaling.
			layoutParams.width = width;
		}else{
			layoutParams.width = NumberUtil.convertFloatToInt(width * BelnotiaApplication.screenWidthScale);
		}
		if(height == ViewGroup.LayoutParams.WRAP_CONTENT|| height == ViewGroup.LayoutParams.FILL_PARENT){
			layoutParams.height = height;
		}else{
			// Height uses the width ratio too, so both dimensions change by the same factor.
			layoutParams.height = NumberUtil.convertFloatToInt(height * BelnotiaApplication.screenWidthScale);
		}
		// Params created above are plain LayoutParams and skip this branch.
		if(layoutParams instanceof ViewGroup.MarginLayoutParams){
			// A product between 0 and 0.5 becomes 1, so a small non-zero margin keeps one pixel: a
			// margin of 1 at scale 0.4 gives 0.4 and becomes 1.
			int left = mLeft * BelnotiaApplication.screenWidthScale > 0 && mLeft * BelnotiaApplication.screenWidthScale < 0.5? 1 :NumberUtil.convertFloatToInt(mLeft * BelnotiaApplication.screenWidthScale);
			int top = mTop * BelnotiaApplication.screenWidthScale > 0 && mTop * BelnotiaApplication.screenWidthScale < 0.5? 1 :NumberUtil.convertFloatToInt(mTop * BelnotiaApplication.screenWidthScale);
			int right = mRight * BelnotiaApplication.screenWidthScale > 0&& mRight * BelnotiaApplication.screenWidthScale < 0.5? 1 :NumberUtil.convertFloatToInt(mRight * BelnotiaApplication.screenWidthScale);
			int bottom =mBottom * BelnotiaApplication.screenWidthScale > 0&& mBottom * BelnotiaApplication.screenWidthScale < 0.5? 1 :NumberUtil.convertFloatToInt(mBottom * BelnotiaApplication.screenWidthScale);

			((ViewGroup.MarginLayoutParams)layoutParams).setMargins(left, top, right, bottom);
		}
		return layoutParams;
	}


}
