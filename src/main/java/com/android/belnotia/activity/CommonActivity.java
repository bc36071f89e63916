/*
 * Tracks whether a screen is in front, using the onResume/onPause pair, and lazily builds one
 * Volley queue per screen instance. isShowing lets code that runs late, such as a network
 * callback, tell whether the screen can still show a dialog.
 */
package com.android.belnotia.activity;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Base of every screen: owns the screen's Volley queue and knows whether the screen is in front.
 */
public class CommonActivity extends Activity {

	/**
	 * The screen's request queue; subclasses set it from getRequestQueue before adding requests.
	 */
	protected RequestQueue mQueue;

	/**
	 * Starts false, so a screen that has not yet resumed reports that it is not showing.
	 */
	private boolean showing = false;

	/**
	 * Created on first call, on the application context so the queue holds no reference to the
	 * screen. It is not stopped with the screen, so requests still out when a screen finishes (the
	 * splash screen leaves on a timer) still reach their handlers.
	 */
	public RequestQueue getRequestQueue() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mQueue;
	}

	/**
	 * True while the screen is resumed and not finishing, i.e. when it can show a dialog.
	 */
	public boolean isShowing() {
		// isFinishing covers the gap after finish() is called but before onPause has cleared the
		// flag.
		return showing && !isFinishing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showing = true;
	}

	@Override
	protected void onPause() {
		// The flag is cleared before super.onPause, so anything that checks isShowing during the
		// pause already sees false.
		showing = false;
		super.onPause();
	}
}
