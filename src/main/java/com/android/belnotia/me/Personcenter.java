/*
 * Shows the personal centre screen: an eight-row menu list built from parallel icon and label
 * arrays, plus a header with the current user's picture and nickname read from the shared
 * application object. onCreateView runs init first, which fills the menu data and header views,
 * and then attaches the adapter and Personcenter_ItemClick. The instance stores itself in a static
 * field so other screens can call updateheadpic after the user's picture changes.
 */
package com.android.belnotia.me;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Personcenter extends Fragment implements View.OnClickListener {
	/**
	 * Set in init to the most recently created instance. Register's picture handler calls
	 * updateheadpic through it, so it stays null until this fragment's view has been created once.
	 */
	public static Personcenter personcenter;
	private BelnotiaApplication myApplication;

	private ListView personcenter_listview;
	private int[] imgs;
	private String[] texts;
	private List<Map<String, Object>> data;

	private LinearLayout layout1;
	private TextView titles;
	private ImageView titles_img;
	private ImageView main_userImage;
	private TextView main_userName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personcenter, null);

		init(view);
		personcenter_listview.setAdapter(new PersoncenterAdapter(getActivity(),
				data));
		personcenter_listview
				.setOnItemClickListener(new Personcenter_ItemClick(
						getActivity()));

		// This local list shadows the menu field and holds the logged-in user's records, of which
		// only the first entry is read. An empty nickname marks the profile as not yet filled in,
		// which opens Personcenter_set at once.
		List<Map<String, Object>> data = myApplication.getData_user();

		if (TextUtils.isEmpty(data.get(0).get("nickname").toString())) {
			myApplication.setInput(false);
		} else {
			myApplication.setInput(true);
		}

		if (!myApplication.isInput()) {
			Intent intent = new Intent(getActivity(), Personcenter_set.class);
			startActivity(intent);
		}

		// setheadnickname has already assigned the bitmap during init; this repeats it only when
		// one is present.
		if (myApplication.getBitmap() != null) {
			main_userImage.setImageBitmap(myApplication.getBitmap());
		}

		return view;
	}

	private void init(View view) {
		myApplication = (BelnotiaApplication) getActivity()
				.getApplicationContext();

		personcenter = this;
		personcenter_listview = (ListView) view
				.findViewById(R.id.personcenter_listview);

		// imgs and texts are paired by index, and the loop below walks imgs.length, so both arrays
		// must keep the same length and order. Personcenter_ItemClick switches on these row
		// positions.
		imgs = new int[] { R.drawable.gerenshezhi, R.drawable.fabu,
				R.drawable.wodedingdan, R.drawable.wodehuodong,
				R.drawable.anquanshezhi, R.drawable.wodejifen,
				R.drawable.wodeqianbao, R.drawable.xitongshezhi };

		texts = new String[] { "个人设置", "我的发布", "我的订单", "我的活动", "安全设置","我的积分",
				"我的钱包", "系统设置" };

		data = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < imgs.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imgs", imgs[i]);
			map.put("texts", texts[i]);
			data.add(map);
		}

		layout1 = (LinearLayout) view.findViewById(R.id.longin_include);
		titles = (TextView) layout1.findViewById(R.id.titles);
		titles_img = (ImageView) layout1.findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);
		// Passing false makes the title image invisible, so the click route to backlogin cannot be
		// reached on this screen.
		changetitles("我", false);

		main_userImage = (ImageView) view.findViewById(R.id.main_userImage);
		main_userName = (TextView) view.findViewById(R.id.main_userName);

		try {
			setheadnickname();
		} catch (Exception e) {
			//软件似乎已经崩溃。很抱歉。
		    MainActivity.mainActivity.exit();
		}

	}

	private void changetitles(String title, boolean flag) {
		titles.setText(title);
		if (flag) {
			titles_img.setVisibility(View.VISIBLE);
		} else {
			titles_img.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titles_img:
			backlogin();
			break;

		default:
			break;
		}

	}

	public void backlogin() {

	}

	public void setheadnickname() {

		// Throws if the user list is empty or nickname is absent, and init catches that by exiting
		// through MainActivity. An empty nickname shows a placeholder label instead.
		Map<String, Object> map = myApplication.getData_user().get(0);
		String uname = map.get("nickname").toString();
		if (!TextUtils.isEmpty(uname)) {
			main_userName.setText(uname);
		} else {
			main_userName.setText("未填写");
		}

		main_userImage.setImageBitmap(myApplication.getBitmap());
	}

	public void updateheadpic() {
		main_userImage.setImageBitmap(myApplication.getBitmap());
		main_userName.setText(myApplication.getData_user().get(0).get("nickname")
				.toString());
	}

    public void finish(){
        getActivity().finish();
    }
}
