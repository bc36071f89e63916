/*
 * Completes registration by text-message code for the phone number passed in the "phone" extra. On
 * creation it starts a countdown through mHandler that keeps the resend button disabled. The
 * resend button asks for a new code and the submit button calls regist. regist checks the code and
 * password, then queues a GET request built from RegistRequestArgs. Its REGIST_SUCESS reply,
 * handled on the same mHandler, reads the outcome back from requestArgs and closes the screen on
 * success.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DEditText;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.RegistRequestArgs;
import com.android.belnotia.volley.RequestArgs;
import com.android.volley.Request;

/**
 * 短信验证界面
 * 
 */
public class MessageAuthenticationActivity extends BaseActivity implements View.OnClickListener{

	private DEditText authCode,password;//验证码
	/**
	 * The same object is passed to the request and read by the handler's REGIST_SUCESS case, so it
	 * must be assigned before the request is queued.
	 */
	RegistRequestArgs requestArgs = null;
	DButton submitAuthenticationBtn = null;
	
	public static final int REGIST_SUCESS = 1003;
	/**
	 * Counts countdown ticks; 0 means no countdown is running, which the GET_DATA_SUCCESS case
	 * uses to avoid starting a second chain of ticks.
	 */
	int messageIndex = 0;
	
	private String phone = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageauthentication);
		mQueue = getRequestQueue();
		setTitleStr("注册");
		getControl();
		phone = getIntent().getStringExtra("phone");
		// Starts the first countdown at once, since a code was presumably already requested before
		// this screen opened.
		mHandler.sendEmptyMessageDelayed(100, 1000);
	}

	public void getControl(){
		submitAuthenticationBtn = (DButton)findViewById(R.id.submitAuthenticationBtn);
		submitAuthenticationBtn.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_red));
		submitAuthenticationBtn.setClickable(false);
		submitAuthenticationBtn.setOnClickListener(this);
		authCode = (DEditText)findViewById(R.id.authCode);
		password = (DEditText)findViewById(R.id.password);
		DButton recommendedBtn = (DButton)findViewById(R.id.recommendedBtn);
		recommendedBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submitAuthenticationBtn://重新获取验证码
			getMessage(phone,"reg",mHandler);
			
			break;
		case R.id.recommendedBtn://提交
			regist();
			break;
		default:
			break;
		}
	}


	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case RequestArgs.GET_DATA_SUCCESS://获取短信验证码
				closeProgressBar();
				// Restarts the countdown only when none is running. A second delayed chain would
				// make the counter advance twice per second.
				if(messageIndex == 0){
					mHandler.sendEmptyMessageDelayed(100, 1000);
				}
				break;
			case 100:
				messageIndex++;
				// Example: tick 1 shows "59秒后重新获取" and tick 60 shows 0. Tick 61 re-enables the
				// button and resets the counter to 0, so the button stays disabled for about 61
				// seconds.
				if(messageIndex <= 60){//倒计时
					submitAuthenticationBtn.setText((60 - messageIndex) + "秒后重新获取");
					submitAuthenticationBtn.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_red));
					submitAuthenticationBtn.setClickable(false);
					mHandler.sendEmptyMessageDelayed(100, 1000);
				}else{
					submitAuthenticationBtn.setText("重新获取验证码");
					submitAuthenticationBtn.setClickable(true);
					submitAuthenticationBtn.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.selector_searchteacher_button_bg_red));
					messageIndex = 0;
				}
				break;
			case REGIST_SUCESS:
				closeProgressBar();
				if(requestArgs.isSuccess){
					Toast.makeText(getApplicationContext(), requestArgs.message, Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// On failure a toast appears only for a non-empty message; an empty message
					// closes the progress bar silently and keeps the screen open.
					if(!requestArgs.message.equals("")){
						Toast.makeText(getApplicationContext(), requestArgs.message, Toast.LENGTH_SHORT).show();
					
					}
				}
				break;
			}
		}

	};
	
	/**
	 * Checks run in order and stop at the first failure: an empty code, then an empty password,
	 * then a trimmed password shorter than 6 characters (for example "abc12" is rejected). The
	 * progress bar starts only after all checks pass.
	 */
	private void regist(){
		String authCodeStr = authCode.getText().toString().trim();
		String passwordStr = password.getText().toString().trim();
		if(authCodeStr.equals("")){
			Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(passwordStr.equals("")){
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}else if(passwordStr.length() < 6){
			Toast.makeText(getApplicationContext(), "密码最少6位", Toast.LENGTH_SHORT).show();
			return;
		}
		startProgressBar();
		requestArgs = new RegistRequestArgs(phone,authCodeStr,passwordStr,REGIST_SUCESS);
		try {
			ArgsJsonObjectRequest request = new ArgsJsonObjectRequest(Request.Method.GET, requestArgs, mHandler);
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
