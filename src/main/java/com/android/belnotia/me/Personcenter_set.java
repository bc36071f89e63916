/*
 * Edits the signed-in user's profile. It fills text fields from the first record of the
 * application's shared user data, lets the user clear and retype them, and posts each change to
 * the server through Internet, with one Handler taking the replies by message code.
 * myApplication.getIndex() picks the layout: 1 shows only an address field, other values show
 * education, school, major, dwelling area and teaching area. One PopupWindow is reused for three
 * panels: gender choice, a three-column birthday picker, and a head-photo source chooser that
 * chains camera or gallery into a crop, then a rounded, saved and uploaded image. Every accepted
 * edit is also written back into the shared data_user map at once, so other screens reading it see
 * the new value.
 */
package com.android.belnotia.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.belnotia.util.Roundbitmap;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.MainActivity;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.json.Myjson;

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
 * The activity is also its own click listener. Every clickable view, including rows inside the
 * popup, reaches onClick and is dispatched by view id.
 */
public class Personcenter_set extends Activity implements View.OnClickListener {
	private BelnotiaApplication myApplication;
	private ListView date_year_listview;
	private ListView date_moth_listview;
	private ListView date_day_listview;
	private EditText nickname;
	private EditText nickname_true;
	private LinearLayout sex_linear;
	private ImageView nick_head;
	private ImageView nickname_shanchu;
	private ImageView nickname_shanchu_true;
	private ImageView titles_img;
	private ImageView address_shanchu;
	private ImageView education_shanchu;
	private ImageView bye_shanchu;
	private ImageView zhuanye_shanchu;

	private PopupWindow pop;
	private TextView sex_user;
	private TextView date_user;
	private LinearLayout date_linear;
	private Button personcenter_exit;
	private LinearLayout layout1;
	private TextView titles;
	private EditText education;
	private EditText bye;
	private EditText zhuanye;
	private TextView showkes;
	private TextView zhudi;

	private LinearLayout zhudi_linear;

	boolean scroll = true;

	int current = 0;
	private List<Map<String, String>> listyear;
	private List<Map<String, String>> listmoth;
	private List<Map<String, String>> listday;
	boolean showitemtianjia = false;
	/**
	 * These hold the first visible row of each picker column. onScroll keeps them current, and
	 * queding reads row count+1 as the chosen value, the middle row when three rows are visible.
	 */
	int countyear = 0;
	int countmoth = 0;
	int countday = 0;
	/**
	 * This is the application's shared list. Only element 0 is read or written here, and each
	 * profile key is both the source of a field's text and the place a saved edit is stored.
	 */
	private List<Map<String, Object>> data_user;
	private LinearLayout showke_linear;

	private TextView save;

	private TextView datetime;

	private TextView sexset;

	private EditText address;

	private TextView phone;

