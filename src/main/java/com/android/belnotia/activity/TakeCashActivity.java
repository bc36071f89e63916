/*
 * Shows the activity_mine_cash_advance_one layout with its own title and routes clicks on three of
 * its views to one listener, which only acts on the title-bar back button by closing the screen.
 */
package com.android.belnotia.activity;

import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;

public class TakeCashActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_cash_advance_one);
		
		initView();
		processLogic();
	}

	private void initView(){
		findViewById(R.id.leftBtn_title).setOnClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.choose_bank_card).setOnClickListener(this);
	}
	
	private void processLogic(){
		setTitleStr("取现");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn_title:
			finish();
			break;

		default:
			break;
		}
	}
}
