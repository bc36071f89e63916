/*
 * Shows a screen that hosts a Latest fragment under a title bar, with the right menu hidden and
 * the left image used to close the screen. Personcenter_ItemClick sets the application's isme flag
 * to true just before opening this screen, and onDestroy sets it back to false once the screen
 * goes away.
 */
package com.belnotia.english.personcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.find.Latest;
import com.belnotia.english.utils.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的发布
 */
public class MyRelease extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myre);
		TextView titles = (TextView) findViewById(R.id.titles);
		titles.setText("我的发布");
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.title_bar_left_menu);
		back.setImageResource(R.drawable.fanhui_2x);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The fragment goes into the container with id fragment, and replace drops anything
		// already there.
		getFragmentManager().beginTransaction().replace(R.id.fragment, new Latest()).commit();
	}
	@Override
	protected void onPause() {
		// Playback is stopped before the screen leaves the foreground, ahead of the analytics
		// pause call.
		Util.stopPlaying();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.mApplication.setIsme(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
