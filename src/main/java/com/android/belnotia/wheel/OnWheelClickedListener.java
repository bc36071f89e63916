package com.android.belnotia.wheel;

/**
 * WheelPicker clicked listener interface.
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked then a item clicked.
	 * 
	 * @param wheel
	 *            the WheelView whose state has changed
	 * @param itemIndex
	 *            the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
