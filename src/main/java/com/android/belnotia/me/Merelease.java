/*
 * Hosts a FindAskFragment in the merelease_linear container and asks it to refresh through
 * update() each time the activity resumes, including on return from another screen.
 */
package com.android.belnotia.me;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.android.belnotia.R;
import com.android.belnotia.activity.fragmentpage.FindAskFragment;

public class Merelease extends Activity {
	
	FindAskFragment f;
	
	//整个布局
	private LinearLayout merelease_linear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merelease);
		init();
		f=new FindAskFragment();
		getFragmentManager().beginTransaction().replace(R.id.merelease_linear,f).commit();
	}
	
	@Override
	protected void onResume() {
		// f is set in onCreate, which always runs before the first onResume.
		f.update();
		super.onResume();
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		merelease_linear = (LinearLayout) findViewById(R.id.merelease_linear);
	}

}
