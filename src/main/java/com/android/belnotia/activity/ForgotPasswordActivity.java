/*
 * Handles a password reset by phone: one button asks for a verification code, and another sends
 * the phone number, the code and the new password. Both replies arrive through mHandler, which
 * closes the progress bar and shows any non-empty server message as a toast. After a code-request
 * reply, the same handler runs a once-per-second countdown with message 100 that keeps the code
 * button disabled. messageIndex is the countdown state shared between ticks.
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
import com.android.belnotia.volley.ForgotPasswordRequestArgs;
import com.android.belnotia.volley.RequestArgs;
import com.android.volley.Request.Method;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced on each reset attempt; the handler reads its isSuccess and message when the reply
	 * arrives.
	 */
	ForgotPasswordRequestArgs forgotPasswordRequestArgs;
	DEditText uesrName;
	DEditText message;
	DEditText newPassWord;
	DButton submitAuthenticationBtn = null;
	/**
	 * Countdown ticks done so far; 0 means no countdown is running.
	 */
	int messageIndex = 0;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				// Reply to the code request; requestArgs is inherited, and the countdown below
				// starts whether or not the reply reports success.
				case RequestArgs.GET_DATA_SUCCESS:
					closeProgressBar();
					if (!requestArgs.isSuccess) {
						if (!requestArgs.message.equals("")) {
							Toast.makeText(getApplicationContext(), requestArgs.message, Toast.LENGTH_SHORT).show();
						}
					}
					// The countdown starts only while none is running: messageIndex is 0 only
					// before the first tick or after the last one, and a first tick may still be
					// waiting when a second reply comes.
					if (messageIndex == 0 && !mHandler.hasMessages(100)) {
						mHandler.sendEmptyMessageDelayed(100, 1000L);

					}

					break;
				case ForgotPasswordRequestArgs.getForgotPasswordsucess:
					closeProgressBar();
					// On failure, a non-empty server message is shown and handling stops there.
					if (!forgotPasswordRequestArgs.isSuccess) {
						if (!forgotPasswordRequestArgs.message.equals("")) {
							Toast.makeText(getApplicationContext(), forgotPasswordRequestArgs.message, Toast.LENGTH_SHORT).show();
						}
						return;
					}
					if (forgotPasswordRequestArgs.isSuccess == true && !forgotPasswordRequestArgs.message.equals("")) {
						Toast.makeText(getApplicationContext(), forgotPasswordRequestArgs.message, Toast.LENGTH_SHORT).show();
					}

					break;
				case 100:
					// 60-second countdown before a new verification code can be requested
					messageIndex++;
					if (messageIndex <= 60) {
						submitAuthenticationBtn.setText((60 - messageIndex) + "秒后重新获取");
						submitAuthenticationBtn.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.shape_searchteacher_button_bg_down_red));
						submitAuthenticationBtn.setClickable(false);
						// Each tick queues the next, so the chain runs until the else branch stops
						// rescheduling.
						mHandler.sendEmptyMessageDelayed(100, 1000L);

					} else {
						submitAuthenticationBtn.setText("重新获取验证码");
						submitAuthenticationBtn.setClickable(true);

						submitAuthenticationBtn.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.selector_searchteacher_button_bg_red));
						messageIndex = 0;
					}
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgotpassword);
		mQueue = getRequestQueue();
		setTitleStr("忘记密码");
		getControl();
	}

	public void getControl() {
		uesrName = (DEditText) findViewById(R.id.uesrName);
		message = (DEditText) findViewById(R.id.message);
		newPassWord = (DEditText) findViewById(R.id.newPassWord);

		submitAuthenticationBtn = (DButton) findViewById(R.id.submitAuthenticationBtn);
		submitAuthenticationBtn.setOnClickListener(this);

		DButton recommendedBtn = (DButton) findViewById(R.id.recommendedBtn);
		recommendedBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submitAuthenticationBtn:
				// getMessage receives the trimmed phone number, the "getpass" action and mHandler;
				// the countdown starts only from mHandler's GET_DATA_SUCCESS case, not here.
				getMessage(uesrName.getText().toString().trim(), "getpass", mHandler);
				break;

			case R.id.recommendedBtn:
				reSetPassWord();
				break;
			default:
				break;
		}

	}

	public void reSetPassWord() {
		String phoneNumber = uesrName.getText().toString().trim();
		String yzm = message.getText().toString().trim();
		String newpassword = newPassWord.getText().toString().trim();
		// The checks run in order and stop at the first failure: the phone number must be exactly
		// 11 characters, the code exactly 6 and the new password at least 6. For example, a
		// 10-digit number shows the first toast and sends nothing.
		if (phoneNumber.equals("") || phoneNumber.length() != 11) {
			Toast.makeText(getApplicationContext(), "手机号码位数有误", Toast.LENGTH_SHORT).show();
			return;
		}
		if (yzm.equals("") || yzm.length() != 6) {
			Toast.makeText(getApplicationContext(), "验证码位数有误", Toast.LENGTH_SHORT).show();
			return;
		}
		if (newpassword.equals("") || newpassword.length() < 6) {
			Toast.makeText(getApplicationContext(), "新密码码位数有误", Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress bar opens only after validation passes; mHandler closes it when the reply
		// arrives.
		startProgressBar();
		forgotPasswordRequestArgs = new ForgotPasswordRequestArgs("getpass", phoneNumber, yzm, newpassword);
		ArgsJsonObjectRequest request;
		try {
			// Built from forgotPasswordRequestArgs and mHandler; errors thrown while building or
			// queueing are caught and only printed.
			request = new ArgsJsonObjectRequest(Method.GET, forgotPasswordRequestArgs, mHandler);
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
