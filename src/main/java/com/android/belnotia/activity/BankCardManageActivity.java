/*
 * Bank-card management screen. It inflates activity_mine_cash_select_bank, sets the title, then
 * binds only the back button; no other view on the layout gets a listener here.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;

/**
 * 银行卡管理, opened from the wallet's right title button. Only the title-bar back button is
 * wired; it finishes this screen.
 */
public class BankCardManageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_cash_select_bank);
		setTitleStr("银行卡管理");
		// This comes after setContentView so that the title-bar view exists when the listener is
		// attached.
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
