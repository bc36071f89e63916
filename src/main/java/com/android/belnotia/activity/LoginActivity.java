/*
 * Checks the entered account name and password locally, then sends them in a GET request and
 * handles the answer on a Handler. login validates the trimmed inputs, shows a progress bar and
 * queues an ArgsJsonObjectRequest built from a new LoginRequestArgs. mHandler later closes the bar
 * and reads the result fields of that same requestArgs object. A successful login sets the global
 * BelnotiaApplication.isLogin flag and finishes with result code 1000 and isLogin set to true; the
 * other buttons open the register or forgot-password screens.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DEditText;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.LoginRequestArgs;
import com.android.belnotia.volley.RequestArgs;
import com.android.volley.Request;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept as a field because mHandler reads isSuccess and message from it after the request
	 * answers; each login attempt replaces it.
	 */
	LoginRequestArgs requestArgs;
	DEditText uesrName, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mQueue = getRequestQueue();
		setTitleStr("隔壁老师账户登陆");
		getControl();
	}

	public void getControl() {
		uesrName = (DEditText) findViewById(R.id.uesrName);
		password = (DEditText) findViewById(R.id.password);
		DTextView forgotPassword = (DTextView) findViewById(R.id.forgotPassword);
		forgotPassword.setOnClickListener(this);
		DButton login = (DButton) findViewById(R.id.loginBtn);
		login.setOnClickListener(this);
		DButton registBtn = (DButton) findViewById(R.id.registBtn);
		registBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.registBtn:// 注册
			Intent in = new Intent(this, RegisterActivity.class);
			startActivity(in);
			break;
		case R.id.loginBtn: // 登陆
			login();
			break;
		case R.id.forgotPassword:// 忘记密码
			Intent in2 = new Intent(this, ForgotPasswordActivity.class);
			startActivity(in2);
			break;
		default:
			break;
		}
	}

	private void login() {
		// Both inputs are trimmed first, so the length checks count only the inner text; the
		// checks run in order and only the first failure is shown.
		String userNameStr = uesrName.getText().toString().trim();
		String passwordStr = password.getText().toString().trim();
		if (userNameStr.equals("")) {
			Toast.makeText(this.getApplicationContext(), "请输入用户名",
					Toast.LENGTH_SHORT).show();
		} else if (userNameStr.length() != 11) {
			Toast.makeText(this.getApplicationContext(), "用户名输入有误",
					Toast.LENGTH_SHORT).show();
		} else if (passwordStr.equals("")) {
			Toast.makeText(this.getApplicationContext(), "请输入密码",
					Toast.LENGTH_SHORT).show();
		} else if (passwordStr.length() < 6) {
			Toast.makeText(this.getApplicationContext(), "密码最少6位",
					Toast.LENGTH_SHORT).show();
		} else {
			startProgressBar();
			requestArgs = new LoginRequestArgs(userNameStr, passwordStr);
			try {
				// Any exception while building or queueing the request is only printed.
				ArgsJsonObjectRequest request = new ArgsJsonObjectRequest(
						Request.Method.GET, requestArgs, mHandler);
				mQueue.add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The progress bar is closed for every message, so a message other than
			// GET_DATA_SUCCESS ends the wait and does nothing else.
			closeProgressBar();
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestArgs.GET_DATA_SUCCESS:
				Log.d("----GETMESSAGESUCCESS----", "------");
				closeProgressBar();
				// A failed login is refused whatever token an earlier login left. An empty
				// message shows no toast.
				if (!requestArgs.isSuccess) {
					if (!requestArgs.message.equals("")) {
						Toast.makeText(getApplicationContext(),
								requestArgs.message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent in = new Intent();
					in.putExtra("isLogin", true);
					BelnotiaApplication.isLogin = true;
					setResult(1000, in);
					finish();
				}
				break;
			}
		}
	};
}
