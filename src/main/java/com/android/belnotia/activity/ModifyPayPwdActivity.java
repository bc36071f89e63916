package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;

/**
 * 修改支付密码, opened from 安全设置. Only the title-bar back button is wired; it finishes this screen.
 */
public class ModifyPayPwdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_security_fix_pay_pwd);
		setTitleStr("修改支付密码");
		initView();
	}

	private void initView() {
		findViewById(R.id.leftBtn_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
