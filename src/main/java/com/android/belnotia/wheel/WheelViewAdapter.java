package com.android.belnotia.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a view for each wheel item by index, plus an optional boundary view for positions past
 * either end of the list. Registered observers are to be notified when the data set changes.
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file.
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Returns a View that displays a label to use when the wheel reaches the
	 * start or end of an item list. The View can act as a "wall" or boundary
	 * sign.
	 * 
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return a emptyItem View; or null for no item
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that
	 * will be notified
	 * when the data set changes.
	 * @param observer the observer.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that
	 * will be notified
	 * when the data set changes.
	 * @param observer the observer.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
