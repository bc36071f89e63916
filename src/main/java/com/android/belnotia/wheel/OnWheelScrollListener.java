package com.android.belnotia.wheel;

/**
 * Interface for listening WheelView scroll.
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the WheelView whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling finished.
	 * 
	 * @param wheel
	 *            the WheelView whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
