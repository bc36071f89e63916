/*
 * Second bank-card step. onCreate inflates the layout, sets the title through setTitleStr and then
 * binds the back button.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;

/**
 * Second step of adding a bank card, opened by BankCardAddFirstActivity's next step, under the
 * same title. Only the title-bar back button is wired; it returns to the first step.
 */
public class BankCardAddSecondActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_card_add_three);
		setTitleStr("提现");
		// initView must run after setContentView, because findViewById finds leftBtn_title only
		// once the layout is inflated.
		initView();
	}

	private void initView() {
		findViewById(R.id.leftBtn_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() drops this screen, so the user lands on the first step that opened it.
				finish();
			}
		});
	}
}
