package com.android.belnotia.wheel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.model.Province;

import java.util.List;

/**
 * The adapter for the WheelPicker wheel. You can create cells, set cell views,
 * alter other attributes.
 */
public class ProvinceWheelAdapter extends TextWheelAdapter<Province> {

	private List<Province> items; // the data set for adapter

	private int textColor = R.color.red;

	private int textSize = 18;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            the application context
	 * @param items
	 *            the data set for adapter
	 */
	public ProvinceWheelAdapter(Context ctx, List items) {
		super(ctx, items);
		// The same list object is stored here and in the superclass, so later changes to it are
		// seen by both adapters' methods.
		this.items = items;
	}

	protected void configureTextView(TextView view) {
		// The base styling is applied first so that the blue colour, size and sans-serif typeface
		// below override it.
		super.configureTextView(view);
		view.setTextColor(Color.BLUE);
		view.setTextSize(textSize);
		view.setTypeface(Typeface.SANS_SERIF);
	}

	public void setTextColor(int textColor) {
		super.setTextColor(textColor);
	}

	public CharSequence getItemText(int index) {
		// Indexes outside 0..size-1 and null entries give null text instead of throwing.
		if (index >= 0 && index < items.size()) {
			Province item = items.get(index);
			if (item != null) {
				return item.getTitle();
			}
		}
		return null;
	}

	public int getItemsCount() {
		return items.size();
	}
}
