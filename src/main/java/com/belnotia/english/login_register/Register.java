/*
 * Activity that either registers a new phone account or, when started with the int extra
 * "register" equal to 1, binds a phone account to a PassId taken from the intent. Button clicks
 * are validated in onClick and sent as GET requests through Internet; each reply comes back to
 * handler under a message code: 600 for the code request, 300 for registration, 301 for binding,
 * 500 for the follow-up login, 201 for the avatar and 202 for profile completeness. A successful
 * login stores the token, user data and an encoded credential file, then finishes with result 12
 * or 13. Cancel and back finish with 11. SmsReciver auto-fills the verification code, and the
 * t/tt/han trio drives the 60-second resend countdown.
 */
package com.belnotia.english.login_register;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.garrozo.belnotia.util.Roundbitmap;
import com.belnotia.english.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册程序
 * 
 */
public class Register extends Activity implements View.OnClickListener {
	/**
	 * Set in init to the newest instance, so each new Register overwrites it.
	 */
	public static Register register;
	/**
	 * Stays 0 until a radio is checked, and onClick refuses to submit while it is 0. It is sent as
	 * groupid in the registration URL.
	 */
	private int radioncheck = 0;// radio0 2, radio1 1

	private EditText user_phone, user_yzm, password1, password2, yiyou_user_phone,
			password_yiyou;

