/*
 * TextView that sends every setTextSize(unit, size) through a scaling override, so text sizes and
 * extra line spacing follow BelnotiaApplication.screenWidthScale. The constructor and
 * setTextAppearance read the current pixel size and feed it back through that override, which
 * scales it once.
 */
package com.android.belnotia.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;

/**
 * 自定义继承自TextView的控件，包含适配部分的控件属性
 */
public class DTextView extends TextView {

	public DTextView(Context context) {
		super(context);
		treatment(context);
	}

	public DTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		treatment(context);
	}
	
	/**
	 * The unit argument is ignored: the size is always taken as pixels and multiplied by the
	 * scale, so passing back getTextSize() scales again each time, e.g. 20 px at 1.5 becomes 30,
	 * then 45.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * BelnotiaApplication.screenWidthScale);
	}
	@Override
	public void setLineSpacing(float add, float mult) {
		// The extra spacing is in pixels and is scaled; the multiplier has no unit and is kept.
		super.setLineSpacing(add*BelnotiaApplication.screenWidthScale, mult);
	}
	
	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		float currTextSize = getTextSize();
		setTextSize(TypedValue.COMPLEX_UNIT_PX, currTextSize);
	}

	public DTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		treatment(context);
	}

	private void treatment(Context context) {
		// 首先获取textview控件的字体大小
		float size = getTextSize();
		changeTextSize(size);
		changeViewSize();
	}

	private void changeViewSize() {
	}

	/**
	 * 处理字体大小,size为源字体大小（缩放由setTextSize完成）
	 */
	private void changeTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
