/*
 * First step of the bank-card flow. One click handler serves both buttons: the next button opens
 * BankCardAddSecondActivity and the left title button closes this screen.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;

public class BankCardAddFirstActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_card_add_first);
		initView();
	}

	private void initView() {
		findViewById(R.id.leftBtn_title).setOnClickListener(this);
		findViewById(R.id.next_step).setOnClickListener(this);
		setTitleStr("提现");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids other than the two registered buttons fall through the switch and do nothing.
		switch (v.getId()) {
			case R.id.next_step:
				intent = new Intent(this, BankCardAddSecondActivity.class);
				startActivity(intent);
				break;
			case R.id.leftBtn_title:
				this.finish();
				break;
		}
	}
}