	private Button getyzm, registBtn, register_Btn_yi,register_quxiao_yi,register_quxiao;
	private RadioButton radio0, radio1;
	private LinearLayout yibangding,weibangding,layout1;
	/**
	 * register2 comes from the "register" extra, where 1 selects binding mode. myclass comes from
	 * "myclass" and is forwarded as LoginClass.
	 */
	private int register2,myclass;
	/**
	 * The 500 branch reads phonenum and pass2 to write the credential file, so both must hold the
	 * login values before that request is sent.
	 */
	private String pass1, pass2, phonenum,passId;
	private MyApplication myApplication;
	private ImageView titles_img;
	private TextView titles,https;
	private View.OnClickListener mOnclickListener;
	private SmsReciver sms;
	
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.english_register);
		init();
		sms = new SmsReciver();
		// The same receiver instance is unregistered in onDestroy.
		registerReceiver(sms, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
		
		Intent intent1 = getIntent();
		register2 = intent1.getIntExtra("register", 0);
		myclass = intent1.getIntExtra("myclass", 0);
		// Binding mode preselects the first radio and shows the yibangding panel. radioncheck is
		// set to 2 directly, so it does not depend on whether the change listener fires.
		if (register2 == 1) {
			passId = intent1.getStringExtra("PassId");
			register_quxiao.setVisibility(View.GONE);
			radio0.setText("使用已有账号");
			radio0.setChecked(true);
			radio1.setText("未绑定账号");
			registBtn.setText("绑定账号");
			registBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_searchteacher_button_bg_login));
			yibangding.setVisibility(View.VISIBLE);
			weibangding.setVisibility(View.GONE);
			radioncheck = 2;
			changetitles("请绑定账号",true);
		}else{
			changetitles("请注册",true);
			
		}
	}

	/**
	 * Created as a field on the UI thread, so every reply is handled there and may touch views.
	 * Branches are chosen only by msg.what.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			
			
			if(msg.what==200){
				MainActivity.mActivity.showtishi(msg.obj.toString());
			}
			// Posted by SmsReciver; obj holds the last six characters of the SMS body.
			if (msg.what==400) {
				if(msg.obj.toString()!=null){
					user_yzm.setText(msg.obj.toString());
				}
			}
			if (msg.what == 300) {//注册
				String json = msg.obj.toString();
				Log.d("jin", "json:" + json);
				String message = Myjson.jsonMessage(json);
				boolean b = Myjson.jsonSccuess(json);
				Log.d("jin", "denglu:" + message);
				// On success the app logs in at once with phonenum and pass2, and the reply is
				// handled as 500.
				if (b) {// 注册成功
					MyApplication.mApplication.resetlistclear();
					String httppath = "http://api.example/e/extend/android/?phone="+ phonenum + "&password=" + pass2 + "&t=login";
					Internet.internet(httppath, handler, 500);
					Util.Toast.makeText(Register.this, "注册成功",
							Toast.LENGTH_LONG).show();
				} else {
					Util.Toast.makeText(Register.this, message,
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == 500) {// 注册时之后直接登陆

				// Reply to a login request issued by the 300 or 301 branch.
				String json = msg.obj.toString();
				if (json != null) {
					String message = Myjson.jsonMessage(json);
					String tokenuser = Myjson.jsonToken(json);
					// The token is stored before the message check, so it is saved even when login
					// fails.
					myApplication.setTokenuser(tokenuser);
					// All later steps run only when the message text equals exactly this string.
					if ("登录成功".equals(message)) {
						List<Map<String, Object>> data = Myjson.jsondata(json);
						myApplication.setData_user(data);
						// Expects at least one data row whose groupid parses as an int; otherwise
						// an exception ends this branch.
						myApplication.setIndex(Integer.valueOf(data.get(0).get(
								"groupid").toString()));
						myApplication.setIsinputname(false);
						// A non-empty Nickname makes isinputname true, and that value picks the
						// result code below.
						if(!TextUtils.isEmpty(data.get(0).get("Nickname").toString())){
							myApplication.setIsinputname(true);
						}
						/**
						 * 获取用户头像，并且在myapplication中设置头像	
						 */
						Log.d("jin",
								"userpic"
										+ data.get(0).get("Photo")
												.toString());
						String img = data.get(0).get("Photo")
								.toString();
						// The avatar bitmap arrives later as message 201.
						Internet.internetpic(handler, 201, img);
						/**
						 * 获取用户信息
						 */
						if(Integer.valueOf(data.get(0).get("groupid").toString())==2){
							String value = "http://api.example/e/extend/android/?t=My&"
									+ "Token=" + MyApplication.mApplication.getTokenuser();
							Internet.internet(value, handler, 202);
						}
						// 存用户名密码到文件
						File file = new File(MyApplication.cachepath + "/user");
						if (!file.exists()) {
							file.mkdirs();
						}
						File file1 = new File(file.getAbsoluteFile(),
								"u.belnotia");
						ObjectOutputStream outputStream;
						try {
							outputStream = new ObjectOutputStream(
									new FileOutputStream(file1));
							byte[] userString = null;
							new String(phonenum + "/" + pass2).getBytes();
							userString = Base64.encode(new String(phonenum
									+ "/" + pass2).getBytes(),
									Base64.DEFAULT);
							outputStream.writeObject(userString);
							outputStream.flush();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}finally{
							if (myApplication.isinputname) {
								Intent intent = new Intent();
								intent.putExtra("register", 2);
								Register.this.setResult(12);
								finish();
							}else{
								Register.this.setResult(13);
								finish();
								
							}
							}
						// finish() only schedules closing the activity, so this line still runs
						// afterwards.
						myApplication.setIslogin(true);
					}
				}
				
			}else if(msg.what == 600 ){
				String json = msg.obj.toString();
				try {
				if(json != null){
				boolean boo = Myjson.jsonSccuess(json);
					if(boo != true){
					Util.Toast.makeText(Register.this,"手机号已经注册过",
							Toast.LENGTH_LONG).show();	
					}else{
						// initTimer must run first because it creates t and tt. The task then
						// fires right away and every 1000 ms after that.
						initTimer();
						getyzm.setText(time/1000+textafter);
						getyzm.setEnabled(false);
						t.schedule(tt, 0, 1000);
						Util.Toast.makeText(Register.this,"短信发送中",
								Toast.LENGTH_LONG).show();
							}	
						
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == 201) {// 头像
				Bitmap bitmap = (Bitmap) msg.obj;
				Bitmap ab;
				if (bitmap != null) {
					// The bitmap's width is used as the circle size before it is stored in the
					// application.
					ab = Roundbitmap.createCircleImage(bitmap,bitmap.getWidth());
					myApplication.setBitmap(ab);
				}
			} else if (msg.what == 301) {// 已有账号时登陆判断，并登陆
				Log.d("jin", msg.obj.toString());
				String json = msg.obj.toString();
				boolean b = Myjson.jsonSccuess(json);
				String message = Myjson.jsonMessage(json);
				if (b) {
					pass2 = pass1;
					String httppath = "http://api.example/e/extend/android/?phone="
							+ phonenum + "&password=" + pass1 + "&t=login";
					Internet.internet(httppath, handler, 500);
				} else {
					Util.Toast.makeText(Register.this, message,
							Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == 202){//个人信息是否完善
				Log.d("jin", ":"+msg.obj.toString());
				String s = msg.obj.toString();
				// A parse exception is swallowed and leaves iscomplete unchanged.
				try {
				if(Myjson.jsonPerfect(s)){
					MyApplication.mApplication.setIscomplete(true);
				}else{
					MyApplication.mApplication.setIscomplete(false);
				}
				}catch (Exception e) {
				}
				
			}
		};
	};

	/**
	 * Countdown length in milliseconds: 60000 displays as 60.
	 */
	private long lenght = 60*1000;	
	private String textafter = "s后再获取";	
	private String textbefore = "获取验证码";
	private final String TIME = "time";	
	private final String CTIME = "ctime";
	private TimerTask task;
	private Timer timer;
	private Timer t;
	private TimerTask tt;
	private long time;
	/**
	 * Receives one tick per second from tt. It shows the value first and then subtracts, so with
	 * 60000 the button reads 60s down to 0s. On the next tick time becomes -1000, the button is
	 * re-enabled and its text reset.
	 */
	Handler han = new Handler() {		
		public void handleMessage(android.os.Message msg) {		
			getyzm.setText(time/1000+textafter);
			time -= 1000;		
			if (time < 0) {		
				getyzm.setEnabled(true);
				getyzm.setText(textbefore);	
				clearTimer();		
			}		
		};		
	};
	int daojishi = 2;
	

	
	/**
	 * Must run after setContentView, because every lookup depends on that layout.
	 */
	private void init() {
		myApplication = (MyApplication) this.getApplicationContext();
		yibangding = (LinearLayout) findViewById(R.id.yibangding);
		weibangding = (LinearLayout) findViewById(R.id.weibangding);
		register = Register.this;
		titles = (TextView) findViewById(R.id.titles);
		titles_img = (ImageView) findViewById(R.id.title_bar_left_menu);
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
		titles_img.setOnClickListener(this);
		titles_img.setImageDrawable(getResources().getDrawable(R.drawable.fanhui_2x));
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_yzm = (EditText) findViewById(R.id.user_yzm);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);

		getyzm = (Button) findViewById(R.id.getyzm);
		registBtn = (Button) findViewById(R.id.register_Btn);
		register_Btn_yi = (Button) findViewById(R.id.register_Btn_yi);
		getyzm.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		register_Btn_yi.setOnClickListener(this);
		register_quxiao = (Button) findViewById(R.id.register_quxiao);
		register_quxiao_yi = (Button) findViewById(R.id.register_quxiao_yi);
		register_quxiao.setOnClickListener(this);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) radioGroup.findViewById(R.id.radio0);
		radio1 = (RadioButton) radioGroup.findViewById(R.id.radio1);
		// Reads children 0 and 1, so the two radios must be the group's first two children, in
		// that order.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						arg0.getChildCount();
						RadioButton rButton1 = (RadioButton) arg0
								.getChildAt(0);
						RadioButton rButton2 = (RadioButton) arg0
								.getChildAt(1);
						// The panels are swapped only in binding mode. Colours and radioncheck
						// change in both modes.
						if (rButton1.isChecked()) {
							if(register2 == 1){
							yibangding.setVisibility(View.VISIBLE);
							weibangding.setVisibility(View.GONE);
							}
							rButton1.setTextColor(Color.parseColor("#0aaa96"));
							rButton2.setTextColor(Color.parseColor("#999999"));
							radioncheck = 2;
							Log.d("jin", radioncheck+":2");
						} else {
							if(register2 == 1){
								yibangding.setVisibility(View.GONE);
								weibangding.setVisibility(View.VISIBLE);
							}
							rButton2.setTextColor(Color.parseColor("#0aaa96"));
							rButton1.setTextColor(Color.parseColor("#999999"));
							radioncheck = 1;
							Log.d("jin", radioncheck+":1");
						}
					}
				});
		yiyou_user_phone = (EditText) findViewById(R.id.yiyou_user_phone);
		password_yiyou = (EditText) findViewById(R.id.password_yiyou);
	}

	
	private void changetitles(String title,boolean menu){
		titles.setText(title);
		// false uses INVISIBLE, so the back icon keeps its space in the title bar.
		if(menu){
			titles_img.setVisibility(View.VISIBLE);
		}else{
			titles_img.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Cancels the task and then the timer and nulls both fields. Nothing happens when nothing is
	 * scheduled.
	 */
	private void clearTimer() {
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null) {
			t.cancel();
		}
		t = null;
	}

	private void initTimer() {
		time = lenght;
		t = new Timer();
		// The task runs on the Timer's own thread, so it only posts to han instead of touching the
		// button.
		tt = new TimerTask() {
			@Override
			public void run() {
				Log.e("wmm", time / 1000 + "");
				han.sendEmptyMessage(1);
			}
			
		};
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.getyzm:
			MainActivity.mActivity.daojishi(getyzm);
			String phonenumber = user_phone.getText().toString().trim();
			// This button checks only that the number is non-empty. Its reply is handled as 600.
			if (!TextUtils.isEmpty(phonenumber)) {
				String yamurl = "http://api.example/e/extend/android/?t=register&phone="
							+ phonenumber;
							Internet.internetyzm(yamurl, handler, 600);
			}else {
				Util.Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.register_Btn_yi://绑定已有账号
			
			MainActivity.mActivity.daojishi(register_Btn_yi);
			phonenum = yiyou_user_phone.getText().toString().trim();
			pass1 = password_yiyou.getText().toString().trim();
			if (!TextUtils.isEmpty(phonenum)) {
				// Accepts exactly 11 digits: a 1, then one of 3, 4, 8, 7 or 5, then nine digits.
				// 13912345678 passes; 12912345678 fails.
				String regs = "^[1][34875]\\d{9}$";
				if (!phonenum.matches(regs)) {
					Util.Toast.makeText(Register.this, "您输入的手机号有误，请重新输入",
							Toast.LENGTH_SHORT).show();
				} else {

					if (TextUtils.isEmpty(pass1)) {
						Util.Toast.makeText(this, "请输入密码",
								Toast.LENGTH_LONG).show();
					} else {
						// matches() tests the whole string: 6 to 18 letters, digits or
						// underscores. "abc12" fails because it has only 5 characters.
						String regs1 = "\\w{6,18}";
						if (!pass1.matches(regs1)) {
							Util.Toast.makeText(Register.this,
									"您输入的密码有误，请重新输入6-18位的密码", Toast.LENGTH_SHORT).show();
						} else {
							String registerurl = "http://api.example/e/extend/android/"
									+ "?t=login&phone="
									+ phonenum
									+ "&password="
									+ pass1
									+ "&LoginClass="+myclass+"&PassId="+passId;
							// The reply is handled as 301, which logs in again on success.
							Internet.internet(registerurl, handler, 301);
						}
					}
				}
			} else {
				Util.Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.register_Btn:
			MainActivity.mActivity.daojishi(registBtn);
			phonenum = user_phone.getText().toString().trim();
			String user_y = user_yzm.getText().toString().trim();
			pass1 = password1.getText().toString().trim();
			pass2 = password2.getText().toString().trim();
			// Both modes reject an unchecked radio; only the message differs.
			if (register2 == 1) {
				if (radioncheck == 0) {
					Util.Toast.makeText(Register.this, "您还没有选择要绑定的方式！",
							Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				if (radioncheck == 0) {
					Util.Toast.makeText(Register.this, "您还没有选择身份！",
							Toast.LENGTH_LONG).show();
					return;
				}
			}

			// Checks run in this order: phone, code, password format, repeat password, equality.
			// The first failure shows a message and stops.
			if (!TextUtils.isEmpty(phonenum)) {
				String regs = "^[1][34875]\\d{9}$";
				if (!phonenum.matches(regs)) {
					MainActivity.mActivity.showtishi("您输入的手机号有误，请重新输入");
				} else {
					if (TextUtils.isEmpty(user_y)) {
						Util.Toast.makeText(this, "请输入验证码",
								Toast.LENGTH_LONG).show();
					} else {
						if (TextUtils.isEmpty(pass1)) {
							Util.Toast.makeText(this, "请输入密码",
									Toast.LENGTH_LONG).show();
						} else {
							String regs1 = "\\w{6,18}";
							if (!pass1.matches(regs1)) {
								Util.Toast
										.makeText(Register.this,
												"您输入的密码有误，请重新输入6-18位的密码",
												Toast.LENGTH_SHORT).show();
							} else {
								if (TextUtils.isEmpty(pass2)) {
									Util.Toast.makeText(this, "请再次输入密码",
											Toast.LENGTH_LONG).show();
								} else {
									if (!pass1.equals(pass2)) {
										Util.Toast.makeText(this, "两次输入的密码不一样",
												Toast.LENGTH_LONG).show();
									} else {
										// Binding mode adds LoginClass and PassId and is answered
										// as 301. Plain registration is answered as 300.
										if (register2==1) {
											String registerurl = "http://api.example/e/extend/android/"
													+ "?t=register&phone="
													+ phonenum
													+ "&yzm="
													+ Util.encode(user_y)
													+ "&password="
													+ pass2
													+ "&drivers=android&groupid="
													+ radioncheck
													+ "&groupid=1"+"&LoginClass="+myclass+"&PassId="+passId;
											Internet.internet(registerurl,
													handler, 301);
										} else {
											String registerurl = "http://api.example/e/extend/android/"
													+ "?t=register&phone="
													+ phonenum
													+ "&yzm="
													+ Util.encode(user_y)
													+ "&password="
													+ pass2
													+ "&drivers=android&groupid="
													+ radioncheck;
											Internet.internet(registerurl,
													handler, 300);
										}
									}
								}
							}
						}
					}

				}
			} else {
				Util.Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}
			break;
		// The cancel button, the title back icon and the hardware back key all finish with result
		// 11.
		case R.id.register_quxiao:
			setResult(11);
			finish();
			break;
		case R.id.title_bar_left_menu:
			setResult(11);
			finish();
			break;
		default:
			break;
		}
	}

	public void backlogin() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of back is consumed; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(11);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Inner, non-static receiver, so it can post to the activity's handler.
	 */
	public class SmsReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The "pdus" extra is an array of raw PDUs; each one is parsed on its own.
				Object[] smsObj = (Object[]) bundle.get("pdus");
				for (Object object : smsObj) {
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) object);

					// 验证码短信：取正文末尾6位作为验证码
					if (sms.getOriginatingAddress().equals("10690000000000")) {
						String s = sms.getMessageBody();
						Util.Toast.makeText(context, s, Toast.LENGTH_LONG)
								.show();
						handler.sendMessage(handler.obtainMessage(400, s
								.substring(s.length() - 6)));
					}

				}
			}
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(sms);
	}
	

}
