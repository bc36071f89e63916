package com.android.belnotia.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.model.City;

import java.util.List;

/**
 * The adapter for the WheelPicker wheel. You can create cells, set cell views,
 * alter other attributes.
 */
public class CityWheelAdapter extends TextWheelAdapter<City> {

	private List<City> items; // the data set for adapter

	private int textSize = 18;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            the application context
	 * @param items
	 *            the data set for adapter
	 */
	public CityWheelAdapter(Context ctx, List items) {
		super(ctx, items);
		// The same list object is stored here and in the superclass, so later changes to it are
		// seen by both getItemText and getItemsCount.
		this.items = items;
	}

	protected void configureTextView(TextView view) {
		// The base styling is applied first so that the colour, size and typeface set below
		// override it.
		super.configureTextView(view);
		view.setTextColor(context.getResources()
				.getColor(R.color.blue));
		view.setTextSize(textSize);
		view.setTypeface(Typeface.SANS_SERIF);
	}

	public CharSequence getItemText(int index) {
		// Indexes outside 0..size-1 and null entries give null text instead of throwing.
		if (index >= 0 && index < items.size()) {
			City item = items.get(index);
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
