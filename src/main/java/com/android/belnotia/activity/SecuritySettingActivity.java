/*
 * Security settings screen where the back button closes it and the login-password and pay-password
 * rows open ForgotPasswordActivity and ModifyPayPwdActivity, each through setIntent.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;

public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_security);
		setTitleStr("安全设置");
		
		initView();
	}
	
	private void initView() {
		findViewById(R.id.leftBtn_title).setOnClickListener(this);
		findViewById(R.id.modify_login_pwd).setOnClickListener(this);
		findViewById(R.id.modify_pay_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn_title:
			finish();
			break;
		case R.id.modify_login_pwd:
			setIntent(ForgotPasswordActivity.class);
			break;
		case R.id.modify_pay_pwd:
			setIntent(ModifyPayPwdActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes a Class, so it is a separate overload from Activity.setIntent(Intent); it starts a new
	 * activity and leaves this activity's own Intent unchanged.
	 */
	private void setIntent(Class<?> class1) {
		Intent intent = new Intent(SecuritySettingActivity.this,class1);
		startActivity(intent);
	}
}
