/*
 * Lets a logged-in user reset their password with an SMS code sent to their stored phone number,
 * shown with four digits masked. Requesting a code sends a network request whose reply comes back
 * as message 600; on success a 60-second Timer posts a tick to han every second to count down on
 * the disabled button. A registered SMS receiver watches for messages from one sender and puts the
 * last six characters of the text into the code field. Confirming checks the code and password,
 * sends them, and on the success reply shows a popup whose button deletes the cached user file,
 * clears the login flag and finishes with result 2.
 */
package com.android.belnotia.me.safeset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.json.Myjson;
import com.garrozo.belnotia.util.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class Update_password extends Activity implements View.OnClickListener {
	private TextView titles;
	private ImageView titles_img;
	private Button update_getyzm;
	private EditText update_yanzhengma;
	private EditText update_password;
	private TimerTask tt;
	private Timer t;
	private SmsReciver sms;
	/**
	 * Countdown length in milliseconds; initTimer copies it into time.
	 */
	private long lenght = 60 * 1000;
	private long time;
	private String textafter = "s后再获取", textbefore = "获取验证码";
	private final String TIME = "time";
	private final String CTIME = "ctime";
	private View.OnClickListener mOnclickListener;
	private PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		init();

		sms = new SmsReciver();
		// Registered here and unregistered in onDestroy, so the receiver only runs while this
		// screen exists.
		registerReceiver(sms, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sms);
	}

	private void init() {
		titles = (TextView) findViewById(R.id.titles);
		titles.setText("修改密码");
		titles_img = (ImageView) findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);

		update_getyzm = (Button) findViewById(R.id.update_getyzm);
		update_getyzm.setOnClickListener(this);

		update_yanzhengma = (EditText) findViewById(R.id.update_yanzhengma);

		Button queding = (Button) findViewById(R.id.queding);
		queding.setOnClickListener(this);

		update_password = (EditText) findViewById(R.id.update_password);
		// Created with the title view as placeholder content, which the success branch replaces
		// before the popup is shown.
		pop = new PopupWindow(titles, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView show_phone = (TextView) findViewById(R.id.show_phone);
		String phone = BelnotiaApplication.mApplication.getData_user().get(0).get("phone").toString();
		// Masks characters 4 to 7, for example "13812345678" becomes "1381****678"; String.replace
		// swaps every occurrence of those four characters.
		String newphone = phone.substring(4, 8);
		show_phone.setText(phone.replace(newphone, "****"));
	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped here and
	 * initTimer builds new ones.
	 */
	private void clearTimer() {
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null)
			t.cancel();
		t = null;
	}
	
	/**
	 * Only resets time and builds the objects; the caller must schedule tt on t.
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

	/**
	 * Each tick shows the remaining seconds and then subtracts one second: starting at 60000 it
	 * shows 60, 59 and so on down to 0, time then becomes -1000, and the button is enabled again
	 * and the timer cleared.
	 */
	Handler han = new Handler() {
		public void handleMessage(Message msg) {
			// 控制计时器的显示
			update_getyzm.setText(time / 1000 + textafter);
			time -= 1000;
			// 判断倒计时是否结束
			if (time < 0) {
				update_getyzm.setEnabled(true);
				update_getyzm.setText(textbefore);
				clearTimer();
			}
		};
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 400 carries the code taken from the SMS by SmsReciver.
			if (msg.what == 400) {// 自动填写验证码
				if (msg.obj.toString() != null) {
					update_yanzhengma.setText(msg.obj.toString());
				}
			} else if (msg.what == 200) // 修改成功
			{
				if (msg.obj.toString() != null) {
					Log.d("jin", msg.obj.toString());
					// Success is detected only by comparing the reply's message text with the
					// exact success string.
					if ("密码修改成功".equals(Myjson.jsonMessage(msg.obj.toString()))) {
						View view = LinearLayout.inflate(Update_password.this, R.layout.yanzhengmafasong_queren, null);
						pop.setContentView(view);
						Button li_login = (Button) view.findViewById(R.id.li_login);
						li_login.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// 删除用户信息
								File fil = new File(BelnotiaApplication.cachepath + "/" + "user");
								File file = new File(fil.getAbsoluteFile(), "u.belnotia");
								if (file.exists()) {
									file.delete();
								}

								pop.dismiss();
								BelnotiaApplication.mApplication.setIslogin(false);
								setResult(2);
								finish();
							}
						});

						pop.showAtLocation(update_yanzhengma, Gravity.CENTER, 0, 0);
					}
				}
			} else if (msg.what == 600) {// 请求获取验证码返回结果
				if (msg.obj.toString() != null) {
					Log.d("jin", msg.obj.toString());
					// Comparing with Boolean.TRUE makes a null or false result count as failure,
					// so the countdown starts only when the server accepted the request.
					boolean b = Boolean.TRUE.equals(Myjson.jsonSccues(msg.obj.toString()));
					// 判断 服务器是否接受验证码的请求，接受，开启定时器，验证码获取按钮变成灰色
					if (b) {
						initTimer();
						update_getyzm.setText(time / 1000 + textafter);
						update_getyzm.setEnabled(false);
						// The first tick runs at once and then repeats every 1000 ms, driving han.
						t.schedule(tt, 0, 1000);
						AlertDialog dialo = new MyDialog(Update_password.this);
						dialo.show();
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		String httppath;
		switch (v.getId()) {
		case R.id.titles_img:
			finish();
			break;
		case R.id.update_getyzm:
			String yamurl = "http://www.app-server.example/e/extend/android/?t=getpass&phone="
					+ BelnotiaApplication.mApplication.getData_user().get(0).get("phone");
			Internet.internetyzm(yamurl, handler, 600);
			break;

		case R.id.queding:
			String yanzhengma = update_yanzhengma.getText().toString().trim();
			if (TextUtils.isEmpty(yanzhengma)) {
				Toast.makeText(Update_password.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}

			String pword = update_password.getText().toString().trim();
			if (TextUtils.isEmpty(pword)) {
				Toast.makeText(Update_password.this, "您还没有输入密码，请输入", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// Accepts 6 to 18 word characters (letters, digits and underscore) with nothing
				// else, so "abc12" and "abc 123" are both rejected.
				String regs = "\\w{6,18}";
				if (!pword.matches(regs)) {
					Toast.makeText(Update_password.this, "您输入的密码有误，请重新输入6-18位的密码", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			httppath = "http://www.app-server.example/e/extend/android?" + "phone="
					+ BelnotiaApplication.mApplication.getData_user().get(0).get("phone") + "&"
					+ "newpassword=" + pword + "&" + "t=getpass&" + "yzm=" + Util.encode(yanzhengma);
			Internet.internet(httppath, handler, 200);
			break;
		}
	}

	public class SmsReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] smsObj = (Object[]) bundle.get("pdus");
				// Each PDU is parsed separately, and a message from another sender is ignored.
				for (Object object : smsObj) {
					SmsMessage msg = SmsMessage.createFromPdu((byte[]) object);
					if (msg.getOriginatingAddress().equals("10690000000001")) {
						String body = msg.getMessageBody();

						// Takes the last six characters of the body as the code; this needs a body
						// of at least six characters.
						handler.sendMessage(handler.obtainMessage(400, body.substring(body.length() - 6)));
					}
				}

			}

		}

	}
}
