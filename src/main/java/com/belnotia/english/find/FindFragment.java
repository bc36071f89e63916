/*
 * Hosts the post list screen: a title bar, four tab headers and one Latest child fragment that
 * fills the find_fragment container. Tapping a tab restyles the headers and tells the child to
 * switch to that tab's content type. The right title-bar button is shown only when the application
 * index is 2. It opens ReleaseActivity, but only once the first user record has a nickname. update
 * and stop pass through to the child so the host activity can reach it without holding it.
 */
package com.belnotia.english.find;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.release.ReleaseActivity;
import com.belnotia.english.utils.Util;

public class FindFragment extends Fragment implements View.OnClickListener {

	View contentView;
	/**
	 * Type codes handed to Latest.changeType for the first three tabs; the fourth tab passes the
	 * literal 4.
	 */
	final int LATEST = 1;
	final int ACTIVITY = 2;
	final int AUDIT = 3;
	/**
	 * Number of the tab drawn as selected, 1 to 4. It starts at 0, so the first tap on any tab,
	 * the first included, always applies its styling and reloads.
	 */
	int currentFragment = 0;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;
	View v1;
	View v2;
	View v3;
	View v4;
	ImageView release;
	/**
	 * The single child instance that the tabs, update and stop all act on; null until onCreateView
	 * has run.
	 */
	Latest latestFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.contentView = inflater.inflate(R.layout.fragment_find, null);
		initView(contentView);
		TextView titles = (TextView) contentView.findViewById(R.id.titles);
		titles.setText("首页");
		ImageView logo = (ImageView) contentView.findViewById(R.id.title_bar_left_menu);
		logo.setVisibility(View.GONE);
		release = (ImageView) contentView.findViewById(R.id.title_bar_right_menu);
		release.setVisibility(View.GONE);
		// Only when the application index is 2 does the right button become visible and clickable;
		// in every other case it stays hidden with no listener.
		if (MyApplication.mApplication.getIndex() == 2) {
			release.setVisibility(View.VISIBLE);
			release.setImageResource(R.drawable.release);
			release.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reads Nickname from the first entry of the user data. An empty value blocks
					// posting: the button is handed to MainActivity.mActivity.daojishi and a toast
					// asks the user to complete their profile.
					if (TextUtils.isEmpty(MyApplication.mApplication.getData_user().get(0).get("Nickname").toString())) {
						MainActivity.mActivity.daojishi(release);
						Util.Toast.makeText(getActivity(), "请先到个人中心完善资料", Util.Toast.LENGTH_SHORT).show();
					} else {
						Intent i = new Intent();
						i.setClass(getActivity(), ReleaseActivity.class);
						startActivity(i);
					}
				}
			});
		}
		// A fresh Latest replaces whatever the container holds each time this view is built, so
		// the field always refers to the child now on screen.
		latestFragment = new Latest();
		getFragmentManager().beginTransaction().replace(R.id.find_fragment, latestFragment).commit();

		return this.contentView;
	}

	/**
	 * Asks the child to reload its current type from the start; does nothing before the child
	 * exists.
	 */
	public void update() {
		if (latestFragment != null)
			latestFragment.update();
	}

	/**
	 * Asks the child to redraw its list from the data it already has; does nothing before the
	 * child exists.
	 */
	public void stop() {
		if (latestFragment != null)
			latestFragment.stop();
	}

	/**
	 * Binds the four label and container pairs and routes taps on each container to onClick below.
	 */
	private void initView(View v) {
		tv1 = (TextView) v.findViewById(R.id.vv1Tv);
		tv2 = (TextView) v.findViewById(R.id.vv2Tv);
		tv3 = (TextView) v.findViewById(R.id.vv3Tv);
		tv4 = (TextView) v.findViewById(R.id.vv4Tv);
		v1 = v.findViewById(R.id.vv1);
		v2 = v.findViewById(R.id.vv2);
		v3 = v.findViewById(R.id.vv3);
		v4 = v.findViewById(R.id.vv4);
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);
		v3.setOnClickListener(this);
		v4.setOnClickListener(this);
	}

	private void init() {
	}

	@Override
	public void onClick(View v) {
		// Each branch does the same thing for its tab: its label turns blue and the others grey,
		// its container grows to 110% while the others return to 100%, and then the child reloads.
		// Tapping the tab that is already selected is ignored. Example: with currentFragment 1,
		// tapping vv3 sets it to 3 and calls changeType(3); a second tap on vv3 does nothing.
		switch (v.getId()) {
		case R.id.vv1:
			if (currentFragment != 1) {
				tv1.setTextColor(getResources().getColor(R.color.app_blue));
				tv2.setTextColor(0xff999999);
				tv3.setTextColor(0xff999999);
				tv4.setTextColor(0xff999999);
				v1.setScaleX(1.1f);
				v1.setScaleY(1.1f);
				v2.setScaleX(1.0f);
				v2.setScaleY(1.0f);
				v3.setScaleX(1.0f);
				v3.setScaleY(1.0f);
				v4.setScaleX(1.0f);
				v4.setScaleY(1.0f);
				currentFragment = 1;
				if (latestFragment != null)
					latestFragment.changeType(LATEST);
			}
			break;
		case R.id.vv2:
			if (currentFragment != 2) {
				tv2.setTextColor(getResources().getColor(R.color.app_blue));
				tv1.setTextColor(0xff999999);
				tv3.setTextColor(0xff999999);
				tv4.setTextColor(0xff999999);
				v1.setScaleX(1.0f);
				v1.setScaleY(1.0f);
				v2.setScaleX(1.1f);
				v2.setScaleY(1.1f);
				v3.setScaleX(1.0f);
				v3.setScaleY(1.0f);
				v4.setScaleX(1.0f);
				v4.setScaleY(1.0f);
				currentFragment = 2;
				if (latestFragment != null)
					latestFragment.changeType(ACTIVITY);
			}
			break;
		case R.id.vv3:
			if (currentFragment != 3) {
				tv3.setTextColor(getResources().getColor(R.color.app_blue));
				tv2.setTextColor(0xff999999);
				tv1.setTextColor(0xff999999);
				tv4.setTextColor(0xff999999);
				v1.setScaleX(1.0f);
				v1.setScaleY(1.0f);
				v2.setScaleX(1.0f);
				v2.setScaleY(1.0f);
				v3.setScaleX(1.1f);
				v3.setScaleY(1.1f);
				v4.setScaleX(1.0f);
				v4.setScaleY(1.0f);
				currentFragment = 3;
				if (latestFragment != null)
					latestFragment.changeType(AUDIT);
			}
			break;
		case R.id.vv4:
			if (currentFragment != 4) {
				tv4.setTextColor(getResources().getColor(R.color.app_blue));
				tv2.setTextColor(0xff999999);
				tv3.setTextColor(0xff999999);
				tv1.setTextColor(0xff999999);
				v1.setScaleX(1.0f);
				v1.setScaleY(1.0f);
				v2.setScaleX(1.0f);
				v2.setScaleY(1.0f);
				v3.setScaleX(1.0f);
				v3.setScaleY(1.0f);
				v4.setScaleX(1.1f);
				v4.setScaleY(1.1f);
				currentFragment = 4;
				// The fourth tab passes its type as the number 4 rather than a named constant.
				if (latestFragment != null)
					latestFragment.changeType(4);
			}
			break;
		}
	}
}
