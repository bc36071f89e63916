package com.android.belnotia.wheel;

import android.content.Context;

import java.util.List;

/**
 * The adapter for the WheelPicker wheel. You can create cells, set cell views,
 * alter other attributes.
 */
public class TextWheelAdapter<T> extends AbstractWheelTextAdapter {

	private List<T> items; // the data set for adapter

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            the application context
	 * @param items
	 *            the data set for adapter
	 */
	public TextWheelAdapter(Context ctx, List items) {
		super(ctx);
		this.items = items;
	}

	public CharSequence getItemText(int index) {
		// Indexes outside 0..size-1 give null. CharSequence items are returned as they are, which
		// keeps any styling. Other items show their toString() text.
		if (index >= 0 && index < items.size()) {
			T item = items.get(index);
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}

	public int getItemsCount() {
		return items.size();
	}
}
