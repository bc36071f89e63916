/*
 * Shows the add-bank-card screen with its title; the title bar's left button only closes it.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;

public class AddBankCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_card_add);
		// Called after setContentView, because setTitleStr finds the title view in the inflated
		// layout.
		setTitleStr("添加银行卡");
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
