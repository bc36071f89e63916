/*
 * A ListView whose only addition ties fast scrolling to search mode, so leaving search mode turns
 * the index back on.
 */
package com.belnotia.englisth.country;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The country list. Out of search mode its fast-scroll index shows the initials of its adapter's
 * sections; search results are a short list without initials, so search mode turns the index off.
 */
public class ContactListViewImpl extends ListView {
	/**
	 * The two-argument constructor is the one used when the view is inflated from a layout.
	 */
	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInSearchMode(boolean inSearchMode) {
		setFastScrollEnabled(!inSearchMode);
	}
}
