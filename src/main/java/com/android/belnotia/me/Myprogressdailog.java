/*
 * A title-less dialog that shows the spinner layout.
 */
package com.android.belnotia.me;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.android.belnotia.R;

/**
 * A wait dialog: a spinner with no title.
 */
public class Myprogressdailog extends Dialog {

	public Myprogressdailog(Context context) {
		super(context);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myprogressdailog);
	}
}
