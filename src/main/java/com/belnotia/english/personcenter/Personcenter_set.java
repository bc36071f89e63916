/*
 * Shows and edits the signed-in user's profile, which is held as the first map of MyApplication's
 * data_user list, and pushes each change to a remote "t=ModifyData" request. init fills the screen
 * from that map, and onClick dispatches every tap by view id. One shared PopupWindow is refilled
 * with a newly inflated sheet for the gender, birthday or photo choice. The birthday wheels are
 * three ListViews whose scroll listeners write the first visible row into countyear, countmoth and
 * countday, which the confirm tap then reads. Photo changes go camera or gallery, then the crop
 * activity, then a circular PNG upload, and all server replies return to one Handler keyed by
 * message code. Leaving by the back arrow or back key is refused until MyApplication.isinputname
 * is set by a successful nickname save.
 */
package com.belnotia.english.personcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.garrozo.belnotia.util.Roundbitmap;
import com.belnotia.english.utils.Util;
import com.belnotia.englisth.country.CityListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single onClick(View) serves the activity's own views and also the buttons inside the popup
 * sheet, because each of those buttons is given this activity as its listener.
 */
public class Personcenter_set extends Activity implements OnClickListener {
	private LinearLayout sex_linear;
	private TextView phone;
	private TextView sex_user;
	private PopupWindow pop;
	private LinearLayout date_linear;
	private TextView date_user;
	private ListView date_year_listview;
	private ListView date_moth_listview;
	private ListView date_day_listview;
	private ImageView nick_head;
	private List<Map<String, String>> listyear;
	private List<Map<String, String>> listmoth;
	private List<Map<String, String>> listday;
	private LinearLayout yuzhong_linear;
	private LinearLayout zhudi_linear;
	private TextView yuzhong;
	private TextView guoji;
	private TextView zhudi;
	boolean scroll = true;
	int current = 0;
	boolean showitemtianjia = false;
	/**
	 * Entries shown by the inner Dialog; the tapped entry is written to the yuzhong view, sent as
	 * the Language parameter and stored under "Language".
	 */
	final String[] languages = {
			"汉语","英语","日语","法语","韩语","德语","西班牙语","俄语","意大利语","葡萄牙语"		
	};
	/**
	 * First visible row of each birthday wheel, written by Myonscrolllistener.onScroll and read by
	 * the queding tap, which adds one to reach the row below it.
	 */
	int countyear = 0;
	int countmoth = 0;
	int countday = 0;
	/**
	 * Current calendar year, set in init; it is the last entry of the year list and sets the year
	 * wheel's starting row.
	 */
	private int year = 0;
	private TextView save;
	private MyApplication myApplication;
	private List<Map<String, Object>> data_user;
	private EditText nickname;
	private ImageView nickname_shanchu;
	private Button personcenter_exit;
	private EditText address;
	private EditText education;
	private TextView jianjie;

