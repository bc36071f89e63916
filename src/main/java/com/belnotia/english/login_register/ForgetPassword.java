/*
 * Runs a password-reset screen: the user enters a phone number, asks for a verification code, then
 * submits the code with a new password typed twice. A press of the code button sends a request
 * whose reply reaches handler as message 600. On success a one-second Timer starts, and its ticks
 * pass through han to count down on the button. An SMS receiver registered at creation fills the
 * code field through message 400. The submit button checks the fields in order and sends the reset
 * request, whose reply returns as message 300 and closes the screen on success.
 */
package com.belnotia.english.login_register;

import android.app.Activity;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.R;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.belnotia.english.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassword extends Activity implements View.OnClickListener{
	private EditText fupdate_phone;
	private EditText update_input_yzm;
	private EditText update_password1;
	private EditText update_password2;
	private Button update_getyzm;
	private Button update_queding_Btn;//确定
	private SmsReciver sms;
	private Timer timer;
	private TimerTask task;
	private Timer t;
	private TimerTask tt;
	/**
	 * Countdown length in milliseconds. time is reset to this on every successful code request and
	 * then lowered by 1000 per tick.
	 */
	private long lenght = 60*1000;
	private long time;
	private String textafter = "s后再获取";
	private String textbefore = "获取验证码";
	private final String TIME = "time";
	private final String CTIME = "ctime";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword);
		sms = new SmsReciver();
		// Registered here so that a code text arriving while this screen is open is routed to
		// handler as message 400.
		registerReceiver(sms, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		fupdate_phone = (EditText) findViewById(R.id.fupdate_phone);
		update_input_yzm = (EditText) findViewById(R.id.update_input_yzm);
		update_password1 = (EditText) findViewById(R.id.update_password1);
		update_password2 = (EditText) findViewById(R.id.update_password2);
		update_getyzm = (Button) findViewById(R.id.update_getyzm);// 获取验证码
		update_getyzm.setOnClickListener(this);
		update_queding_Btn = (Button) findViewById(R.id.update_queding_Btn);//确定
		update_queding_Btn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titles);
		title.setText("忘记密码");
		ImageView titles_img = (ImageView) findViewById(R.id.title_bar_left_menu);
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
		titles_img.setOnClickListener(this);
		titles_img.setImageDrawable(getResources().getDrawable(R.drawable.fanhui_2x));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.update_getyzm:
			MainActivity.mActivity. daojishi(update_getyzm);
			// Here the number is only checked for emptiness; the pattern check runs only on
			// submit.
			String phonenumber = fupdate_phone.getText().toString().trim();
	        if (!TextUtils.isEmpty(phonenumber)) {
	            String yamurl = "http://service.example/e/extend/android/?t=GetPass&phone=" + phonenumber;
	            // 600 is the what-code that handler checks for the code-request reply.
	            Internet.internetyzm(yamurl, handler, 600);
	        } else {
	            Util.Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
	        }
			break;
		case R.id.update_queding_Btn:
			MainActivity.mActivity. daojishi(update_queding_Btn);
			String phonenum = fupdate_phone.getText().toString().trim();
			String user_y = update_input_yzm.getText().toString().trim();
			String pass1 = update_password1.getText().toString().trim();
			String pass2 = update_password2.getText().toString().trim();
	        // The checks run in a fixed order and stop at the first failing field, showing one
	        // message for it. The request is sent only when all of them pass.
	        if (!TextUtils.isEmpty(phonenum)) {
	            //正则表达式，判断手机输入是否合法
	            String regs = "^[1][34875]\\d{9}$";
	            if (phonenum.matches(regs)) {
	                if (!TextUtils.isEmpty(user_y)) {
	                    if (!TextUtils.isEmpty(pass1)) {
	                        // matches() needs the whole string to fit, so the password must be 6
	                        // to 18 letters, digits or underscores. A 5-character or a
	                        // 19-character entry is refused.
	                        String regs1 = "\\w{6,18}";
	                        if (pass1.matches(regs1)) {
	                            if (!TextUtils.isEmpty(pass2)) {
	                                if (pass1.equals(pass2)) {
	                                    // Of the three values, only the code goes through
	                                    // Util.encode. The reply comes back to handler as message
	                                    // 300.
	                                    String registerurl = "http://service.example/e/extend/android/?t=GetPass&phone=" + phonenum + "&yzm=" + Util.encode(user_y) + "&password=" + pass2;
	                                    Internet.internet(registerurl, handler, 300);
	                                } else {
	                                    Util.Toast.makeText(this, "两次输入的密码不一样", Toast.LENGTH_LONG).show();
	                                }

	                            } else {
	                                Util.Toast.makeText(this, "请再次输入密码", Toast.LENGTH_LONG).show();

	                            }

	                        } else {
	                        	Util.Toast.makeText(this, "您输入的密码有误，请重新输入6-18位的密码", Toast.LENGTH_SHORT).show();
	                        }
	                    } else {
	                        Util.Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
	                    }

	                } else {
	                    Util.Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
	                }

	            } else {
	            	MainActivity.mActivity.showtishi("您输入的手机号有误，请重新输入");
	            }
	        } else {
	            Util.Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
	        }
			break;

		default:
			break;
		}
	}
	
     /**
      * Cancels and drops both the task and the timer, because a cancelled Timer cannot be
      * scheduled again. initTimer builds fresh ones for the next request.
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
 		// Restarting from the full 60000 ms means each successful request begins the countdown at
 		// 60 again.
 		time = lenght;
 		t = new Timer();
 		tt =  new TimerTask() {  
	      	    @Override  
	      	    public void run() {  
	      	    	Log.e("wmm", time/1000+"");  
	      	    	// The TimerTask runs on the Timer's own thread, so it only posts message 1 and
	      	    	// leaves the button change to han.
	      	    	han.sendEmptyMessage(1);
	      	    }  
	      };  
 	}
 	Handler han = new Handler(){  
      	  
  	    public void handleMessage(Message msg) {  
  	       
  	    	// The value is shown before it drops. The first tick shows 60 and leaves 59000, the
  	    	// sixtieth shows 1 and leaves 0, and the sixty-first shows 0, leaves -1000 and so
  	    	// resets the button.
  	    	update_getyzm.setText((time/1000)+textafter);
  	    	time -= 1000;  
  	    	if(time < 0) {  
  	    		update_getyzm.setEnabled(true);  
  	    		update_getyzm.setText(textbefore);  
  	    		// Stopping here keeps later ticks from pushing the count further below zero.
  	    		clearTimer();  
  	    	}  
  	    }  
  	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 600) {
                    String json = msg.obj.toString();
                    if (json != null) {
                        try {
                            Boolean sccuess = Myjson.jsonSccuess(json);
                            if (!sccuess) {
                                Util.Toast.makeText(ForgetPassword.this, Myjson.jsonMessage(json), Toast.LENGTH_LONG).show();
                            } else {
						    	// initTimer must run before the schedule call, since it creates t
						    	// and tt. The label and the disabled state are set at once, so the
						    	// button cannot be pressed again while the countdown runs.
						    	initTimer();
						    	update_getyzm.setText(time/1000+textafter);  
						    	update_getyzm.setEnabled(false); 
						    	// With zero delay and a 1000 ms period, the first tick comes right
						    	// away and then repeats every second until clearTimer.
						    	t.schedule(tt, 0, 1000);
                                Util.Toast.makeText(ForgetPassword.this, "短信发送中", Toast.LENGTH_LONG).show();
                              }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
		if (msg.what == 400) {
             if (msg.obj.toString() != null) {
            	 // Message 400 carries the six characters that SmsReciver cut from the text; they
            	 // replace whatever is in the code field.
            	 update_input_yzm.setText(msg.obj.toString());
             }
        }
		if (msg.what == 300) {
            String json = msg.obj.toString();
            Log.d("jin", "json:"+json);
            String message = Myjson.jsonMessage(json);
            boolean b = Myjson.jsonSccuess(json);
            Log.d("jin", "denglu:"+message);
            // On success the screen closes. Otherwise the message from Myjson.jsonMessage is shown
            // and the fields keep their values.
            if (b) {
            	Util.Toast.makeText(ForgetPassword.this, "密码修改成功,请重新登陆", Toast.LENGTH_LONG).show();
				finish();
              } else {
		           Util.Toast.makeText(ForgetPassword.this, message, Toast.LENGTH_LONG).show();
              }
		 }
			
			
		}

	};
	public class SmsReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each pdus entry is one raw PDU byte array. A long text may arrive as several
				// entries, and each is checked separately.
				Object[] smsObj = (Object[]) bundle.get("pdus");
				for (Object object : smsObj) {
					SmsMessage sms = SmsMessage
							.createFromPdu((byte[]) object);
					// Only texts from this fixed sender are used; all others are ignored.
					if (sms.getOriginatingAddress().equals("10690000000000")) {// 此处是手机号码
						String msg = sms.getMessageBody();
						Util.Toast.makeText(context,
								msg, Toast.LENGTH_LONG).show();
						// The code is taken as the last six characters of the body, so this relies
						// on the text ending with the code.
						handler.sendMessage(handler.obtainMessage(
								400, msg.substring(msg.length() - 6)));

					}
				}
			}
		}
	}
}