	/**
	 * The current calendar year, set in init. It is the last entry of the year column.
	 */
	private int year = 0;
	/**
	 * Initial scroll position of the year column. With n = year - 1940 + 1 entries, (year + 2 -
	 * 1940) / 2 equals (n + 1) / 2. For example, n = 85 gives row 43, near the middle of the list.
	 */
	private int index = 0;
	/**
	 * Static handle to the running instance, assigned at the start of init.
	 */
	public static Personcenter_set pSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeping the soft keyboard hidden at launch stops the first EditText from opening it
		// before the user taps a field.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personcenter_set);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
	}

	/**
	 * Does all one-time setup: it binds views, registers this activity as their click listener,
	 * builds the popup and the three picker lists, and copies data_user.get(0) into the fields. It
	 * needs data_user to hold at least one record with every key read below, because each value is
	 * converted with toString.
	 */
	private void init() {
		pSet = this;
		myApplication = (BelnotiaApplication) getApplicationContext();
		data_user = myApplication.getData_user();
		nickname = (EditText) findViewById(R.id.nickname);
		nickname.setOnClickListener(this);
		nickname_shanchu = (ImageView) findViewById(R.id.nickname_shanchu);
		nickname_shanchu.setOnClickListener(this);
		nickname_true = (EditText) findViewById(R.id.nickname_true);
		nickname_true.setOnClickListener(this);
		nickname_shanchu_true = (ImageView) findViewById(R.id.nickname_shanchu_true);
		nickname_shanchu_true.setOnClickListener(this);
		personcenter_exit = (Button) findViewById(R.id.personcenter_exit);
		personcenter_exit.setOnClickListener(this);
		phone = (TextView) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.address);
		address.setOnClickListener(this);
		address_shanchu = (ImageView) findViewById(R.id.address_shanchu);
		address_shanchu.setOnClickListener(this);
		education = (EditText) findViewById(R.id.education);
		education.setOnClickListener(this);
		education_shanchu = (ImageView) findViewById(R.id.education_shanchu);
		education_shanchu.setOnClickListener(this);
		bye = (EditText) findViewById(R.id.bye);
		bye.setOnClickListener(this);
		bye_shanchu = (ImageView) findViewById(R.id.bye_shanchu);
		bye_shanchu.setOnClickListener(this);
		zhuanye = (EditText) findViewById(R.id.zhuanye);
		zhuanye.setOnClickListener(this);
		zhuanye_shanchu = (ImageView) findViewById(R.id.zhuanye_shanchu);
		zhuanye_shanchu.setOnClickListener(this);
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
		layout1 = (LinearLayout) findViewById(R.id.longin_include);
		titles = (TextView) layout1.findViewById(R.id.titles);
		save = (TextView) layout1.findViewById(R.id.save);
		titles_img = (ImageView) layout1.findViewById(R.id.titles_img);
		save.setOnClickListener(this);
		titles_img.setOnClickListener(this);
		// The title image is shown because it is the back control, handled by backlogin.
		this.changetitles("个人资料", true);
		// The content given here is replaced by setContentView before every show. A full-screen
		// size with a translucent background dims the page behind the panel, and with outside
		// touch enabled, tapping the dimmed area closes the popup.
		pop = new PopupWindow(sex_linear, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(true);
		ColorDrawable cDrawable = new ColorDrawable(0xb0000000); // 这里是使用从Deawable继承的ColorDrawable类来设置背景颜色，其中0xb0000000就是你想要的背景颜色（暗灰色），你也可以直接使用Color.GRAY
		pop.setBackgroundDrawable(cDrawable);
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		listyear = new ArrayList<Map<String, String>>();
		// Year rows run from 1940 up to and including the current year, with no blank padding at
		// either end.
		for (int i = 1940; i < year + 1; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("year", i + "");
			listyear.add(map);
		}
		listmoth = new ArrayList<Map<String, String>>();
		// Builds a list of 14 rows: a blank row, then "1月" through "12月", then a blank row. The
		// blank rows let the first and last months sit in the middle of a three-row window. At i
		// == 0 two rows are added (the blank one and "1月"), and at i == 12 only the closing blank
		// row is added.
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
		// Same padding scheme as months, giving 33 rows: a blank row, then 1 to 31 with the day
		// suffix, then a blank row. The day count is always 31 whatever month is chosen.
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
		showke_linear = (LinearLayout) findViewById(R.id.showke_linear);
		showkes = (TextView) showke_linear.findViewById(R.id.showke);
		LinearLayout showke_linear1 = (LinearLayout) findViewById(R.id.showke_linear1);
		LinearLayout zhuanye_linear = (LinearLayout) findViewById(R.id.zhuanye_linear);
		LinearLayout zhuanye_linear1 = (LinearLayout) findViewById(R.id.zhuanye_linear1);
		zhudi_linear = (LinearLayout) findViewById(R.id.zhudi_linear);
		zhudi = (TextView) zhudi_linear.findViewById(R.id.zhudi);
		LinearLayout zhudi_linear1 = (LinearLayout) findViewById(R.id.zhudi_linear1);
		LinearLayout bye_linear = (LinearLayout) findViewById(R.id.bye_linear);
		LinearLayout bye_linear1 = (LinearLayout) findViewById(R.id.bye_linear1);
		LinearLayout education_linear = (LinearLayout) findViewById(R.id.education_linear);
		LinearLayout education_linear1 = (LinearLayout) findViewById(R.id.education_linear1);
		LinearLayout area = (LinearLayout) findViewById(R.id.area);
		showke_linear.setOnClickListener(this);
		zhudi_linear.setOnClickListener(this);
		// Index 1 hides the education, school, major, dwelling-area and teaching-area rows and
		// shows only the editable address. Every other index hides the address area instead.
		if (myApplication.getIndex() == 1) {
			showke_linear.setVisibility(View.GONE);
			showke_linear1.setVisibility(View.GONE);
			zhuanye_linear.setVisibility(View.GONE);
			zhuanye_linear1.setVisibility(View.GONE);
			zhudi_linear.setVisibility(View.GONE);
			zhudi_linear1.setVisibility(View.GONE);
			bye_linear.setVisibility(View.GONE);
			bye_linear1.setVisibility(View.GONE);
			education_linear.setVisibility(View.GONE);
			education_linear1.setVisibility(View.GONE);
			String addre= data_user.get(0).get("address").toString();
			// An empty stored value shows the placeholder text. For the two name fields, save
			// treats that placeholder as not filled in and refuses to send it.
			if(!TextUtils.isEmpty(addre)){
				address.setText(addre);
			}else{
				address.setText("未填写");
			}
		} else {
			area.setVisibility(View.GONE);
			String degrees= data_user.get(0).get("degree").toString();
			if(!TextUtils.isEmpty(degrees)){
				education.setText(degrees);
			}else{
				education.setText("未填写");
			}
			String schools= data_user.get(0).get("school").toString();
			if(!TextUtils.isEmpty(schools)){
				bye.setText(schools);
			}else{
				bye.setText("未填写");
			}
			String majors= data_user.get(0).get("major").toString();
			if(!TextUtils.isEmpty(majors)){
				zhuanye.setText(majors);
			}else{
				zhuanye.setText("未填写");
			}
			String addresss= data_user.get(0).get("address").toString();
			if(!TextUtils.isEmpty(addresss)){
				zhudi.setText(addresss);
			}else{
				zhudi.setText("未填写");
			}
			
			String classareas= data_user.get(0).get("classarea").toString();
			if(classareas!=null){
				// classarea holds a comma-separated list, and only its first entry is shown. For
				// example, "A,B,C" displays "A".
				if(!TextUtils.isEmpty(classareas)&&classareas.split(",").length>0){
					showkes.setText(classareas.split(",")[0]);
				}else{
					showkes.setText("未填写");
				}
			}
		}
		String nickname_tru= data_user.get(0).get("truename").toString();
		if(!TextUtils.isEmpty(nickname_tru)){
			nickname_true.setText(nickname_tru);
		}else{
			nickname_true.setText("未填写");
		}
		String nicknam= data_user.get(0).get("nickname").toString();
		if(!TextUtils.isEmpty(nicknam)){
			nickname.setText(nicknam);
		}else{
			nickname.setText("未填写");
		}
		// The phone number is shown as stored and has no edit path on this screen.
		phone.setText(data_user.get(0).get("phone").toString());
		String se= data_user.get(0).get("sex").toString();
		if(!TextUtils.isEmpty(se)){
			sex_user.setText(se);
		}else{
			// With no stored sex, the male label is shown as the default.
			sex_user.setText("男");
		}
		String day= data_user.get(0).get("birthday").toString();
		if(!TextUtils.isEmpty(day)){
			date_user.setText(day);
		}else{
			date_user.setText("未填写");
		}
		// The head image comes from the bitmap cached in the application, the same one
		// onActivityResult replaces after a crop.
		nick_head.setImageBitmap(myApplication.getBitmap());
	}

	/**
	 * Sets the header text. When ima is false the back image is made INVISIBLE, not GONE, so the
	 * header keeps its layout width.
	 */
	private void changetitles(String name, boolean ima) {
		titles.setText(name);
		if (ima) {
			titles_img.setVisibility(View.VISIBLE);
		} else {
			titles_img.setVisibility(View.INVISIBLE);
		}

	}

	private String date_tiem = "";
	private String sex_set = "";
	
	/**
	 * Message codes map to requests: 1 is the save for index 1, 2 the save for index 2, 3 the
	 * head-picture upload, 4 the dwelling area, and 20 a gender or birthday change. Only codes 1
	 * and 2 parse the reply with Myjson.jsonMessage. On the success text they toast and ask
	 * Personcenter.personcenter to refresh its head picture. The other codes only log.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String result = msg.obj.toString();
				if (result != null) {
					String message=Myjson.jsonMessage(result);
					if("操作成功".equals(message)){
						Toast.makeText(Personcenter_set.this, "更新成功", Toast.LENGTH_SHORT).show();
						Personcenter.personcenter.updateheadpic();
					}
				}
				Log.d("jin", msg.obj.toString());
			}
			if (msg.what == 2) {
				String result = msg.obj.toString();
				if (result != null) {
					String message=Myjson.jsonMessage(result);
					if("操作成功".equals(message)){
						Toast.makeText(Personcenter_set.this, "更新成功", Toast.LENGTH_SHORT).show();
						Personcenter.personcenter.updateheadpic();
					}
				}
				Log.d("jin", msg.obj.toString());
			}
			if (msg.what == 3) {
				String result = msg.obj.toString();
				Log.d("jin", msg.obj.toString());
			}
			if (msg.what == 4) {
				Log.d("jin", msg.obj.toString());
			}
			if (msg.what == 20) {
				Log.d("jin", msg.obj.toString());
			}
		};
	};
	/**
	 * Last values read from the optional fields during save, kept between clicks.
	 */
	private  String address_new="";
	private  String edu="";
	private  String byeschool="";
	private  String zye="";

	@Override
	public void onClick(View v) {
		// A fresh popup layout is inflated on every click, even for ids that never show it. Rows
		// wired from this view call back into onClick with their own ids, for example nan_pop or
		// queding.
		View view = LinearLayout.inflate(this, R.layout.personset_pop, null);
		LinearLayout sex = (LinearLayout) view.findViewById(R.id.sex);
		LinearLayout date = (LinearLayout) view.findViewById(R.id.date);
		LinearLayout date_title = (LinearLayout) view.findViewById(R.id.date_title);
		LinearLayout head_title = (LinearLayout) view.findViewById(R.id.head_title);
		switch (v.getId()) {
		case R.id.address:
			// Tapping a text field enters edit mode. It clears the text, shows the cursor, and
			// reveals the save button and that field's clear icon. The same pattern repeats for
			// every editable field below.
			address.setCursorVisible(true);
			address.setText("");
			save.setVisibility(View.VISIBLE);
			address_shanchu.setVisibility(View.VISIBLE);
			break;
		case R.id.titles_img:
			backlogin();
			break;
		case R.id.save:
			// Save first leaves edit mode for all fields, hiding cursors, clear icons and the save
			// button, whether or not validation then passes.
			save.setVisibility(View.INVISIBLE);
			nickname.setCursorVisible(false);
			nickname_true.setCursorVisible(false);
			address.setCursorVisible(false);
			education.setCursorVisible(false);
			bye.setCursorVisible(false);
			zhuanye.setCursorVisible(false);
			nickname_shanchu.setVisibility(View.INVISIBLE);
			nickname_shanchu_true.setVisibility(View.INVISIBLE);
			education_shanchu.setVisibility(View.INVISIBLE);
			bye_shanchu.setVisibility(View.INVISIBLE);
			zhuanye_shanchu.setVisibility(View.INVISIBLE);
			address_shanchu.setVisibility(View.INVISIBLE);
			String ncik_true = nickname_true.getText().toString().trim();
			String ncik = nickname.getText().toString().trim();
			// Both names must be non-empty after trimming and must not be the placeholder.
			// Otherwise a toast names the missing field and nothing is sent or stored.
			if (!TextUtils.isEmpty(ncik_true) && !ncik_true.equals("未填写")) {
				if (!TextUtils.isEmpty(ncik) && !ncik.equals("未填写")) {
					// Marks the profile as edited. backlogin and onKeyDown refuse to leave the
					// screen until this flag is true.
					myApplication.setInput(true);
					if (myApplication.getIndex() == 1) {
						address_new = address.getText().toString().trim();
						String updateuser = "http://www.tutor-site.example/e/extend/android/?";
						// Every user-entered value is URL-encoded by encodeParam before being
						// joined into the form body, so characters such as & or = in a name cannot
						// split the parameter list.
						String data = "t=memberedit&token=" + encodeParam(myApplication.getTokenuser()) + "&truename="
								+ encodeParam(ncik_true) + "&nickname=" + encodeParam(ncik) + "&address="
								+ encodeParam(address_new);
						Internet.internet_updateuser(updateuser, handler, 1, data);
						// The local record is updated right after the request is queued, before
						// the Handler sees the server's reply.
						data_user.get(0).put("address", address_new);
					} else if (myApplication.getIndex() == 2) {
						edu = education.getText().toString().trim();
						byeschool = bye.getText().toString().trim();
						zye = zhuanye.getText().toString().trim();

						String updateuser = "http://www.tutor-site.example/e/extend/android/?";
						String data = "t=memberedit&token=" + encodeParam(myApplication.getTokenuser()) + "&truename="
								+ encodeParam(ncik_true) + "&nickname=" + encodeParam(ncik) + "&school="
								+ encodeParam(byeschool) + "&xueli=" + encodeParam(edu) + "&major="
								+ encodeParam(zye);
						Internet.internet_updateuser(updateuser, handler, 2, data);
						data_user.get(0).put("degree", edu);
						data_user.get(0).put("school", byeschool);
						data_user.get(0).put("major", zye);
					}
					// Both names are stored locally for any index, including one that is neither 1
					// nor 2 and sends no request.
					data_user.get(0).put("truename", ncik_true);
					data_user.get(0).put("nickname", ncik);
				} else {
					Toast.makeText(this, "昵称不能为空,需要更改昵称", Toast.LENGTH_SHORT).show();
				}
			} else {

				Toast.makeText(this, "真实姓名不能为空,需要更改为真实姓名", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.nickname_true:
			nickname_true.setText("");
			nickname_true.setCursorVisible(true);
			save.setVisibility(View.VISIBLE);
			nickname_shanchu_true.setVisibility(View.VISIBLE);
			break;
		case R.id.nickname_shanchu_true:
			nickname_true.setText("");
			break;
		case R.id.nickname:
			nickname.setCursorVisible(true);
			nickname.setText("");
			save.setVisibility(View.VISIBLE);
			nickname_shanchu.setVisibility(View.VISIBLE);
			break;
		case R.id.nickname_shanchu:
			nickname.setText("");
			break;
		case R.id.nick_head:
			// The head panel's three rows (camera, gallery, cancel) are wired before the popup is
			// shown. The panel slides up from the bottom using the personset_pop style.
			TextView head_quxiao = (TextView) view.findViewById(R.id.head_quxiao);
			TextView camera = (TextView) view.findViewById(R.id.camera);
			TextView phone_self = (TextView) view.findViewById(R.id.phone_self);
			camera.setOnClickListener(this);
			phone_self.setOnClickListener(this);
			head_quxiao.setOnClickListener(this);
			pop_showandhidden(sex, View.GONE, date, View.GONE, date_title, View.GONE, head_title, View.VISIBLE);
			pop.setContentView(view);
			pop.setAnimationStyle(R.style.personset_pop);
			pop.showAtLocation(sex_linear, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.sex_linear:
			TextView nan_pop = (TextView) view.findViewById(R.id.nan_pop);
			TextView nv_pop = (TextView) view.findViewById(R.id.nv_pop);
			nan_pop.setOnClickListener(this);
			nv_pop.setOnClickListener(this);
			pop.setContentView(view);
			pop.setAnimationStyle(R.style.personset_pop);
			pop.showAtLocation(sex_linear, Gravity.BOTTOM, 0, 0);
			pop_showandhidden(sex, View.VISIBLE, date, View.GONE, date_title, View.GONE, head_title, View.GONE);

			break;
		case R.id.date_linear:
			// The confirm and cancel rows of the date panel are wired first. Then each of the
			// three lists gets its own adapter column and a snapping scroll listener.
			TextView queding = (TextView) view.findViewById(R.id.queding);
			queding.setOnClickListener(this);
			TextView quxiaos = (TextView) view.findViewById(R.id.quxiaos);
			quxiaos.setOnClickListener(this);
			pop_showandhidden(sex, View.GONE, date, View.VISIBLE, date_title, View.VISIBLE, head_title, View.GONE);
			date_year_listview = (ListView) view.findViewById(R.id.date_year_listview);
			date_year_listview.setVerticalScrollBarEnabled(false);
			date_moth_listview = (ListView) view.findViewById(R.id.date_moth_listview);
			date_moth_listview.setVerticalScrollBarEnabled(false);
			date_day_listview = (ListView) view.findViewById(R.id.date_day_listview);
			date_day_listview.setVerticalScrollBarEnabled(false);
			index = (year + 2 - 1940) / 2;
			date_year_listview.setAdapter(new MyBaseadapter(listyear, 1));
			date_year_listview.setOnScrollListener(new Myonscrolllistener(1, date_year_listview));
			// The year column opens near its middle row. Month and day open at row 0, so their top
			// row is the blank padding and the middle row holds the first real value.
			date_year_listview.setSelection(index);
			date_moth_listview.setAdapter(new MyBaseadapter(listmoth, 2));
			date_moth_listview.setOnScrollListener(new Myonscrolllistener(2, date_moth_listview));
			date_moth_listview.setSelection(0);
			date_day_listview.setAdapter(new MyBaseadapter(listday, 3));
			date_day_listview.setOnScrollListener(new Myonscrolllistener(3, date_day_listview));
			date_day_listview.setSelection(0);

			pop.setContentView(view);
			pop.setAnimationStyle(R.style.personset_pop);
			pop.showAtLocation(sex_linear, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.address_shanchu:
			address.setText("");
			break;
		case R.id.education:
			education.setCursorVisible(true);
			education.setText("");
			save.setVisibility(View.VISIBLE);
			education_shanchu.setVisibility(View.VISIBLE);
			break;
		case R.id.education_shanchu:
			education.setText("");
			break;
		case R.id.bye:
			bye.setCursorVisible(true);
			bye.setText("");
			save.setVisibility(View.VISIBLE);
			bye_shanchu.setVisibility(View.VISIBLE);
			break;
		case R.id.bye_shanchu:
			bye.setText("");
			break;
		case R.id.zhuanye:
			zhuanye.setCursorVisible(true);
			zhuanye.setText("");
			save.setVisibility(View.VISIBLE);
			zhuanye_shanchu.setVisibility(View.VISIBLE);
			break;
		case R.id.zhuanye_shanchu:
			zhuanye.setText("");
			break;
		case R.id.zhudi_linear:
			Intent intent_zhudi = new Intent(this, Often_area.class);
			startActivity(intent_zhudi);
			break;
		case R.id.showke_linear:
			Intent intent_area = new Intent(this, Teaching_area.class);
			intent_area.putExtra("area", myApplication.getData_user().get(0).get("classarea").toString());
			startActivity(intent_area);
			break;
		case R.id.personcenter_exit:
			// Logging out deletes the stored user file under cachepath/user, then returns result
			// code 4 to the caller. The login flag in the application is cleared after finish is
			// requested.
			File fil = new File(BelnotiaApplication.cachepath + "/user");
			File file1 = new File(fil.getAbsoluteFile(), "u.belnotia");
			if (file1.exists()) {
				file1.delete();
			}
			Intent mHomeIntent = new Intent(this, MainActivity.class);
			setResult(4);
			finish();
			myApplication.setIslogin(false);
			break;
		case R.id.nan_pop:
			String updatnan = "http://www.tutor-site.example/e/extend/android/?";
			// Gender is sent at once under message code 20. The label and the local record change
			// without waiting for the reply.
			String data_nan = "t=memberedit&token=" + encodeParam(myApplication.getTokenuser()) + "&sex=男";
			Internet.internet_updateuser(updatnan, handler, 20, data_nan);
			sex_user.setText("男");
			pop.dismiss();
			data_user.get(0).put("sex", "男");
			break;
		case R.id.nv_pop:
			String updatnv = "http://www.tutor-site.example/e/extend/android/?";
			String data_nv = "t=memberedit&token=" + encodeParam(myApplication.getTokenuser()) + "&sex=女";
			Internet.internet_updateuser(updatnv, handler, 20, data_nv);
			sex_user.setText("女");
			pop.dismiss();
			data_user.get(0).put("sex", "女");

			break;
		case R.id.quxiaos:
			pop.dismiss();
			break;
		case R.id.queding:
			// Reads the middle visible row of each column and strips its one-character unit
			// suffix. For example, countmoth = 0 selects row 1, "1月", which becomes "1", then
			// "01". countday = 8 selects row 9, which becomes "9", then "09". The result has the
			// form year-MM-dd.
			String moth = listmoth.get(countmoth + 1).get("moth").substring(0,
					listmoth.get(countmoth + 1).get("moth").length() - 1);
			String day = listday.get(countday + 1).get("day").substring(0,
					listday.get(countday + 1).get("day").length() - 1);
			// The numeric value is used only to decide zero-padding, so single-digit months and
			// days become two digits.
			int moths=Integer.valueOf(moth);
			int days=Integer.valueOf(day);
			if(moths<10){
				moth="0"+moth;
			}
			if(days<10){
				day="0"+day;
			}
			date_user.setText(
					listyear.get(countyear + 1).get("year") + "-" + moth + "-" + day);
			String brithdays = listyear.get(countyear + 1).get("year") + "-" + moth + "-" + day;
			pop.dismiss();
			String updatbirthday = "http://www.tutor-site.example/e/extend/android/?";
			String data_brithday = "t=memberedit&token=" + encodeParam(myApplication.getTokenuser()) + "&birthday="
					+ brithdays;
			Internet.internet_updateuser(updatbirthday, handler, 20, data_brithday);
			data_user.get(0).put("birthday", brithdays);
			break;
		case R.id.camera:
			Intent intent = new Intent();
			File file = new File(BelnotiaApplication.cachepath, "head.jpg");
			// The camera writes its full-size image to head.jpg in cachepath. Request 200 later
			// crops that same file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(intent, 200);
			break;
		case R.id.phone_self:
			Intent intent1 = new Intent();
			// The gallery pick returns the image URI in the result intent. Request 100 then passes
			// it to the crop step.
			intent1.setAction("android.intent.action.PICK");
			intent1.setType("image/*");
			startActivityForResult(intent1, 100);
			break;
		case R.id.head_quxiao:
			// Closes the head chooser when it is showing.
			if (pop.isShowing() && pop != null)
				pop.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * One adapter class serves all three picker columns. column selects the map key to display: 1
	 * for year, 2 for month, 3 for day. getItem returns null, so callers read the backing list
	 * directly.
	 */
	public class MyBaseadapter extends BaseAdapter {
		private List<Map<String, String>> list2;
		private int column;

		public MyBaseadapter(List<Map<String, String>> list, int column) {
			this.list2 = list;
			this.column = column;
		}

		@Override
		public int getCount() {
			return list2.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only their text is reset for the new position.
			if (convertView == null) {
				convertView = LinearLayout.inflate(Personcenter_set.this, R.layout.datetime_mode, null);
			}
			TextView date = (TextView) convertView.findViewById(R.id.date_mode);
			if (column == 1) {
				date.setText(list2.get(position).get("year").toString());
			}
			if (column == 2) {
				date.setText(list2.get(position).get("moth").toString());
			}
			if (column == 3) {
				date.setText(list2.get(position).get("day").toString());
			}
			return convertView;
		}
	}

	/**
	 * sex是性别 date是选择时间，date_title是时间的顶部布局，head是头像选择布局；
	 * 每个布局后面的int是它的可见性
	 */
	private void pop_showandhidden(LinearLayout sex, int i, LinearLayout date, int j, LinearLayout date_title, int k,
			LinearLayout head,int s) {
		sex.setVisibility(i);
		date.setVisibility(j);
		date_title.setVisibility(k);
		head.setVisibility(s);

	}

	/**
	 * Snaps a picker column to whole rows once scrolling stops. lvIndext records the last visible
	 * row when a touch or fling starts. At rest, that row is compared with the current last
	 * visible row to learn the direction of travel.
	 */
	public class Myonscrolllistener implements AbsListView.OnScrollListener {
		private ListView listv;
		private int column;

		public Myonscrolllistener(int column, ListView listv) {
			this.column = column;
			this.listv = listv;
		}

		private int lvIndext;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (column == 1) {
					int cuurent = listv.getLastVisiblePosition();
					// After moving down, the list is realigned so the current last visible row
					// ends up two rows below the top. For example, if the last visible row is 10,
					// selection 8 puts rows 8 to 10 in view when three rows fit. With no movement,
					// the list returns to the stored first row. After moving up, the top row
					// becomes last visible minus one.
					if (cuurent > lvIndext) {
						listv.setSelection(listv.getLastVisiblePosition() - 2);
					} else if (cuurent == lvIndext) {
						listv.setSelection(countyear);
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
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// All three branches do the same thing. They record the last visible row at the
				// start of a drag.
				if (column == 1) {
					lvIndext = listv.getLastVisiblePosition();
				} else if (column == 2) {
					lvIndext = listv.getLastVisiblePosition();
				} else {
					lvIndext = listv.getLastVisiblePosition();
				}
				Log.d("jin", "开始的可现实item:" + lvIndext);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				lvIndext = listv.getLastVisiblePosition();
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Runs on every scroll step, so the shared counters always match what is on screen
			// when queding is tapped.
			if (column == 1) {
				countyear = firstVisibleItem;
			}
			if (column == 2) {
				countmoth = firstVisibleItem;
			}
			if (column == 3) {
				countday = firstVisibleItem;
			}
		}
	}

	/**
	 * Leaving is blocked with a long toast until save has set the input flag. This keeps a newly
	 * registered user on this screen.
	 */
	public void backlogin() {
		if (myApplication.isInput() == false) {
			Toast.makeText(Personcenter_set.this, "首次注册需要更改个人信息，请您修改", Toast.LENGTH_LONG).show();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Until the profile has been saved, any key shows the reminder toast. The superclass
		// handler is skipped, so the default back handling does not start.
		if (myApplication.isInput() == false) {
			Toast.makeText(Personcenter_set.this, "首次注册需要更改个人信息，请您修改", Toast.LENGTH_LONG).show();
			return false;
		} else {
			// When the popup is open, the key only closes it and the event is consumed. Otherwise
			// the key falls through to the default handling.
			if (pop.isShowing() && pop != null) {
				pop.dismiss();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera (200, only when the result is OK) and gallery (100, only when data is present)
		// both end in the crop request 300. Only the crop result is handled directly. All other
		// codes, including 200 and 100, also reach the superclass.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			File file = new File(BelnotiaApplication.cachepath, "head.jpg");
			startPhotoZoom(Uri.fromFile(file));
		}
		if (requestCode == 100 && data != null) {
			Uri uri = data.getData();
			startPhotoZoom(uri);
		}
		if (requestCode == 300) {
			if (data != null) {
				// With return-data set, the cropped bitmap arrives in the "data" extra. It is
				// rounded using its own width as the diameter, saved as a PNG to
				// cachepath/user/a1.png, shown, cached in the application, and uploaded under
				// message code 3.
				Bitmap bitmap1 = data.getExtras().getParcelable("data");
				Bitmap bitmap =Roundbitmap. createCircleImage(bitmap1,bitmap1.getWidth());
				if (bitmap != null) {
					try {
						File file = new File(BelnotiaApplication.cachepath + "/user", "a1.png");
						ByteArrayOutputStream bas = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bas);
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(bas.toByteArray());
						fos.close();
						nick_head.setImageBitmap(bitmap);
						myApplication.setBitmap(bitmap);
						Personcenter.personcenter.updateheadpic();
						String httppath="http://www.tutor-site.example/e/extend/android/?";
						Log.d("jin",file.getAbsolutePath()+"memberedit_pic");
					    Internet.uploadpic(file.getAbsolutePath(), handler, httppath, myApplication.getTokenuser(),3);
						// The head chooser popup stays open through the camera and crop steps, so
						// it is closed here once the new picture is in place.
						if (pop.isShowing()) {
							pop.dismiss();
						}
						
						
					} catch (Exception e) {
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Requests a square crop scaled to 300 by 300. Setting return-data makes the crop activity
	 * send the bitmap back in the result extras rather than writing a file, which is what request
	 * 300 reads.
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

	/**
	 * Shows the first area and stores all areas in classarea as one comma-joined string. For
	 * example, areas A, B and C are stored as "A,B,C". The list must not be empty, because entry 0
	 * is read first. No request is sent from here.
	 */
	public void update_showkes(List<Map<String, String>> data) {
		showkes.setText(data.get(0).get("area".toString()));
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.size(); i++) {
			if (i != data.size() - 1) {
				builder.append(data.get(i).get("area".toString()));
				builder.append(",");
			} else {
				builder.append(data.get(i).get("area".toString()));
			}
		}
		data_user.get(0).put("classarea", builder.toString());
	}

	/**
	 * Shows and stores the new dwelling area, then sends it as myarea under message code 4. The
	 * local record changes before the reply arrives.
	 */
	public void update_roomarea(String name) {
		zhudi.setText(name);
		data_user.get(0).put("address", name);
		String showke = "http://www.tutor-site.example/e/extend/android/?";
		String data = "t=memberedit&myarea=" + encodeParam(name) + "&token=" + encodeParam(myApplication.getTokenuser());
		Internet.internet_updateuser(showke, handler, 4, data);
	}

	/**
	 * A null value becomes an empty string, so the parameter is still sent with no value. Other
	 * values are form-encoded as UTF-8, for example a space becomes "+". UTF-8 is always available
	 * on the platform, so in practice the fallback that returns the raw value does not run.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
