package com.android.belnotia.activity;

/**
 * Implemented by views that can be shown and hidden on request.
 */
public interface ViewBaseAction {

	/**
	 * view change
	 */
	public abstract void show();
	/**
	 * view change
	 */
	public abstract void hide();
}