	private TextView datetime;
	private ImageView titles_img;
	/**
	 * Created in init; only the handler's code-500 branch dismisses it.
	 */
	private ProgressDialog p;
	private TextView titles;
	private TextView sexset;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The keyboard is kept hidden on entry so the nickname field does not open it. isback is read
	 * after init and decides which result the back paths return.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.english_personcenter_set);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
		isback = getIntent().getIntExtra("isback", 0);
	}

	/**
	 * Every view is filled from data_user.get(0), so that list must already hold one map with
	 * Nickname, Phone, Gender, Birthday, Address, Country and Photo; Language and Introduction are
	 * read only when getIndex() is 2. Empty values show the placeholder "未填写", which the save
	 * checks treat the same as an empty field.
	 */
	private void init() {
		// Publishes this instance in the static pSet, giving code elsewhere a handle to its public
		// update methods.
		pSet = this;
		findViewById(R.id.scrollView1).setOverScrollMode(
				View.OVER_SCROLL_ALWAYS);
		myApplication = MyApplication.mApplication;
		data_user = myApplication.getData_user();
		nickname = (EditText) findViewById(R.id.nickname);
		// Losing focus while only the placeholder is present clears the field, so the placeholder
		// is not left behind as typed text.
		nickname.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (nickname.getText().toString().trim().equals("未填写")) {
						nickname.setText("");
					}
				}

			}
		});
		nickname.setOnClickListener(this);
		nickname_shanchu = (ImageView) findViewById(R.id.nickname_shanchu);
		nickname_shanchu.setOnClickListener(this);
		personcenter_exit = (Button) findViewById(R.id.personcenter_exit);
		personcenter_exit.setOnClickListener(this);

		LinearLayout head_leaner = (LinearLayout) findViewById(R.id.head_leaner);
		head_leaner.setOnClickListener(this);

		phone = (TextView) findViewById(R.id.phone);
		sexset = (TextView) findViewById(R.id.sex_user);
		datetime = (TextView) findViewById(R.id.date_user);

		nick_head = (ImageView) findViewById(R.id.nick_head);
		nick_head.setOnClickListener(this);
		sex_linear = (LinearLayout) findViewById(R.id.sex_linear);
		sex_linear.setOnClickListener(this);
		sex_user = (TextView) sex_linear.findViewById(R.id.sex_user);

		date_linear = (LinearLayout) findViewById(R.id.date_linear);
		date_linear.setOnClickListener(this);
		date_user = (TextView) date_linear.findViewById(R.id.date_user);
		save = (TextView) findViewById(R.id.release_save);
		titles_img = (ImageView) findViewById(R.id.release_backV);
		save.setOnClickListener(this);
		titles_img.setOnClickListener(this);
		LinearLayout jianjie_linear = (LinearLayout) findViewById(R.id.jianjie_linear);
		jianjie = (TextView) jianjie_linear.findViewById(R.id.jianjie);
		jianjie_linear.setOnClickListener(this);

		// The popup is built with sex_linear only so it can be constructed; every branch that
		// opens it first replaces its content with a freshly inflated sheet. Full-screen size plus
		// the translucent background give a dimmed overlay, and PopupWindow acts on outside
		// touches only when it has a background drawable.
		pop = new PopupWindow(sex_linear, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT); // 初始化一个弹窗作为选项卡的对话框
		pop.setOutsideTouchable(true);
		ColorDrawable cDrawable = new ColorDrawable(0xb0000000);
		pop.setBackgroundDrawable(cDrawable);

		// 日期
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// The year list runs from 1940 to the current year inclusive with no blank rows, e.g. 41
		// entries when the year is 40 past 1940.
		listyear = new ArrayList<Map<String, String>>();
		for (int i = 1940; i < year + 1; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("year", i + "");
			listyear.add(map);
		}
		// The month list is padded with a blank row at each end: index 0 is blank, 1 to 12 hold
		// "1月" to "12月", and 13 is blank, 14 entries in all. At i == 0 both the blank and, through
		// the else branch, "1月" are added.
		listmoth = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 13; i++) {
			if (i == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("moth", "");
				listmoth.add(map);
			}
			if (i == 12) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("moth", "");
				listmoth.add(map);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("moth", i + 1 + "月");
				listmoth.add(map);
			}
		}
		// The same padding for days: a blank, "1日" to "31日", a blank, 33 entries, so the row under
		// the first visible one is always a real day while the wheel sits at its top.
		listday = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 32; i++) {
			if (i == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("day", "");
				listday.add(map);
			}
			if (i == 31) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("day", "");
				listday.add(map);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("day", i + 1 + "日");
				listday.add(map);
			}
		}
		listyear = new ArrayList<Map<String, String>>();
		for (int i = 1940; i < year + 1; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("year", i + "");
			listyear.add(map);
		}
		listmoth = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 13; i++) {
			if (i == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("moth", "");
				listmoth.add(map);
			}
			if (i == 12) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("moth", "");
				listmoth.add(map);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("moth", i + 1 + "月");
				listmoth.add(map);
			}
		}
		listday = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 32; i++) {
			if (i == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("day", "");
				listday.add(map);
			}
			if (i == 31) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("day", "");
				listday.add(map);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("day", i + 1 + "日");
				listday.add(map);
			}
		}
		yuzhong_linear = (LinearLayout) findViewById(R.id.yuzhong_linear);
		yuzhong = (TextView) yuzhong_linear.findViewById(R.id.yuzhong);
		yuzhong.setOnClickListener(this);
		LinearLayout yuzhong_linear1 = (LinearLayout) findViewById(R.id.yuzhong_linear1);

		LinearLayout guoji_linear = (LinearLayout) findViewById(R.id.guoji_linear);
		guoji = (TextView) guoji_linear.findViewById(R.id.guoji);
		guoji_linear.setOnClickListener(this);
		zhudi_linear = (LinearLayout) findViewById(R.id.zhudi_linear);
		zhudi_linear.setOnClickListener(this);
		zhudi = (TextView) zhudi_linear.findViewById(R.id.zhudi);
		LinearLayout layout = (LinearLayout) findViewById(R.id.yuzhong_linear1);
		yuzhong_linear.setOnClickListener(this);
		zhudi_linear.setOnClickListener(this);

		// A getIndex() of 2 shows the yuzhong row, its second layout and the jianjie row and fills
		// them from Language and Introduction; any other value hides them, and the save check then
		// skips those fields.
		if (myApplication.getIndex() == 2) {
			String Language = data_user.get(0).get("Language").toString();
			if (!TextUtils.isEmpty(Language)) {
				yuzhong.setText(Language);
			} else {
				yuzhong.setText("未填写");
			}
			String jianjies = data_user.get(0).get("Introduction")
					.toString();
			if (!TextUtils.isEmpty(jianjies)) {
				jianjie.setText(jianjies);
			} else {
				jianjie.setText("未填写");
			}

			yuzhong_linear.setVisibility(View.VISIBLE);
			yuzhong_linear1.setVisibility(View.VISIBLE);
			jianjie_linear.setVisibility(View.VISIBLE);
		} else {
			yuzhong_linear.setVisibility(View.GONE);
			yuzhong_linear1.setVisibility(View.GONE);
			jianjie_linear.setVisibility(View.GONE);
		}
		String zhudis = data_user.get(0).get("Address")
				.toString();
		if (!TextUtils.isEmpty(zhudis)) {
			zhudi.setText(zhudis);
		} else {
			zhudi.setText("未填写");
		}
		String nicknam = data_user.get(0).get("Nickname").toString();
		if (!TextUtils.isEmpty(nicknam)) {
			nickname.setText(nicknam);
		} else {
			nickname.setText("未填写");
		}
		phone.setText(data_user.get(0).get("Phone").toString());
		String se = data_user.get(0).get("Gender").toString();
		if (!TextUtils.isEmpty(se)) {
			sex_user.setText(se);
		} else {
			sex_user.setText("未填写");
		}
		String day = data_user.get(0)
				.get("Birthday").toString();
		if (!TextUtils.isEmpty(day)) {
			date_user.setText(day);
		} else {
			date_user.setText("未填写");
		}

		// Country may hold several comma-separated values; only the part before the first comma is
		// shown, e.g. "A,B" shows "A".
		String classareas = data_user.get(0)
				.get("Country").toString(); // 用户country
		if (classareas != null) {
			if (!TextUtils.isEmpty(classareas)) {
				String[] classarea = classareas.split(",");
				guoji.setText(classarea[0]);
			} else {
				guoji.setText("未填写");
			}
		}

		// A bitmap cached in MyApplication after a crop takes priority over the Photo URL, so a
		// head just uploaded shows without waiting for the image loader.
		String impath = MyApplication.mApplication.getData_user().get(0).get("Photo").toString();
		p = new ProgressDialog(this);
		if (myApplication.getBitmap() == null) {
			ImageLoader.getInstance().displayImage(impath, nick_head);
		}else {
			nick_head.setImageBitmap(myApplication.getBitmap());
		}

	}

	public void setimg(Bitmap bitmap) {
		nick_head.setImageBitmap(bitmap);
	}

	/**
	 * A new personset_pop sheet is inflated on every tap, even for branches that never show it, so
	 * the listeners set below always belong to the sheet that is then placed into pop.
	 */
	public void onClick(View arg0) {
		String updateuser = "http://service.example/e/extend/android/?";
		View view = LinearLayout.inflate(this, R.layout.personset_pop, null);
		LinearLayout sex = (LinearLayout) view.findViewById(R.id.sex);
		LinearLayout date = (LinearLayout) view.findViewById(R.id.date);
		LinearLayout date_title = (LinearLayout) view
				.findViewById(R.id.date_title);
		LinearLayout head_title = (LinearLayout) view
				.findViewById(R.id.head_title);

		switch (arg0.getId()) {
		case
		R.id.release_backV:
			if (!myApplication.isinputname) {
				Util.Toast.makeText(this, "请完善信息", Util.Toast.LENGTH_SHORT).show();
				return;}
			// With isback 0, the default when the extra is absent, the caller gets result 0 with
			// the extra login=1; any other value returns result 1 with no data.
			if (isback == 0) {
				Intent in = new Intent();
				in.putExtra("login", 1);
				setResult(0, in);
			}else {
				this.setResult(1);
			}
			finish();
			break;
		case R.id.release_save:
			MainActivity.mActivity.daojishi(save);
			String ncik = nickname.getText().toString().trim();
			// Checks run in a fixed order and stop at the first missing value with a toast:
			// nickname always, then, only when getIndex() is 2, gender, birthday, guoji, yuzhong,
			// zhudi and jianjie. Passing them all in that mode marks the profile complete.
			if (TextUtils.isEmpty(ncik)||ncik.equals("未填写")) {
				Util.Toast.makeText(this, "您还没有填写昵称哟", Util.Toast.LENGTH_SHORT).show();
				return;
			}else {
				if (MyApplication.mApplication.getIndex()==2) {
					String sexs = sex_user.getText().toString().trim();
					if (TextUtils.isEmpty(sexs)||sexs.equals("未填写")) {
						Util.Toast.makeText(this, "您还没有填写性别", Util.Toast.LENGTH_SHORT).show();
						return;
					}else {
						String date_users = date_user.getText().toString().trim();
						if (TextUtils.isEmpty(date_users)||date_users.equals("未填写")) {
							Util.Toast.makeText(this, "您还没有填写生日", Util.Toast.LENGTH_SHORT).show();
							return;
						}else {
							String guojis = guoji.getText().toString().trim();
							if (TextUtils.isEmpty(guojis)||guojis.equals("未填写")) {
								Util.Toast.makeText(this, "您还没有填写国籍", Util.Toast.LENGTH_SHORT).show();
								return;
							}else {	
								String yuzhongs = yuzhong.getText().toString().trim();
								if (TextUtils.isEmpty(yuzhongs)||yuzhongs.equals("未填写")) {
									Util.Toast.makeText(this, "您还没有填写语种", Util.Toast.LENGTH_SHORT).show();
									return;
								}else {
									String zhudis = zhudi.getText().toString().trim();
									if (TextUtils.isEmpty(zhudis)||zhudis.equals("未填写")) {
										Util.Toast.makeText(this, "您还没有填写常住地", Util.Toast.LENGTH_SHORT).show();
										return;
									}else {
										String jianjies = jianjie.getText().toString().trim();
										if (TextUtils.isEmpty(jianjies)||jianjies.equals("未填写")) {
											Util.Toast.makeText(this, "您还没有填写个人简介", Util.Toast.LENGTH_SHORT).show();
											return;
										}else {
											MyApplication.mApplication.setIscomplete(true);
										}
									}
								}
							}
						}
					}
				}
				// Only the nickname is sent here, URL-encoded, since the other fields were each
				// sent when picked. The local map, the edit controls and isinputname change at
				// once, without waiting for the handler's reply.
				String data = "t=ModifyData&Token="+myApplication.getTokenuser()+ "&Nickname="+ encodeParam(ncik);
				Internet.internet_updateuser(updateuser, handler, 1,data);
				data_user.get(0).put("Nickname", ncik);
				save.setVisibility(View.INVISIBLE);
				nickname_shanchu.setVisibility(View.GONE);
				nickname.setCursorVisible(false);
				myApplication.setIsinputname(true);
			}
			break;
		// Tapping the nickname enters edit mode: the placeholder is removed and the cursor, save
		// button and clear icon appear. It is also the only tap that leaves the keyboard open.
		case R.id.nickname:
			if (nickname.getText().toString().trim().equals("未填写")) {
				nickname.setText("");
			}
			nickname.setCursorVisible(true);
			save.setVisibility(View.VISIBLE);
			nickname_shanchu.setVisibility(View.VISIBLE);
			break;
		case R.id.nickname_shanchu:
			nickname.setText("");
			break;
		case R.id.head_leaner:
		// Photo sheet: only head_title is visible, and its camera, phone_self and head_quxiao
		// buttons route back into this method.
		case R.id.nick_head:
			TextView head_quxiao = (TextView) view
					.findViewById(R.id.head_quxiao);
			TextView camera = (TextView) view.findViewById(R.id.camera);
			TextView phone_self = (TextView) view.findViewById(R.id.phone_self);
			camera.setOnClickListener(this);
			phone_self.setOnClickListener(this);
			head_quxiao.setOnClickListener(this);

			pop_showandhidden(sex, View.GONE, date, View.GONE, date_title,
					View.GONE, head_title, View.VISIBLE);
			pop.setContentView(view);// 引入item样式
			pop.setAnimationStyle(R.style.personset_pop);// 调用动画类的style中的属性
			pop.showAtLocation(sex_linear, Gravity.BOTTOM, 0, 0);

			break;
		// Gender sheet; tapping nan_pop or nv_pop saves straight away with no separate confirm.
		case R.id.sex_linear:
			TextView nan_pop = (TextView) view.findViewById(R.id.nan_pop);
			TextView nv_pop = (TextView) view.findViewById(R.id.nv_pop);
			nan_pop.setOnClickListener(this);
			nv_pop.setOnClickListener(this);
			pop.setContentView(view);// 引入item样式
			pop.setAnimationStyle(R.style.personset_pop);// 调用动画类的style中的属性
			pop.showAtLocation(sex_linear, Gravity.BOTTOM, 0, 0);

			pop_showandhidden(sex, View.VISIBLE, date, View.GONE, date_title,
					View.GONE, head_title, View.GONE);

			break;
		// Birthday sheet: each opening rebuilds the three wheels with new adapters and scroll
		// listeners and shows the date sections with their title row.
		case R.id.date_linear:

			TextView queding = (TextView) view.findViewById(R.id.queding);
			queding.setOnClickListener(this);
			TextView quxiaos = (TextView) view.findViewById(R.id.quxiaos);
			quxiaos.setOnClickListener(this);
			pop_showandhidden(sex, View.GONE, date, View.VISIBLE, date_title,
					View.VISIBLE, head_title, View.GONE);
			date_year_listview = (ListView) view
					.findViewById(R.id.date_year_listview);
			date_year_listview.setVerticalScrollBarEnabled(false);
			date_moth_listview = (ListView) view
					.findViewById(R.id.date_moth_listview);
			date_moth_listview.setVerticalScrollBarEnabled(false);

			date_day_listview = (ListView) view
					.findViewById(R.id.date_day_listview);
			date_day_listview.setVerticalScrollBarEnabled(false);

			// Starts the year wheel near the middle of the list: index = (year + 2 - 1940) / 2.
			// With the year 40 past 1940 the list has 41 rows and index is 42 / 2 = 21.
			index = (year + 2 - 1940) / 2;

			date_year_listview.setAdapter(new MyBaseadapter(listyear, 1));
			date_year_listview
					.setOnScrollListener(new Myonscrolllistener(1,
							date_year_listview));
			date_year_listview.setSelection(index);
			date_moth_listview.setAdapter(new MyBaseadapter(listmoth, 2));
			date_moth_listview
					.setOnScrollListener(new Myonscrolllistener(2,
							date_moth_listview));
			date_moth_listview.setSelection(0);
			date_day_listview.setAdapter(new MyBaseadapter(listday, 3));
			date_day_listview
					.setOnScrollListener(new Myonscrolllistener(3,
							date_day_listview));
			date_day_listview.setSelection(0);
			pop.setContentView(view);
			pop.setAnimationStyle(R.style.personset_pop);
			pop.showAtLocation(sex_linear, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.guoji_linear: // 国籍修改
			Intent guoji1 = new Intent(this, CityListActivity.class);
			startActivityForResult(guoji1, 10);
			break;
		case R.id.yuzhong:
			// Dialog here is the inner class at the end of this file, not android.app.Dialog.
			Dialog dialog = new Dialog(this);
			dialog.show();
			break;
		case R.id.zhudi_linear:
			// Often_area is started without a request code; update_roomarea is the public method
			// that applies an address to this screen.
			Intent intent_zhudi = new Intent(this, Often_area.class);
			startActivity(intent_zhudi);
			break;
		case R.id.jianjie_linear:
			Intent jianjie1 = new Intent(this, Teacher_jianjie.class);
			jianjie1.putExtra("jianjie", jianjie.getText().toString().trim());
			startActivityForResult(jianjie1, 7);
			break;
		case R.id.nan_pop:
			// The gender is shown and stored locally before the server replies; the handler's code
			// 1 only shows a toast on success and never undoes the change.
			String data_nan = "t=ModifyData&Token=" + myApplication.getTokenuser()
									+ "&Gender=男";
			Internet.internet_updateuser(updateuser,handler,1,data_nan);
			sex_user.setText("男");
			data_user.get(0).put("Gender", "男");
			pop.dismiss();
			break;
		case R.id.nv_pop:
			String data_nv = "t=ModifyData&Token=" + myApplication.getTokenuser()
					+ "&Gender=女";
			Internet.internet_updateuser(updateuser,handler,1,data_nv);
			sex_user.setText("女");
			data_user.get(0).put("Gender", "女");
			pop.dismiss();
			break;
		case R.id.quxiaos:
			pop.dismiss();
			break;
		case R.id.queding:
			// The birthday takes the row after the first visible one in each wheel. The trailing
			// unit character is cut off and one-digit values get a leading zero: countmoth 4 gives
			// index 5, "5月", then "05"; countday 8 gives "9日", then "09". The year list has no
			// blank pad, so countyear + 1 is simply the next year row.
			String moth = listmoth.get(countmoth + 1).get("moth")
					.substring(0, listmoth.get(countmoth + 1).get("moth").length() - 1);
			String day = listday.get(countday + 1).get("day")
					.substring(0, listday.get(countday + 1).get("day").length() - 1);
			int moths = Integer.valueOf(moth);
			int days = Integer.valueOf(day);
			if (moths < 10) {
				moth = "0" + moth;
			}
			if (days < 10) {
				day = "0" + day;
			}
			date_user.setText(listyear.get(countyear + 1).get("year") + "-"
					+ moth + "-" + day);
			String brithdays =  listyear.get(countyear + 1).get("year") + "-"
					+ moth + "-" + day;
			pop.dismiss();
			String data_brithday = "t=ModifyData&Token=" + myApplication.getTokenuser() + "&Birthday="+brithdays;
			Internet.internet_updateuser(updateuser, handler, 1,data_brithday );
			data_user.get(0).put("Birthday", brithdays);
			break;
		case R.id.camera:
			// The camera writes its full-size shot to a1.jpg in external storage; request 200 then
			// crops that same file.
			Intent intent = new Intent();
			File file = new File(Environment.getExternalStorageDirectory(),
					"a1.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 200);
			break;
		case R.id.phone_self:
			// The gallery pick returns the chosen image's Uri as the result data, which request
			// 100 hands to the crop.
			Intent intent1 = new Intent();
			intent1.setAction("android.intent.action.PICK");
			intent1.setType("image/*");
			startActivityForResult(intent1, 100);
			break;
		case R.id.head_quxiao:
			pop.dismiss();
			break;
		}
		// Every tap except the nickname hides the keyboard; getCurrentFocus() can return null, and
		// the resulting exception is swallowed.
		if (arg0.getId() != R.id.nickname) {
			try {
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets the sheet's four sections in one call so each branch shows exactly one mode; the order
	 * is sex, date, date_title, head_title, each followed by its visibility.
	 */
	private void pop_showandhidden(LinearLayout sex, int se,
			LinearLayout date, int dat, LinearLayout date_title,
			int date_t, LinearLayout head_title, int head_t) {
		sex.setVisibility(se);
		date.setVisibility(dat);
		date_title.setVisibility(date_t);
		head_title.setVisibility(head_t);
	}

	/**
	 * Message codes: 1 answers ModifyData, 2 is handled like 1 without clearing cached lists, 3
	 * answers the photo upload, and 500 carries a Bitmap to show before closing p. The handler is
	 * created with the activity, so it runs on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String json = msg.obj.toString();
				// Success is detected by comparing Myjson.jsonMessage's text with "操作成功"; any
				// other reply is only logged.
				if (json!=null&&Myjson.jsonMessage(json).equals("操作成功")) {
					MyApplication.mApplication.resetlistclear();
					Util.Toast.makeText(Personcenter_set.this, "更新成功", Util.Toast.LENGTH_SHORT).show();
					// Refreshing Personcenter is attempted and any exception is swallowed, so a
					// failure there never hides the toast.
					try {
						Personcenter.personcenter.updateheadnick();
					} catch (Exception e) {
					}
				} 
				Log.d("debug",msg.obj.toString());
			}
			if (msg.what == 2) {
				String json = msg.obj.toString();
				if (json!=null&&Myjson.jsonMessage(json).equals("操作成功")) {
					Util.Toast.makeText(Personcenter_set.this, "更新成功", Util.Toast.LENGTH_SHORT).show();
					Personcenter.personcenter.updateheadnick();
				} 
				Log.d("debug",msg.obj.toString());
			}
			// Code 3 only clears cached lists and logs; no toast is shown for the upload.
			if (msg.what == 3) {
				String json = msg.obj.toString();
				if (json!=null) {
					MyApplication.mApplication.resetlistclear();
					Log.d("debug",msg.obj.toString());
				}
				Log.d("debug",msg.obj.toString());
			}	
			else if (msg.what==500) {
				// A failed cast or set is swallowed, and the finally block still closes p if it is
				// showing.
				try {
					nick_head.setImageBitmap((Bitmap)msg.obj);
				} catch (Exception e) {	

				}finally {
					if(p != null && p.isShowing()) {
						p.dismiss();
					}
				}
			} 
		};
	};

	/**
	 * Finishes without setting a result and without the isinputname check.
	 */
	public void backlogin() {
		finish();
	}

	@Override
	// 页面返回
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (pop.isShowing() && pop != null) {
			pop.dismiss();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!myApplication.isinputname) {
				Util.Toast.makeText(Personcenter_set.this, "请完善信息", Util.Toast.LENGTH_SHORT).show();
				return flag;
			}
			if (isback == 0) {
				Intent in = new Intent();
				in.putExtra("login", 1);
				setResult(0, in);
			}else {
				this.setResult(1);
			}
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Feeds one birthday wheel; column 1, 2 or 3 selects the "year", "moth" or "day" key of each
	 * map. Rows reuse the recycled view, and getItem returns null since the wheels are read by
	 * position only.
	 */
	public class MyBaseadapter extends BaseAdapter {
		private List<Map<String, String>> list2;
		private int column;

		public MyBaseadapter(List<Map<String, String>> list, int column) {
			list2 = list;
			this.column = column;
		}

		@Override
		public int getCount() {
			return list2.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			if (arg1 == null) {
				arg1 = LinearLayout.inflate(Personcenter_set.this,
						R.layout.datetime_mode, null);
			}
			TextView date = (TextView) arg1.findViewById(R.id.date_mode);
			if (column == 1) {
				date.setText(list2.get(arg0).get("year").toString());
			}
			if (column == 2) {
				date.setText(list2.get(arg0).get("moth").toString());
			}
			if (column == 3) {
				date.setText(list2.get(arg0).get("day").toString());
			}
			return arg1;
		}
	}

	/**
	 * Writes the first visible row into its column's count field on every scroll, and snaps the
	 * list to a row boundary when scrolling stops.
	 */
	public class Myonscrolllistener implements OnScrollListener {
		private int column;
		private ListView listv;
		private int lvIndext;

		public Myonscrolllistener(int column, ListView listv) {
			this.column = column;
			this.listv = listv;
		}

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			if (column == 1) {
				countyear = arg1;
			}
			if (column == 2) {
				countmoth = arg1;
			}
			if (column == 3) {
				countday = arg1;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			switch (arg1) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (column == 1) {
					lvIndext = listv.getLastVisiblePosition();
				} else if (column == 2) {
					lvIndext = listv.getLastVisiblePosition();
				} else {
					lvIndext = listv.getLastVisiblePosition();
				}
				Log.d("debug","开始的可现实item:"+lvIndext);
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (column == 1) {
					int cuurent = listv.getLastVisiblePosition();
					if (cuurent > lvIndext) {
						listv.setSelection(listv.getLastVisiblePosition() - 2);
					} else if (cuurent == lvIndext) {
						listv.setSelection(countyear);
						listv.getLastVisiblePosition();
					} else {
						listv.setSelection(listv.getLastVisiblePosition() - 1);
					}
				}
				if (column == 2) {
					int cuurent = listv.getLastVisiblePosition();
					if (cuurent > lvIndext) {
						listv.setSelection(listv.getLastVisiblePosition() - 2);
					} else if (cuurent == lvIndext) {
						listv.setSelection(countmoth);
					} else {
						listv.setSelection(listv.getLastVisiblePosition() - 1);
					}
				}
				if (column == 3) {
					int cuurent = listv.getLastVisiblePosition();
					if (cuurent > lvIndext) {
						listv.setSelection(listv.getLastVisiblePosition() - 2);
					} else if (cuurent == lvIndext) {
						listv.setSelection(countday);
					} else {
						listv.setSelection(listv.getLastVisiblePosition() - 1);
					}
				}
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				lvIndext = listv.getLastVisiblePosition();
				break;
			}
		}

	}

	/**
	 * Year wheel start row, computed when the birthday sheet opens.
	 */
	private int index = 0;
	/**
	 * From the "isback" intent extra, defaulting to 0; picks the result returned when leaving.
	 */
	private int isback;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 200 && resultCode == RESULT_OK) {
			File file = new File(Environment.getExternalStorageDirectory(),
					"a1.jpg");
			startPhotoZoom(Uri.fromFile(file));
		}
		if (requestCode == 100 && data != null) {

			Uri uri = data.getData();
			startPhotoZoom(uri);
		}
		// The edited text arrives in "content" and updates the view only when non-empty; nothing
		// is sent to the server here.
		if (requestCode == 7) {
			String content = data.getStringExtra("content");
			if (!TextUtils.isEmpty(content)) {
				jianjie.setText(content);
			}
		}
		// A result code of 11 is ignored; otherwise "guoji" is shown, sent URL-encoded as Country
		// and stored locally.
		if (requestCode == 10 && resultCode != 11) {
			String content = data.getStringExtra("guoji");
			if (!TextUtils.isEmpty(content)) {
				guoji.setText(content);
				String data1 = "t=ModifyData&Token=" + myApplication.getTokenuser()
						+ "&Country=" + encodeParam(content);
				Internet.internet_updateuser("http://service.example/e/extend/android/?",
						handler, 1, data1);
				data_user.get(0).put("Country", content);
			}
		}
		if (requestCode == 300) {
			if (data != null) {

				// The bitmap comes back in the "data" extra because return-data was requested. It
				// is cut to a circle whose diameter is its width, written as PNG over a1.jpg,
				// shown, cached in MyApplication and uploaded with handler code 3; any exception
				// skips the remaining steps silently.
				Bitmap bitmap1 = data.getExtras().getParcelable("data");
				Bitmap bitmap = Roundbitmap.createCircleImage(bitmap1,
						bitmap1.getWidth());
				if (bitmap != null) {
					try {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"a1.jpg");
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(bos.toByteArray());
						fos.close();
						nick_head.setImageBitmap(bitmap);
						myApplication.setBitmap(bitmap);
						Log.d("debug",file.getAbsolutePath()+"memberedit_pic");
						Internet.uploadpic(file.getAbsolutePath(), handler, "http://service.example/e/extend/android/?", myApplication.getTokenuser(), 3);
						if (pop.isShowing()) {
							pop.dismiss();
						}
						Personcenter.personcenter.updateheadpic(bitmap);
					} catch (Exception ex) {

					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Requests a square crop scaled to 300 by 300 with return-data true, so the result comes back
	 * inline as a bitmap under request 300.
	 */
	public void startPhotoZoom(Uri uri) {
		System.out.println("uriddddddddd:" + uri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 300);
	}

	private String date_tiem = "";
	private String sex_set = "";
	private String address_new = "";

	public static Personcenter_set pSet;


	/**
	 * Shows the first area in yuzhong and stores all areas joined by commas under "classarea",
	 * e.g. areas A, B, C give "A,B,C". data must hold at least one map, since its first entry is
	 * read before the loop; nothing is sent to the server.
	 */
	public void update_showkes(List<Map<String, String>> data) {
		yuzhong.setText(data.get(0).get("area"));
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.size(); i++) {
			if (i != data.size() - 1) {
				builder.append(data.get(i).get("area")).append(",");
			} else {
				builder.append(data.get(i).get("area"));
			}
		}
		data_user.get(0).put("classarea",builder.toString());
	}

	/**
	 * Applies a new address to the view and the local map, then sends it URL-encoded as Address
	 * with handler code 1.
	 */
	public void update_roomarea(String name) {
		zhudi.setText(name);
		data_user.get(0).put("Address", name);
		String data = "t=ModifyData&Address=" + encodeParam(name) + "&Token="
				+ myApplication.getTokenuser();
		Internet.internet_updateuser( "http://service.example/e/extend/android/?" ,handler, 1, data);
	}

	/**
	 * URL-encodes a value as UTF-8 for the request strings; the Java platform always supports
	 * UTF-8, so the fallback that returns the raw value does not run in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The list is built in onCreate, which runs on the first show(). A tap dismisses the dialog,
	 * shows the language in yuzhong, sends it and stores it in the local map.
	 */
	class Dialog extends AlertDialog {
		protected Dialog(Context context) {
			super(context);
		}

		ListView v;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pop_language);
			v = (ListView) findViewById(R.id.pop_languageLv);
			v.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					return languages.length;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					TextView tv;
					// The row's TextView is kept as the view's tag, so a recycled row skips
					// findViewById.
					if (convertView == null) {
						convertView = LayoutInflater.from(Personcenter_set.this)
								.inflate(R.layout.language, null);
						tv = (TextView) convertView
								.findViewById(R.id.languageTv);
						convertView.setTag(tv);
					} else {
						tv = (TextView) convertView.getTag();
					}
					tv.setText(languages[position]);
					return convertView;
				}
			});
			v.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dismiss();
					yuzhong.setText(languages[position]);
					String data = "t=ModifyData&Token="
							+ myApplication.getTokenuser() + "&Language="
							+ languages[position];
					Internet.internet_updateuser(
							"http://service.example/e/extend/android/?",
							handler, 1, data);
					data_user.get(0).put("Language", languages[position]);
				}
			});
		}
	}
}
