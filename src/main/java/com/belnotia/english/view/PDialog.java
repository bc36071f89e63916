/*
 * Untitled dialog showing the dialog_praise layout with optional text and image, closing itself
 * about 1.5 seconds after onCreate: fade starts a thread that sleeps, then messages a Handler that
 * calls dismiss.
 */
package com.belnotia.english.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;

public class PDialog extends Dialog {
    String text;
    /**
     * -1 keeps the layout's own image; any other value is used as a drawable resource.
     */
    int id=-1;

    public PDialog(Context context) {
	super(context);
    }

    public PDialog(Context context, int theme,String text) {
	super(context, theme);
	this.text=text;
    }

    public PDialog(Context context, int theme) {
	super(context, theme);
    }

    public PDialog(Context context, int theme,String text,int id) {
	super(context, theme);
	this.text=text;
	this.id=id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialog_praise);
	TextView tv=(TextView) findViewById(R.id.tv);
	if(text!=null){
	    tv.setText(text);
	}
	ImageView img = (ImageView) findViewById(R.id.img);
	if(id!=-1){
	    img.setImageResource(id);
	}
	Window w = getWindow();
	w.setWindowAnimations(R.style.dialog);
	fade();
    }

    private void fade() {
	new Thread() {
	    @Override
	    public void run() {
		try {
		    sleep(1500L);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
		handler.sendEmptyMessage(0);
	    }
	}.start();
    }

    /**
     * Created with the dialog, so it delivers on that thread's looper and dismiss runs there
     * rather than on the sleeping thread.
     */
    Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    dismiss();
	}
    };
}
