/*
 * Changes the signed-in user's phone number in two server round trips: the code button checks the
 * new number and asks the server to text a verification code, and the confirm button sends that
 * code with the new number. Server replies come back to handler as what 200 (code request) or 600
 * (confirm), and the SMS receiver posts what 400 to fill in the code field. A successful 200 reply
 * starts a Timer whose task posts to han once a second to count down the button label. A
 * successful 600 reply shows a popup whose button logs the user out and finishes.
 */
package com.android.belnotia.me.safeset;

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

public class Update_phone extends Activity implements View.OnClickListener {
	private TextView titles;
	private EditText update__phnoe_yanzhengma, update_phone;
	private Button update_phone_getyzm, queding_phone;
	private PopupWindow pop;
	private View.OnClickListener mOnclickListener;
	private Timer t;
	private TimerTask tt;
	private long time;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private SmsReciver sms;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_phone);
		init();
		sms = new SmsReciver();
		// Listens for incoming SMS so the verification text can fill the code field without
		// typing.
		registerReceiver(sms, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	
	
	/**
	 * Main-thread handler keyed by msg.what: 400 carries an SMS code, 200 the code-request reply,
	 * 600 the confirm reply.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 400) {
				if (msg.obj.toString() != null) {
					update__phnoe_yanzhengma.setText(msg.obj.toString());
				}

			}
			else if(msg.what==200){
				if(msg.obj.toString()!=null){
					Log.d("jin",msg.obj.toString());
					// Only Boolean.TRUE counts as success, so a null or false result from
					// jsonSccues takes the toast branch.
					boolean success=Boolean.TRUE.equals(Myjson.jsonSccues(msg.obj.toString()));
					String message=Myjson.jsonMessage(msg.obj.toString());
					if(success){
						// initTimer must run before schedule because it builds a new Timer and
						// TimerTask and resets time to 60000, so the label first reads 60 followed
						// by textafter.
						initTimer();
						update_phone_getyzm.setText(time / 1000 + textafter);
						update_phone_getyzm.setEnabled(false);
						// No delay and a 1000 ms period, so each tick posts to han, which updates
						// the label and lowers time.
						t.schedule(tt, 0, 1000);
						AlertDialog dialo = new MyDialog(Update_phone.this);// 实例化
						dialo.show();
					}else{
						Toast.makeText(Update_phone.this, message, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(msg.what==600){
				if(msg.obj.toString()!=null){
					Log.d("jin",msg.obj.toString());
					boolean success=Boolean.TRUE.equals(Myjson.jsonSccues(msg.obj.toString()));
					if(success){
						View view = LinearLayout.inflate(Update_phone.this,
								R.layout.yanzhengmafasong_queren, null);
						pop.setContentView(view);
						Button liButton = (Button) view.findViewById(R.id.li_login);
						liButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Deleting u.belnotia under cachepath/user together with
								// setIslogin(false) logs the user out after the number changes.
								File userfile = new File(BelnotiaApplication.cachepath + "/user");
								File file = new File(userfile.getAbsoluteFile(), "u.belnotia");
								if (file.exists()) {
									file.delete();// 删除表示退出
								}
								pop.dismiss();
								BelnotiaApplication.mApplication.setIslogin(false);
								// Result code 2 is what the launching activity receives after this
								// logout.
								setResult(2);
								finish();

							}
						});
						
						pop.showAtLocation(update__phnoe_yanzhengma, Gravity.CENTER, 0, 0);

					}else{
						Toast.makeText(Update_phone.this, Myjson.jsonMessage(msg.obj.toString()), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	};
	/**
	 * Countdown length in milliseconds; han counts it down in steps of 1000.
	 */
	private long lenght = 60000;
	private String textbefore = "获取验证码";
	private String textafter = "s后再获取";
	private final String TIME = "time";
	private final String CTIME = "ctime";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sms);
	}
	private void init() {
		titles = (TextView) findViewById(R.id.titles);
		titles.setText("修改手机号");
		ImageView titles_img = (ImageView) findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);
		update__phnoe_yanzhengma = (EditText) findViewById(R.id.update__phnoe_yanzhengma);
		update_phone = (EditText) findViewById(R.id.update_phone);
		update_phone_getyzm = (Button) findViewById(R.id.update_phone_getyzm);
		update_phone_getyzm.setOnClickListener(this);
		queding_phone = (Button) findViewById(R.id.queding_phone);
		queding_phone.setOnClickListener(this);
		// The popup starts empty; its content view is set and it is shown centred only after a
		// successful confirm.
		pop = new PopupWindow(titles, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Both the task and the timer are cancelled and nulled, so the next initTimer starts from a
	 * clean state.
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
	 * 
	 * 初始化定时器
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
			finish();
			break;
		case R.id.update_phone_getyzm:
			String newuname=update_phone.getText().toString().trim();
			if(!TextUtils.isEmpty(newuname)){
				// Eleven digits, starting with 1 and then 3, 4, 8, 7 or 5: 13812345678 passes,
				// 12812345678 fails.
				String regs="^[1][34875]\\d{9}$";
				if(!newuname.matches(regs)){
					Toast.makeText(this, "您输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
					// Leaves the switch without sending a request.
					break;
				}
				// Only the token goes through Util.encode; the number is appended as typed, which
				// the regex has limited to eleven digits.
				String yamurl="http://www.school-app.example/e/extend/android/?t=changemobile&token="+Util.encode(BelnotiaApplication.mApplication.getTokenuser())+"&newphone="+newuname;
				Internet.internetyzm(yamurl, handler, 200);
			}else{
				Toast.makeText(this, "您还没有输入手机号，请输入", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.queding_phone:
			String yanzhengma=update__phnoe_yanzhengma.getText().toString().trim();
			// The code is checked before the number, so an empty code is reported first even when
			// the number is empty too.
			if(TextUtils.isEmpty(yanzhengma)){
				Toast.makeText(this, "您还没有输入验证码，请输入", Toast.LENGTH_SHORT).show();
				return;
			}
			String newunam=update_phone.getText().toString().trim();
			if(!TextUtils.isEmpty(newunam)){
				String regs="^[1][34875]\\d{9}$";
				if(!newunam.matches(regs)){
					Toast.makeText(this, "您输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
					break;
				}
				String phoneurl="http://www.school-app.example/e/extend/android/?t=changemobile&yzm="+Util.encode(yanzhengma)+"&newphone="+newunam+"&token="+Util.encode(BelnotiaApplication.mApplication.getTokenuser());
				// The reply arrives in handler as what 600, where success opens the logout popup.
				Internet.internetyzm(phoneurl, handler, 600);
			}else{
				Toast.makeText(this, "您还没有输入手机号，请输入", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}
	public class SmsReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The pdus extra holds one byte array per message part, and each part is parsed
				// and checked on its own.
				Object[] smsObj = (Object[]) bundle.get("pdus");
				for (Object object : smsObj) {
					SmsMessage msg = SmsMessage.createFromPdu((byte[]) object);
					// Only messages from this fixed sender are used; the last six characters of
					// the body are taken as the code.
					if (msg.getOriginatingAddress().equals("10690000000001")) {
						String body = msg.getMessageBody();

						// 取短信末尾的6位验证码
						handler.sendMessage(handler.obtainMessage(400, body.substring(body.length() - 6)));
					}

				}

			}

		}

	}

	/**
	 * Each tick shows the current seconds and then subtracts 1000. From 60000 the labels run 60
	 * down to 0; the tick that shows 0 leaves time at -1000, which re-enables the button, restores
	 * textbefore and stops the timer, for 61 ticks in all.
	 */
	final Handler han = new Handler() {

		public void handleMessage(Message msg) {

			update_phone_getyzm.setText(time / 1000 + textafter);
			time -= 1000;
			if (time < 0) {
				update_phone_getyzm.setEnabled(true);
				update_phone_getyzm.setText(textbefore);
				clearTimer();
			}

		};
	};
}
