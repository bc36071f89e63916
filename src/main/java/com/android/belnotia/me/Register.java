/*
 * Runs the registration form: the user requests an SMS verification code, enters the phone number,
 * the code and the password twice, and picks one of two groups. All network replies come back
 * through one Handler keyed by message number. 600 answers the code request and starts a 60-second
 * resend countdown, and 300 answers registration and on success triggers an automatic login. 500
 * stores the login result, opens Personcenter and writes saved credentials, and 201 delivers the
 * user's picture. An SMS receiver, registered while the view exists, copies the code into the form
 * through message 400.
 */
package com.android.belnotia.me;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.belnotia.util.Roundbitmap;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.json.Myjson;
import com.garrozo.belnotia.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Fragment implements
		android.view.View.OnClickListener {

	private EditText user_phone;
	private EditText user_yzm;
	private EditText password1;
	private EditText password2;
	private Button getyzm;
	private Button registBtn;
	private TextView https;

	public static Register register;
	private BelnotiaApplication myApplication;

	private LinearLayout layout1;
	private TextView titles;
	private ImageView titles_img;
	private SmsReciver sms;
	private View.OnClickListener mOnclickListener;
	
	/**
	 * phonenum and pass2 are captured when the register button starts validation, and the 500
	 * branch reuses them to log in and save credentials, so they must be set before any 300 reply
	 * arrives.
	 */
	private String phonenum;
	private String pass2;
	/**
	 * The group chosen by the radio buttons: 1 for the first and 2 for the second. It is sent as
	 * groupid in the registration request.
	 */
	private int radioncheck = 1;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				Toast.makeText(
						getActivity(),
						msg.obj.toString() + "1", Toast.LENGTH_LONG)
						.show();
			}
			//400
			if (msg.what == 400) {
				// Fills the code field with the six characters extracted by SmsReciver.
				if(msg.obj.toString()!=null) {
				    user_yzm.setText((msg.obj.toString()));
				}
			}
			//300
			if (msg.what == 300) {
				String json=msg.obj.toString();
				Toast.makeText(getActivity(), "发送短信中请等待", Toast.LENGTH_LONG).show();
				Log.d("jin", "json:"+json);

	           // Only the exact success message leads on to login; any other reply is shown
	           // together with the raw JSON.
	           String message= Myjson.jsonMessage(json);// 注册
	           Log.d("jin", "denglu:"+message);
	           
	           if ("注册成功".equals(message)) {
						String httppath = "http://www.tutor-site.example/e/extend/android?phone="+phonenum +"&password="+pass2+"&t=login";
						// Logs in with the just-registered phone and password; the reply comes
						// back as message 500.
						Internet.internet(httppath,handler,500);
	           } else {
					Toast.makeText(getActivity(),json+"此手机号已经注册",Toast.LENGTH_LONG).show();
				}	
			}else if(msg.what==500){
				String json=msg.obj.toString();
				if(json!=null){
						String userlogininfo=Myjson.jsonMessage(json);
						String usertoken=Myjson.jsonToken(json);
						// The token is stored before the message is checked, so it is overwritten
						// even when login does not succeed.
						myApplication.setTokenuser(usertoken);
						if("登录成功".equals(userlogininfo)){
							List<Map<String, Object>>user=Myjson.jsondata(json);
							myApplication.setData_user(user);
							// groupid must be an integer string, or Integer.valueOf throws inside
							// the handler.
							myApplication.setIndex(Integer.valueOf(user.get(0).get("groupid").toString()));
							
							Log.d("jin", "userpic"+user.get(0).get("userpic")
									.toString());
					           
					           String img = user.get(0).get("userpic")
											.toString();
					          // The downloaded picture returns as message 201.
					          Internet.internetpic(handler, 201, img);
						
							Personcenter personcenter = new Personcenter();
							
							getActivity().getFragmentManager().beginTransaction()
									.replace(R.id.fragment, personcenter, "personcenter").commit();

							// Saves credentials to cachepath/user/u.belnotia as one serialized
							// byte array holding the Base64 text of the phone, a slash and the
							// password. For example, 12345678901 and abc123 give the string
							// 12345678901/abc123 before encoding.
							File file = new File(BelnotiaApplication.cachepath + "/user");
							myApplication.setBacklogin(0);
							if (!file.exists()) {
								file.mkdir();
							}

							File file1 = new File(file.getAbsoluteFile(),
									"u.belnotia");
							ObjectOutputStream io = null;
							try {
								io = new ObjectOutputStream(
										new FileOutputStream(file1));
								
								@SuppressWarnings("unused")
								byte[] bytes = new String(phonenum + "/"+pass2).getBytes();
								byte[] base64encode = Base64.encode(new String(phonenum + "/"+pass2).getBytes(), Base64.DEFAULT);

								io.writeObject(base64encode);
								io.flush();

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							myApplication.setIslogin(true);
						}
					
				}
			}else if(msg.what==600){
				String json=msg.obj.toString();
				if(json!=null){
					try {
						JSONObject js = new JSONObject(json);
						// The reply's boolean is read under the key spelled sccuess. A missing key
						// throws JSONException, which is only logged.
						Boolean success = Boolean.valueOf(js.getBoolean("sccuess"));
						if (success == false) {
							Toast.makeText(getActivity(),"手机号已经注册过",Toast.LENGTH_LONG).show();
						} else {
							// A fresh Timer and task are built, and the button shows 60 and is
							// disabled, so the code cannot be requested again until the countdown
							// ends.
							initTimer();
							getyzm.setText(time / 1000 + textafter);
							getyzm.setEnabled(false);
							t.schedule(tt, 0, 1000);
							Toast.makeText(getActivity(), "短信发送中",Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if (msg.what == 201) {
				Bitmap bitmap = (Bitmap) msg.obj;

				if (bitmap != null) {
					// The bitmap is cropped to a circle, using its width as the size, before being
					// stored app-wide and pushed to Personcenter.
					Bitmap bitmap2 = Roundbitmap.createCircleImage(bitmap,
							bitmap.getWidth());

					myApplication.setBitmap(bitmap2);
					Personcenter.personcenter.updateheadpic();
				}
			}

		};
	};

	// 快速获取验证码计时器
	private long lenght = 60000;
	private String textafter = "s后再获取";
	private String textbefore = "获取验证码";
	private final String TIME = "time";
	private final String CTIME = "ctime";
	/**
	 * initTimer creates tt and t, and clearTimer releases them. time holds the milliseconds left,
	 * starting from lenght.
	 */
	private TimerTask tt;
	private Timer t;
	private long time;

	/**
	 * Runs on the main thread for each tick, because the TimerTask runs on the Timer's own thread.
	 * Trace: the first tick fires at once, showing 60 and leaving 59000. The 61st tick shows 0 and
	 * drops time to -1000, so it restores the button and stops the timer about 60 seconds after
	 * the request.
	 */
	Handler han = new Handler() {
		public void handleMessage(android.os.Message msg) {
			getyzm.setText(time / 1000 + textafter);
			time -= 1000;
			if (time < 0) {
				getyzm.setEnabled(true);
				getyzm.setText(textbefore);
				clearTimer();
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.register, null);

		init(view);
		// Paired with unregisterReceiver in onDestroy; the receiver passes codes to the handler as
		// message 400.
		sms = new SmsReciver();
		getActivity().registerReceiver(sms,
				new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(sms);
	}

	private void init(View view) {
		myApplication = (BelnotiaApplication) getActivity()
				.getApplicationContext();

		register = this;
		https = (TextView) view.findViewById(R.id.https);
		https.setText(Html.fromHtml("<u>《示例平台网络协议》</u>"));
		https.setMovementMethod(LinkMovementMethod.getInstance());

		layout1 = (LinearLayout) view.findViewById(R.id.longin_include);
		titles = (TextView) layout1.findViewById(R.id.titles);
		titles_img = (ImageView) layout1.findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);
		changetitles("请注册", true);

		user_phone = (EditText) view.findViewById(R.id.user_phone);
		user_yzm = (EditText) view.findViewById(R.id.user_yzm);
		password1 = (EditText) view.findViewById(R.id.password1);
		password2 = (EditText) view.findViewById(R.id.password2);

		getyzm = (Button) view.findViewById(R.id.getyzm);
		registBtn = (Button) view.findViewById(R.id.register_Btn);

		getyzm.setOnClickListener(this);
		registBtn.setOnClickListener(this);

		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.radioGroup1);

		// Recolours the selected option and records its group number. Only the first two children
		// are read, so the group is expected to hold exactly two buttons.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int childCount = group.getChildCount();
				RadioButton rButton1 = (RadioButton) group.getChildAt(0);
				RadioButton rButton2 = (RadioButton) group.getChildAt(1);
				if (rButton1.isChecked()) {
					rButton1.setTextColor(Color.parseColor("#0aaa96"));
					rButton2.setTextColor(Color.parseColor("#999999"));
					radioncheck = 1;
					Log.d("jin", radioncheck + ":1");
				} else {
					rButton2.setTextColor(Color.parseColor("#0aaa96"));
					rButton1.setTextColor(Color.parseColor("#999999"));
					radioncheck = 2;
					Log.d("jin", radioncheck + ":2");
				}
			}
		});
	}

	private void changetitles(String title, boolean flag) {
		titles.setText(title);
		if (flag) {
			titles_img.setVisibility(View.VISIBLE);
		} else {
			titles_img.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Cancels both the task and the Timer's thread, and tolerates either one already being null.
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

	/**
	 * Only builds the timer; the 600 branch schedules the task with no delay and a one-second
	 * period.
	 */
	private void initTimer() {
		time = lenght;
		t = new Timer();
		tt = new TimerTask() {
			@Override
			public void run() {
				Log.e("wmm", time / 1000 + "");
				han.sendEmptyMessage(1);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titles_img:
			backlogin();
			break;
		case R.id.getyzm:
			// Only an empty field is rejected here; the server's reply, as message 600, decides
			// whether the number is already registered.
			String phonenumber = user_phone.getText().toString().trim();
			if (!TextUtils.isEmpty(phonenumber)) {
				String yamurl = "http://www.tutor-site.example/e/extend/android/?t=reg&phone="
						+ phonenumber;
				Internet.internetyzm(yamurl, handler, 600);
			} else {
				Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.register_Btn:
			phonenum = user_phone.getText().toString().trim();
			String user_y = user_yzm.getText().toString().trim();
			String pass1 = password1.getText().toString().trim();
			pass2 = password2.getText().toString().trim();
			if (!TextUtils.isEmpty(phonenum)) {
				// Accepts 11 digits that start with 1 and have a second digit of 3, 4, 5, 7 or 8,
				// so 13912345678 passes while 12912345678 fails. Each failed check shows a toast
				// and breaks out of the switch without sending anything.
				String regs1 = "^[1][34875]\\d{9}$";
				if (!phonenum.matches(regs1)) {
					Toast.makeText(getActivity(), "您输入的手机号有误，请重新输入",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(user_y)) {
					Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_LONG)
							.show();
					break;
				}

				if (TextUtils.isEmpty(pass1)) {
					Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_LONG)
							.show();
					break;
				}
				// Requires six to eighteen word characters (letters, digits or underscore). Only
				// the first entry is checked here; the equality test below covers the second.
				String reg1 = "\\w{6,18}";
				if (!pass1.matches(reg1)) {
					Toast.makeText(getActivity(), "您输入的密码有误，请重新输入6-18位的密码",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(pass2)) {
					Toast.makeText(getActivity(), "请再次输入密码", Toast.LENGTH_LONG)
							.show();
					break;
				}
				if (!pass1.equals(pass2)) {
					Toast.makeText(getActivity(), "两次输入的密码不一样",
							Toast.LENGTH_LONG).show();
					break;
				}

				// Only the verification code goes through Util.encode; the reply arrives as
				// message 300.
				String registerurl = "http://www.tutor-site.example/e/extend/android/?t=reg&phone="
						+ phonenum
						+ "&yzm="
						+ Util.encode(user_y)
						+ "&password="
						+ pass2
						+ "&drivers=android&groupid="
						+ radioncheck;
				Internet.internet(registerurl, handler, 300);

			} else {
				Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Returns to the login fragment in the same container; it is reached through the title image,
	 * which changetitles makes visible.
	 */
	public void backlogin() {
		Login login=new Login();
		this.getFragmentManager().beginTransaction()
		  .replace(R.id.fragment, login,"register")
		  .commit();
	
	}

	public class SmsReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each element of the pdus extra is one raw SMS part. Only messages from the one
				// fixed sender address are used, and the last six characters of the body are taken
				// as the code, so a body shorter than six characters makes substring throw.
				Object[] smsObj = (Object[]) bundle.get("pdus");
				for (Object object : smsObj) {
					SmsMessage msg = SmsMessage
							.createFromPdu((byte[]) object);
					if (msg.getOriginatingAddress().equals("10690000000000")) {
						String body = msg.getMessageBody();
						Toast.makeText(context, body,
								Toast.LENGTH_LONG).show();
						// msg.getMessageBody()为收到的短信的内容
						handler.sendMessage(handler.obtainMessage(400,
								body.substring(body.length() - 6)));
					}

				}
			}

		}
	}

}
