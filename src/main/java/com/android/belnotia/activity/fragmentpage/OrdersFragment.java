/*
 * Shows the user's orders in a pull-to-refresh list with four tabs: all, awaiting payment, in
 * progress and finished. Orders are fetched through BelnotiaApplication.updateOrders, which
 * reports back to `handler`; the shared lists live as static fields on BelnotiaApplication. The
 * `handler` then relabels the tabs with counts and rebuilds a header of checking-order lines. Each
 * tab click swaps the adapter's contents to one of those lists. The header appears only on the all
 * tab. Each row's action button can send a state change through Internet.changeOrderState, whose
 * reply `h` handles and answers with a fresh fetch.
 */
package com.android.belnotia.activity.fragmentpage;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.OrderDetailsActivity;
import com.android.belnotia.activity.view.XListView;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.model.Order;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrdersFragment extends Fragment implements XListView.IXListViewListener {
	View contentView;
	TextView pay, in, end, all;
	XListView listV;
	Adapter adapter;
	/**
	 * Selected tab code: -1 is all, 1 is payment, 4 is finished, and any other value (the
	 * in-progress tab sets 2) falls through to the in-progress list.
	 */
	int status = -1;
	LinearLayout checkingV;
	ProgressDialog dialog;
	/**
	 * Receives the result of updateOrders on the main thread: what -1 means the fetch failed, 0
	 * means the shared lists are filled; other codes only clear the refresh flag.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			BelnotiaApplication.refresh = false;
			switch (msg.what) {
			case -1:
				Toast.makeText(getActivity(), "获取失败，请稍候重试", Toast.LENGTH_SHORT)
						.show();
				listV.stopRefresh();
				break;
			case 0:
				Calendar c = Calendar.getInstance();
				// Calendar.MONTH is zero-based, hence +1; fields are not zero-padded, so 9:05 on
				// March 7 shows as "3-7 9:5".
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DATE);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				listV.setRefreshTime(month + "-" + day + " " + hour + ":"
						+ minute);
				listV.stopRefresh();
				List<Order> list = status == -1 ? BelnotiaApplication.orderList
						: status == 1 ? BelnotiaApplication.order_payList
								: status == 4 ? BelnotiaApplication.order_endList
										: BelnotiaApplication.order_inList;
				// The header is rebuilt from scratch on each success. When checkingOrders is empty
				// it is left attached but with no rows.
				checkingV.removeAllViews();
				if (BelnotiaApplication.checkingOrders.size() > 0) {
					// The header is removed before it is re-added below, and only while the all tab
					// is showing, so it is attached once and only there.
					if (isContain)
						listV.removeHeaderView(checkingV);
					for (String s : BelnotiaApplication.checkingOrders) {
						View view = LayoutInflater.from(getActivity())
								.inflate(R.layout.simple_list_item, null);
						TextView tv = (TextView) view.findViewById(R.id.text1);
						tv.setText(s);
						checkingV.addView(view);
					}
					if (isContain)
						listV.addHeaderView(checkingV);
				}
				// The adapter copies the chosen list, so a new fetch reaches the screen only
				// through this setContent call.
				if (adapter == null) {
					adapter = new Adapter(list);
					listV.setAdapter(adapter);
				} else
					adapter.setContent(list);
				// The count suffix is added only for a non-empty list; for example 3 orders gives
				// the label plus "\n(3)", and 0 orders gives the bare label.
				String append = BelnotiaApplication.orderList.size() > 0 ? ("\n(" + BelnotiaApplication.orderList
						.size()) + ")"
						: "";
				all.setText("全部" + append);
				append = BelnotiaApplication.order_payList.size() > 0 ? ("\n(" + BelnotiaApplication.order_payList
						.size()) + ")"
						: "";
				pay.setText("待付款" + append);
				append = BelnotiaApplication.order_inList.size() > 0 ? ("\n(" + BelnotiaApplication.order_inList
						.size()) + ")"
						: "";
				in.setText("进行中" + append);
				append = BelnotiaApplication.order_endList.size() > 0 ? ("\n(" + BelnotiaApplication.order_endList
						.size()) + ")"
						: "";
				end.setText("已完结" + append);
				break;
			}
		}

	};
	/**
	 * True only while the all tab is selected; the handler uses it to decide whether to re-attach
	 * the header.
	 */
	boolean isContain = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_myorder, null);
		contentView.findViewById(R.id.backV).setVisibility(View.GONE);
		checkingV = new LinearLayout(getActivity());
		// The header needs AbsListView params to sit inside the list.
		checkingV.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		checkingV.setOrientation(LinearLayout.VERTICAL);
		((TextView) contentView.findViewById(R.id.titleTv)).setText("我的订单");
		listV = (XListView) contentView.findViewById(R.id.orderListV);
		listV.setPullRefreshEnable(true);
		listV.setPullLoadEnable(false);
		listV.setXListViewListener(this);
		all = (TextView) contentView.findViewById(R.id.allOrdersV);
		pay = (TextView) contentView.findViewById(R.id.payOrdersV);
		in = (TextView) contentView.findViewById(R.id.inOrdersV);
		end = (TextView) contentView.findViewById(R.id.endOrdersV);
		// The selected tab is drawn in 0xff09aa96 and the rest in 0xff999999; each click handler
		// below repeats this scheme for its own tab.
		all.setTextColor(0xff09aa96);
		pay.setTextColor(0xff999999);
		in.setTextColor(0xff999999);
		end.setTextColor(0xff999999);
		// With no cached orders a fetch is started and the tabs show bare labels until the handler
		// fills them; otherwise the cached lists are shown at once. In that case each label gets a
		// count, even a count of 0.
		if (BelnotiaApplication.orderList == null
				|| BelnotiaApplication.orderList.size() == 0) {
			getOrders(true);
			all.setText("全部");
			pay.setText("待付款");
			in.setText("进行中");
			end.setText("已完结");
		} else {
			if (BelnotiaApplication.checkingOrders.size() > 0)
				for (String s : BelnotiaApplication.checkingOrders) {
					View view = LayoutInflater.from(getActivity()).inflate(
							R.layout.simple_list_item, null);
					TextView tv = (TextView) view.findViewById(R.id.text1);
					tv.setText(s);
					checkingV.addView(view);
				}
			// Attached whether or not there are checking lines, matching the all tab being
			// selected initially.
			listV.addHeaderView(checkingV);
			adapter = new Adapter(BelnotiaApplication.orderList);
			listV.setAdapter(adapter);
			all.setText("全部\n("
					+ BelnotiaApplication.orderList.size() + ")");
			pay.setText("待付款\n("
					+ BelnotiaApplication.order_payList.size() + ")");
			in.setText("进行中\n(" + BelnotiaApplication.order_inList.size()
					+ ")");
			end.setText("已完结\n("
					+ BelnotiaApplication.order_endList.size() + ")");
		}

		all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				status = -1;
				isContain = true;
				// Removing first keeps repeated clicks on the all tab from adding the header
				// twice.
				listV.removeHeaderView(checkingV);
				listV.addHeaderView(checkingV);
				List<Order> list = status == -1 ? BelnotiaApplication.orderList
						: status == 1 ? BelnotiaApplication.order_payList
								: status == 4 ? BelnotiaApplication.order_endList
										: BelnotiaApplication.order_inList;

				if (adapter == null) {
					adapter = new Adapter(list);
					listV.setAdapter(adapter);
				} else
					adapter.setContent(list);
				all.setTextColor(0xff09aa96);
				pay.setTextColor(0xff999999);
				in.setTextColor(0xff999999);
				end.setTextColor(0xff999999);
			}
		});

		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isContain = false;
				status = 1;
				// Leaving the all tab hides the checking-orders header; the other two tab handlers
				// below do the same.
				listV.removeHeaderView(checkingV);
				List<Order> list = status == -1 ? BelnotiaApplication.orderList
						: status == 1 ? BelnotiaApplication.order_payList
								: status == 4 ? BelnotiaApplication.order_endList
										: BelnotiaApplication.order_inList;

				if (adapter == null) {
					adapter = new Adapter(list);
					listV.setAdapter(adapter);
				} else
					adapter.setContent(list);
				all.setTextColor(0xff999999);
				pay.setTextColor(0xff09aa96);
				in.setTextColor(0xff999999);
				end.setTextColor(0xff999999);
			}
		});

		in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isContain = false;
				status = 2;
				listV.removeHeaderView(checkingV);
				List<Order> list = status == -1 ? BelnotiaApplication.orderList
						: status == 1 ? BelnotiaApplication.order_payList
								: status == 4 ? BelnotiaApplication.order_endList
										: BelnotiaApplication.order_inList;

				if (adapter == null) {
					adapter = new Adapter(list);
					listV.setAdapter(adapter);
				} else
					adapter.setContent(list);
				all.setTextColor(0xff999999);
				pay.setTextColor(0xff999999);
				in.setTextColor(0xff09aa96);
				end.setTextColor(0xff999999);
			}
		});

		end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isContain = false;
				status = 4;
				listV.removeHeaderView(checkingV);
				List<Order> list = status == -1 ? BelnotiaApplication.orderList
						: status == 1 ? BelnotiaApplication.order_payList
								: status == 4 ? BelnotiaApplication.order_endList
										: BelnotiaApplication.order_inList;

				if (adapter == null) {
					adapter = new Adapter(list);
					listV.setAdapter(adapter);
				} else
					adapter.setContent(list);
				all.setTextColor(0xff999999);
				pay.setTextColor(0xff999999);
				in.setTextColor(0xff999999);
				end.setTextColor(0xff09aa96);
			}
		});
		return contentView;
	}

	/**
	 * Every caller passes true, and the request is the same either way: updateOrders with 0 and
	 * this fragment's handler.
	 */
	private void getOrders(boolean isRefresh) {
		BelnotiaApplication.updateOrders(0, handler);
	}

	@Override
	public void onRefresh() {
		getOrders(true);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Lets outside code trigger the same fetch as a pull-to-refresh.
	 */
	public void update() {
		getOrders(true);
	}

	/**
	 * Holds its own ArrayList copy of the order list, so clearing it in setContent never empties
	 * the application's shared lists.
	 */
	class Adapter extends BaseAdapter {
		private List<Order> list = new ArrayList<Order>();

		public Adapter(List<Order> list) {
			this.list.addAll(list);
		}

		public void setContent(List<Order> list) {
			this.list.clear();
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Standard holder reuse: a new row is inflated only when no recycled view is given,
			// and its holder rides in the view's tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_order, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.classNameTv.setText(list.get(position).className);
			holder.classTypeTv
					.setText(list.get(position).classType == null ? ""
							: list.get(position).classType);
			// A placeholder label that remains for statuses none of the branches below handle;
			// such rows keep the button visible and enabled.
			holder.functionTv.setText("待定");
			// recycled rows may have been hidden or disabled by a previous order
			holder.functionTv.setVisibility(View.VISIBLE);
			holder.functionTv.setEnabled(true);
			holder.orderNumTv.setText("订单号：" + list.get(position).orderNum);
			holder.orderTimeTv.setText(list.get(position).orderTime);
			holder.priceTv.setText("总价：￥" + list.get(position).price);
			// This local string shadows the fragment's `status` field inside getView.
			String status = "";
			// Status 1 (awaiting payment): the button is always disabled and its listener cleared,
			// and it is also hidden when getIndex() is 2.
			if (list.get(position).status == 1) {
				status = "待支付";
				holder.functionTv.setText("前往支付");
				if (BelnotiaApplication.mApplication.getIndex() == 2)
					holder.functionTv.setVisibility(View.GONE);
				holder.functionTv.setEnabled(false);
				holder.functionTv.setOnClickListener(null);
			} else if (list.get(position).status == Order.STATUS_T_CONFIRM) {
				if (BelnotiaApplication.mApplication.getIndex() == 1) {
					status = "等待老师确认";
					holder.functionTv.setText("确认上课");
					holder.functionTv.setEnabled(false);
					holder.functionTv.setOnClickListener(null);
				} else {
					status = "请确认上课";
					holder.functionTv.setText("确认上课");
					holder.functionTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog is created only after the request call, and `h` dismisses
							// it, so `dialog` must be set before `h` handles the reply.
							Internet.changeOrderState(h, 2,
									list.get(position).orderNum);
							dialog = new ProgressDialog(getActivity());
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					});
				}
			} else if (list.get(position).status == Order.STATUS_S_CONFIRM) {
				if (BelnotiaApplication.mApplication.getIndex() == 1) {
					status = "请确认上课";
					holder.functionTv.setText("确认上课");
					holder.functionTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Internet.changeOrderState(h, 3,
									list.get(position).orderNum);
							dialog = new ProgressDialog(getActivity());
							dialog.setCancelable(true);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					});
				} else {
					status = "待上课";
					holder.functionTv.setVisibility(View.GONE);
				}
			} else if (list.get(position).status == Order.STATUS_COMPLETE) {
				status = "已完成";
				holder.functionTv.setVisibility(View.GONE);
			}
			holder.statusTv.setText(status);
			// ImageLoader fills the image view asynchronously from the path, so a recycled row may
			// briefly show the previous user's picture.
			ImageLoader.getInstance().displayImage(list.get(position).userImgPath,
					holder.userImgV);
			holder.userSortImgV
					.setImageResource(list.get(position).userSort == 0 ? R.drawable.nv
							: R.drawable.nan);
			holder.userNameTv.setText(list.get(position).userName);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen order is handed over through a static field rather than the
					// intent. The request goes through the host activity, so result code 5 returns
					// to the activity, not to this fragment.
					BelnotiaApplication.order = list.get(position);
					Intent intent = new Intent();
					intent.setClass(getActivity(), OrderDetailsActivity.class);
					getActivity().startActivityForResult(intent, 5);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView orderNumTv, orderTimeTv, userNameTv, statusTv, classNameTv,
					classTypeTv, priceTv, functionTv;
			ImageView userImgV, userSortImgV;

			public ViewHolder(View v) {
				orderNumTv = (TextView) v.findViewById(R.id.order_numTv);
				orderTimeTv = (TextView) v.findViewById(R.id.order_timeTv);
				userNameTv = (TextView) v.findViewById(R.id.userNameTv);
				statusTv = (TextView) v.findViewById(R.id.statusTv);
				classNameTv = (TextView) v.findViewById(R.id.classNameTv);
				classTypeTv = (TextView) v.findViewById(R.id.classTypeTv);
				priceTv = (TextView) v.findViewById(R.id.priceTv);
				functionTv = (TextView) v.findViewById(R.id.orderFunctionV);
				userImgV = (ImageView) v.findViewById(R.id.userImgV);
				userSortImgV = (ImageView) v.findViewById(R.id.userGenderImgv);
			}
		}

	}

	/**
	 * Handles replies to the confirm buttons: -1 shows a failure toast, 0 shows success and
	 * refetches so the row's new status appears via `handler`.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so the progress dialog closes for every reply code.
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				Toast.makeText(getActivity(), "确认失败，请稍候再试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 0:
				Toast.makeText(getActivity(), "确认成功", Toast.LENGTH_SHORT).show();
				getOrders(true);
				break;
			}
		}

	};
}
