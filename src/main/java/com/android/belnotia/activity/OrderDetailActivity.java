/*
 * Shows an order's detail layout, binds its text views and handles clicks on the phone field, the
 * comments button and the complaint button. The complaint button opens and closes a cancel-order
 * popup that is created once and then reused.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.activity.view.Pop_CancelOrder;

public class OrderDetailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	DTextView orderNumber;
	DTextView order_userName;
	DTextView order_phone;
	DTextView order_detail;
	DTextView order_comments;
	DTextView order_totalPrice;
	DTextView order_totalTime;
	DTextView order_commentsBtn;
	DTextView order_complaintBtn;
	DTextView order_buyBtn;
	DTextView order_overTime;
	DTextView order_AvailableMoney;
	DTextView order_time;
	DTextView order_state;
	DTextView order_bottomText;

	Pop_CancelOrder pop_CancelOrder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);

		setTitleStr("订单详情");
		
		getControl();

	}

	/**
	 * Looks up every text view in the layout, but only the phone, comments and complaint views get
	 * this activity as their click listener.
	 */
	public void getControl() {
		this.orderNumber = (DTextView) findViewById(R.id.orderNumber);
		this.order_userName = (DTextView) findViewById(R.id.order_userName);
		this.order_phone = (DTextView) findViewById(R.id.order_phone);
		this.order_detail = (DTextView) findViewById(R.id.order_detail);
		this.order_comments = (DTextView) findViewById(R.id.order_comments);
		this.order_totalPrice = (DTextView) findViewById(R.id.order_totalPrice);
		this.order_totalTime = (DTextView) findViewById(R.id.order_totalTime);
		this.order_commentsBtn = (DTextView) findViewById(R.id.order_commentsBtn);
		this.order_complaintBtn = (DTextView) findViewById(R.id.order_complaintBtn);
		this.order_buyBtn = (DTextView) findViewById(R.id.order_buyBtn);
		this.order_overTime = (DTextView) findViewById(R.id.order_overTime);
		this.order_AvailableMoney = (DTextView) findViewById(R.id.order_AvailableMoney);
		this.order_time = (DTextView) findViewById(R.id.order_time);
		this.order_state = (DTextView) findViewById(R.id.order_state);
		this.order_bottomText = (DTextView) findViewById(R.id.order_bottomText);

		this.order_phone.setOnClickListener(this);
		this.order_commentsBtn.setOnClickListener(this);
		this.order_complaintBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_phone:
			// Passes a fixed number to toPhoneService instead of one read from an order.
			this.toPhoneService("13000000000");
			break;
		case R.id.order_commentsBtn:
			// Opens EvaluationActivity with no extras, so that screen gets no order data from
			// here.
			Intent in = new Intent(this,EvaluationActivity.class);
			this.startActivity(in);
			break;
		case R.id.order_complaintBtn:
			// toggle the cancel-order popup
			if (pop_CancelOrder == null) {
				// The popup is built only on the first click, using the application context and
				// anchored to the R.id.body view.
				pop_CancelOrder = new Pop_CancelOrder();
				pop_CancelOrder.showPopupWindow(this.getApplicationContext(),
						findViewById(R.id.body));
			} else {
				// Later clicks close the popup if its window is showing and otherwise show the
				// same instance again, so a null window also leads to showing it.
				if (pop_CancelOrder.mPopupWindow != null
						&& pop_CancelOrder.mPopupWindow.isShowing()) {
					pop_CancelOrder.mPopupWindow.dismiss();
				} else
					pop_CancelOrder
							.showPopupWindow(this.getApplicationContext(),
									findViewById(R.id.body));
			}
			break;
		}

	}

}
