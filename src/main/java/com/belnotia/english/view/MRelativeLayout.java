/*
 * Tracks the bottom edge across layout passes and tells its Listener when it moves: true when it
 * grows, false when it shrinks.
 */
package com.belnotia.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MRelativeLayout extends RelativeLayout {


    int bottom=0;

    public MRelativeLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    private Listener listener;

    public void setListener(Listener listener) {
	this.listener = listener;
    }

    public static interface Listener {

        public abstract void change(boolean more);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	// A bottom of 0 means no earlier pass, so only the value is recorded; for example 1800 then
	// 1000 gives change(false), and back to 1800 gives change(true).
	if(bottom==0){
	}else{
	    if(bottom!=b){
		if(bottom<=b){
		    bottom=b;
		    if(listener!=null){
			listener.change(true);
		    }
		}else{
		    bottom=b;
		    if(listener!=null){
		    	listener.change(false);
		    }
		}
	    }
	}
	bottom=b;
	super.onLayout(changed, l, t, r, b);
    }
}
