/*
 * A ListView that calls its Listen whenever the top row is visible, showing a header inflated from
 * R.layout.foot while more items remain; the loading flag stops repeated calls until sethasmore
 * reports the result.
 */
package com.belnotia.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.belnotia.R;

public class MListView extends ListView {
    private Listen listener;
    private boolean loading = false;
    boolean ishasmore=true;

    public MListView(Context context, AttributeSet attrs) {
	super(context, attrs);
	setOnScrollListener(new OnScrollListener() {

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
		    if (ishasmore && !loading && listener != null) {
		    loading = true;
		    listener.load();
		    }
		}

	    }
	});

    }

    public void setL(Listen l) {
	listener = l;
    }

    public static interface Listen {
	abstract void load();
    }


    /**
     * 没有更多
     */
    public void sethasmore(boolean is){
	// Ends the load and adds or removes the header only when the flag flips, so the header is
	// present exactly while ishasmore is true; init must run first.
	loading=false;
	if(is&&!ishasmore){
	    add();
	}else{
	    if(ishasmore&&!is){
		remove();
	    }
	}
	ishasmore=is;
    }

    View view;

    /**
     * Adds the header once, matching the initial true value of ishasmore.
     */
    public void init(Context context) {
	LayoutInflater inflater = LayoutInflater.from(context);
	view = inflater.inflate(R.layout.foot,null);
	add();
    }

    private void add() {
	addHeaderView(view);
    }

    private void remove() {
	try {
	    removeHeaderView(view);
	} catch (Exception e) {
	}
    }
}
