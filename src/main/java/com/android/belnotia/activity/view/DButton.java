/*
 * Button whose text size, as read from the layout or style at construction, is multiplied once by
 * BelnotiaApplication.screenWidthScale and set in pixels; later setTextSize calls are not scaled.
 */
package com.android.belnotia.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.android.belnotia.BelnotiaApplication;

/**
 * 自定义继承自Button的控件，包含适配部分的控件属性
 */
public class DButton extends Button {

	public DButton(Context context) {
		super(context);
		treatment(context);
	}

	public DButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		treatment(context);
	}

	public DButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		treatment(context);
	}

	private void treatment(Context context) {
		// 处理textsize
		changeTextSize();
	}

	/**
	 * 处理字体大小
	 */
	private void changeTextSize() {
		// Example: 30 px with a scale of 1.5 becomes 45 px.
		float size = getTextSize();
		setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(size * BelnotiaApplication.screenWidthScale));
	}
}
