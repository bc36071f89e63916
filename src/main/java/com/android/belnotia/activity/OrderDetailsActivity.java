/*
 * Displays one order taken from BelnotiaApplication.order and offers the actions that its status
 * allows. onCreate copies that shared order, initView binds the views and the back button, and
 * init fills the texts and picks actions from the status and
 * BelnotiaApplication.mApplication.getIndex(). Cancelling goes through MyDialog, whose choices
 * post message 1 to handler and then call Internet.CancelOrder with the same handler. Confirming
 * calls Internet.changeOrderState with h. The handlers dismiss the dialogs held in the shared
 * fields d and dialog, so those fields must be set before a reply arrives.
 */
package com.android.belnotia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.model.Order;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 订单详情页面
 */
public class OrderDetailsActivity extends Activity {
	/**
	 * BelnotiaApplication.order must be set before this screen starts, because init reads its
	 * fields directly.
	 */
	Order order;
	TextView orderNumTv;// 订单号
	TextView orderTimeTv;// 下单时间
	TextView userNameTv;// 用户名
	TextView classNameTv;// 课程名称
	TextView statusTv;// 状态
	TextView classTimeTv;// 课时
	TextView classTypeTv;// 课程类型
	TextView classPriceTv;// 课程报价
	TextView functionV1, functionV2;
	TextView title;
	ImageView userImgV;// 用户头像
	/**
	 * The cancel-reason dialog, which handler dismisses on every message, so it must exist before
	 * handler receives one.
	 */
	Dialog d;
	/**
	 * Progress dialog shared by the cancel and confirm paths, and each new request replaces it
	 * with a fresh instance.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		order = BelnotiaApplication.order;
		initView();
		init();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.titleTv);
		title.setText("订单详情");
		findViewById(R.id.backV).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		orderNumTv = (TextView) findViewById(R.id.orderNumberTv);
		orderTimeTv = (TextView) findViewById(R.id.orderTimeTv);
		userNameTv = (TextView) findViewById(R.id.order_userNameTv);
		classNameTv = (TextView) findViewById(R.id.order_detailTv);
		statusTv = (TextView) findViewById(R.id.order_statusTv);
		classTimeTv = (TextView) findViewById(R.id.classTimeTv);
		classTypeTv = (TextView) findViewById(R.id.order_typeTv);
		classPriceTv = (TextView) findViewById(R.id.order_priceTv);
		functionV1 = (TextView) findViewById(R.id.orderdetail_v1);
		functionV2 = (TextView) findViewById(R.id.orderdetail_v2);
		userImgV = (ImageView) findViewById(R.id.order_userImgV);

	}

	/**
	 * 初始化界面数据
	 */
	private void init() {
		orderNumTv.setText("订单号：" + order.orderNum);
		orderTimeTv.setText(order.orderTime);
		userNameTv.setText(order.userName);
		classNameTv.setText(order.className);
		statusTv.setText(order.status + "");
		// Always shows 1 as the lesson count, whatever the order holds.
		classTimeTv.setText("1");
		classTypeTv.setText(order.classType);
		classPriceTv.setText("￥" + order.price);

		ImageLoader.getInstance().displayImage(order.userImgPath, userImgV);

		// Every status except STATUS_COMPLETE gets a cancel action on functionV1, and the complete
		// case below relabels or hides that view instead.
		if (order.status != Order.STATUS_COMPLETE) {
			functionV1.setText("取消订单");
			functionV1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelOrderDialog();
				}
			});
		}

		switch (order.status) {
		// Status 1 is matched by its literal value, and both branches leave functionV2 disabled.
		case 1:
			if (BelnotiaApplication.mApplication.getIndex() == 1) {
				functionV2.setText("前往支付");
				functionV2.setEnabled(false);
				functionV2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(
								OrderDetailsActivity.this,
								"支付", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				functionV2.setText("确认上课");
				functionV2.setEnabled(false);
			}
			break;

		// Only the branch where getIndex() is not 1 can confirm at this status, and it sends state
		// 2 for this order number.
		case Order.STATUS_T_CONFIRM:
			if (BelnotiaApplication.mApplication.getIndex() == 1) {
				functionV2.setText("确认上课");
				functionV2.setEnabled(false);
			} else {
				functionV2.setText("确认上课");
				functionV2.setEnabled(true);
				functionV2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request starts before the progress dialog is assigned, and h
						// dismisses dialog, so it relies on this assignment being done before its
						// message is handled.
						Internet.changeOrderState(h, 2, order.orderNum);
						dialog = new ProgressDialog(OrderDetailsActivity.this);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				});

			}

			break;

		case Order.STATUS_S_CONFIRM:
			if (BelnotiaApplication.mApplication.getIndex() == 1) {
				functionV2.setText("确认上课");
				functionV2.setEnabled(true);
				functionV2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same flow as the confirm above, but it sends state 3 and is offered only
						// when getIndex() is 1.
						Internet.changeOrderState(h, 3, order.orderNum);
						dialog = new ProgressDialog(OrderDetailsActivity.this);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				});
			} else {
				functionV2.setVisibility(View.GONE);
			}
			break;
		case Order.STATUS_COMPLETE:
			if (BelnotiaApplication.mApplication.getIndex() == 1) {
				functionV1.setText("评价课程");
				functionV1.setEnabled(true);

				functionV1.setTextColor(getResources().getColor(
						R.color.text_lightblack));
				functionV2.setEnabled(true);
				functionV1.setBackgroundResource(R.drawable.rounded_rectange_shapge_bg);
				// The evaluate listener is empty, so a click on it does nothing.
				functionV1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				functionV2.setText("再次约课");
				functionV2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens BookTeacherActivity with this order's teacher id, picture path and
						// name, so the same teacher can be booked again.
						Intent intent = new Intent();
						intent.setClass(OrderDetailsActivity.this,
								BookTeacherActivity.class);
						intent.putExtra("tid", order.tid);
						intent.putExtra("userpic", order.userImgPath);
						intent.putExtra("name", order.userName);
						startActivity(intent);

					}
				});
			} else {
				functionV1.setVisibility(View.GONE);
				functionV2.setText("已完成");
				// Clearing the listener leaves the completed label with no action.
				functionV2.setOnClickListener(null);

			}
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, including the 1 posted just before a cancel request, so
			// picking a reason closes the reason dialog at once.
			d.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(OrderDetailsActivity.this, "取消失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case 0:
				Toast.makeText(OrderDetailsActivity.this, "取消成功",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				// Only a successful cancel sets the shared refresh flag, and the screen then
				// closes.
				BelnotiaApplication.refresh = true;
				finish();
				break;
			case 1:
				// Message 1 is posted before Internet.CancelOrder is called, so it is queued ahead
				// of any reply sent to this handler, and the progress dialog exists when that
				// reply dismisses it.
				dialog = new ProgressDialog(OrderDetailsActivity.this);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			}
		}
	};
	Handler h = new Handler() {
		public void handleMessage(Message msg) {

			// dialog is dismissed before the switch for every code, including 1, which then does
			// nothing more.
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(OrderDetailsActivity.this, "确认失败，请稍候再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(OrderDetailsActivity.this, "确认成功",
						Toast.LENGTH_SHORT).show();
				// A successful confirm closes the screen without setting
				// BelnotiaApplication.refresh.
				finish();
				break;
			case 1:
				break;
			}
		}
	};

	/**
	 * 取消订单
	 */
	private void cancelOrderDialog() {
		d = new MyDialog(this);
		d.show();
	}

	/**
	 * Offers three preset reasons and a free-text reason, and a preset click sends that view's own
	 * text as the reason.
	 */
	class MyDialog extends Dialog {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		EditText et;

		protected MyDialog(Context context) {
			super(context);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Color 0 is fully transparent, so only the layout's own background shows.
			this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			this.setContentView(R.layout.dialog_cancelorder);
			tv1 = (TextView) findViewById(R.id.cancel_v1);
			tv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(1);
					Internet.CancelOrder(order.orderNum, tv1.getText()
							.toString(), handler);
				}
			});
			tv2 = (TextView) findViewById(R.id.cancel_v2);
			tv2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(1);
					Internet.CancelOrder(order.orderNum, tv2.getText()
							.toString(), handler);
				}
			});
			tv3 = (TextView) findViewById(R.id.cancel_v3);
			tv3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(1);
					Internet.CancelOrder(order.orderNum, tv3.getText()
							.toString(), handler);
				}
			});
			et = (EditText) findViewById(R.id.cancel_v4);
			View cancel = this.findViewById(R.id.cancel_cancelV);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes only this dialog, and no request is sent.
					dismiss();
				}
			});
			View release = this.findViewById(R.id.cancel_releaseV);
			release.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String str;
					try {
						str = et.getText().toString();
						// Empty text shows a prompt instead of sending, while any non-empty text,
						// even spaces alone, is sent because nothing trims it.
						if (str.length() > 0) {
							handler.sendEmptyMessage(1);
							Internet.CancelOrder(order.orderNum, str, handler);
						} else
							Toast.makeText(OrderDetailsActivity.this,
									"请填写原因", Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						Toast.makeText(OrderDetailsActivity.this, "请填写原因",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			});
		}
	}

}
