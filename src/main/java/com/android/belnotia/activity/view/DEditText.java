/*
 * EditText that multiplies its initial text size, taken from attributes or the default style, by
 * BelnotiaApplication.screenWidthScale once in each constructor and sets the result in pixels.
 */
package com.android.belnotia.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.android.belnotia.BelnotiaApplication;

/**
 * 自定义继承自EditText的控件，包含适配部分的控件属性
 */
public class DEditText extends EditText {

	public DEditText(Context context) {
		super(context);
		treatment(context);
	}

	public DEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		treatment(context);
	}

	public DEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		treatment(context);
	}

	private void treatment(Context context) {

		// 处理textsize
		changeTextSize();
	}

	TypedArray typedArray;

	/**
	 * 处理字体大小
	 */
	private void changeTextSize() {
		// getTextSize already returns pixels, so passing COMPLEX_UNIT_PX keeps the unit and
		// applies only the scale.
		float size = getTextSize();
		setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(size * BelnotiaApplication.screenWidthScale));
	}

}
