/*
 * Builds the me tab: a header with avatar and nickname, and a four-row menu whose taps go to
 * Personcenter_ItemClick. User data comes from the first map in MyApplication.getData_user(),
 * which holds Photo and Nickname. The avatar is drawn from the application's cached bitmap or
 * loaded through ImageLoader. While index1 is 0 the photo is also fetched with internetpic, and
 * the bitmap comes back through handler. init stores the instance in the static personcenter
 * field, and the public update methods act on that instance's views.
 */
package com.belnotia.english.personcenter;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.me.PersoncenterAdapter;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.utils.Internet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心界面
 */
public class Personcenter extends Fragment implements View.OnClickListener {
	private ListView personcenter_listview;
	/**
	 * imgs and texts are parallel arrays: menu row i takes imgs[i] and texts[i].
	 */
	private int[] imgs;
	private String[] texts;
	private List<Map<String, Object>> data;
	private TextView titles;
	private ImageView titles_img;
	private ImageView title_bar_right_menu;
	private LinearLayout layout1;
	private ImageView main_userImage;
	private TextView main_userName;
	public static Personcenter personcenter;
	private MyApplication myApplication;
	private ProgressDialog p;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.english_personcenter, null);
		init(view);
		// This adapter gets the menu list built by init; the local data declared next shadows that
		// field and holds the user data.
		personcenter_listview.setAdapter(new PersoncenterAdapter(getActivity(), data));
		personcenter_listview.setOnItemClickListener(new Personcenter_ItemClick(getActivity()));
		List<Map<String, Object>> data = myApplication.getData_user();
		String impath  = data.get(0).get("Photo").toString();
		p = new ProgressDialog(getActivity());
		if (myApplication.getBitmap() == null) {
			ImageLoader.getInstance().displayImage(impath, main_userImage);
		}else{
			main_userImage.setImageBitmap(myApplication.getBitmap());
		}
		// index1 acts as a once-only flag on the application. The first view created while it is 0
		// starts the photo download and sets it to 1, so later recreations skip the request.
		if (myApplication.getIndex1() == 0) {
			Internet.internetpic(handler, 500, impath);
			myApplication.setIndex1(1);
		}
		// This runs after init, so the name set here from the Nickname key replaces the one
		// setheadnickname set from the lowercase nickname key.
		if (data != null && data.get(0).containsKey("Nickname") && data.size() > 0) {
			if (!TextUtils.isEmpty((data.get(0).get("Nickname").toString()))) {
				main_userName.setText(data.get(0).get("Nickname").toString());
			} else {
				main_userName.setText("未填写");
			}
		}
		return view;
	}

	private void init(View view) {
		myApplication = MyApplication.mApplication;
		personcenter = this;
		personcenter_listview = (ListView) view.findViewById(R.id.personcenter_listview);
		imgs = new int[] { R.drawable.gerenshezhi, R.drawable.wodefabu, R.drawable.anquanshezhi, R.drawable.xitongshezhi };
		texts = new String[] { "个人设置", "我的发布", "安全设置", "系统设置" };
		data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < imgs.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Row 1 depends on the application index: 1 gives the reply icon and 我的回复 label, and
			// any other value gives the release entry. Personcenter_ItemClick separately checks
			// for index 2 to decide which screen row 1 opens.
			if (i == 1) {
				if (MyApplication.mApplication.getIndex() == 1) {
					map.put("imgs", R.drawable.wodehuifu);
					map.put("texts", "我的回复");
				} else {
					map.put("imgs", imgs[i]);
					map.put("texts", texts[i]);
				}
			} else {
				map.put("imgs", imgs[i]);
				map.put("texts", texts[i]);
			}
			data.add(map);

		}
		titles = (TextView) view.findViewById(R.id.titles);
		titles_img = (ImageView) view.findViewById(R.id.title_bar_left_menu);
		title_bar_right_menu = (ImageView) view.findViewById(R.id.title_bar_right_menu);
		title_bar_right_menu.setVisibility(View.GONE);
		titles_img.setOnClickListener(this);
		changetitles("我", false);
		main_userImage = (ImageView) view.findViewById(R.id.main_userImage);
		main_userName = (TextView) view.findViewById(R.id.main_userName);
		// Any exception from setheadnickname, such as toString on a missing nickname key, is
		// swallowed so the view still builds.
		try {
			setheadnickname();
		} catch (Exception e) {
		}
	}

	/**
	 * The isvisible argument has no effect here: the left image is always shown with the back
	 * arrow.
	 */
	private void changetitles(String title, boolean isvisible) {
		titles.setText(title);
		titles_img.setVisibility(View.VISIBLE);
		titles_img.setImageResource(R.drawable.fanhui_2x);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			// The cast requires the fragment to be hosted by MainActivity.
			MainActivity m = (MainActivity) getActivity();
			m.clickImg();
			break;
		}
	}

	public void backlogin() {

	}

	/**
	 * 设置用户名
	 */
	public void setheadnickname() {
		String uname = myApplication.getData_user().get(0).get("nickname").toString();
		if (!TextUtils.isEmpty(uname)) {
			main_userName.setText(uname);
		} else {
			main_userName.setText("未填写");
		}
	}

	public void updateheadpic(Bitmap bitmap) {
		main_userImage.setImageBitmap(bitmap);
		// Rereads the Nickname key so the header matches the current user data along with the new
		// picture.
		main_userName.setText(myApplication.getData_user().get(0).get("Nickname").toString());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void updateheadnick() {
		main_userName.setText(myApplication.getData_user().get(0).get("Nickname").toString());
	}

	public void finish() {
		getActivity().finish();
	}
	/**
	 * Receives the bitmap sent by internetpic. An obj that is not a Bitmap is dropped by the
	 * catch, and p is dismissed in either case if it is showing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				main_userImage.setImageBitmap((Bitmap) msg.obj);
			} catch (Exception e) {
			} finally {
				if (p != null && p.isShowing())
					p.dismiss();
			}
		}
	};
}
