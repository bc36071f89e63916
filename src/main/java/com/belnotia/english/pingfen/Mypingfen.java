/*
 * A fragment that shows the reply list kept in MyApplication.replyList_grade in an XListView
 * through a ReplyAdapter, and lets the user start an audit from the title bar. When its view is
 * created, it shows the cached list if that list has items and MyApplication.refreshRank is false;
 * otherwise it asks Internet.getReply to load the list. Pull-down and load-more both ask again.
 * Every load answer lands in handler, which resets the list's refresh state and then acts on
 * msg.what. The right title button needs a logged-in user and sends its request to nextHandler,
 * which opens AuditActivity on success.
 */
package com.belnotia.english.pingfen;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.engilsh.adapter.ReplyAdapter;
import com.belnotia.engilsh.audit.AuditActivity;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Util;
import com.android.belnotia.activity.view.XListView;

import java.util.Calendar;

public class Mypingfen extends Fragment {
	ReplyAdapter adapter;
	private XListView listView;
	View view;
	/**
	 * Points to the instance whose view was created last, because onCreateView reassigns it
	 * each time.
	 */
	public static Mypingfen pingfenm;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_audit, null);
		pingfenm = this;
		TextView title = (TextView) view.findViewById(R.id.titles);
		title.setText("先听后评");
		ImageView logo = (ImageView) view.findViewById(R.id.title_bar_left_menu);
		logo.setVisibility(View.VISIBLE);
		logo.setImageResource(R.drawable.fanhui_2x);
		// The cast assumes the host activity is a MainActivity, so any other host makes this click
		// throw.
		logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity m=(MainActivity)getActivity();
				m.clickImg();
			}
		});
		view.findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
		view.findViewById(R.id.title_bar_right_tv).setVisibility(View.VISIBLE);
		view.findViewById(R.id.title_bar_right_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This runs before the login check, so the button is passed to daojishi on every
				// click, even when no request follows.
				MainActivity.mActivity.daojishi(view.findViewById(R.id.title_bar_right_tv));
				if (MyApplication.mApplication.getTokenuser() == null) {
					// MyReceiver stores a connect value of 0 when neither Wi-Fi nor mobile data is
					// connected, so offline users get a network toast instead of the login screen.
					if (MyApplication.mApplication.getConnect() == 0) {
						Util.Toast.makeText(getActivity(), "网络异常,请检查网络", Util.Toast.LENGTH_SHORT).show();
					}else {
						Util.Toast.makeText(getActivity(), "请先登陆", Util.Toast.LENGTH_SHORT).show();
						Intent in= new Intent(getActivity(), Login.class);
						MyApplication.mApplication.setBack(12);
						startActivity(in);
					}
				} else {
					Internet.getReply(nextHandler);
				}
			}
		});
		listView = (XListView) view.findViewById(R.id.find_latest_listV);
		// The network is skipped only when both conditions hold: an empty cache or a set
		// refreshRank flag forces a fresh load. The load-more state is copied from the cached flag
		// so that it matches the data shown.
		if (MyApplication.replyList_grade.size() > 0&& !(MyApplication.refreshRank )) {
			adapter = new ReplyAdapter(getActivity(),true);
			adapter.setContent(MyApplication.replyList_grade);
			listView.setAdapter(adapter);
			listView.isloadmore = MyApplication.hasMoreReply_grade;
		} else {
			getContent(true);
		}
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getContent(true);
			}

			@Override
			public void onLoadMore() {
				getContent(false);
			}
		});

		return view;
	}
	public void update() {
		getContent(true);
	}
	/**
	 * Refresh and load-more both go through here and differ only in the first argument; the answer
	 * arrives on handler.
	 */
	private void getContent(boolean isRefresh) {
		Internet.getReply(isRefresh, true, null, handler);
	}
	/**
	 * Gets the result of the audit request: what 0 opens AuditActivity, and any other value only
	 * shows a toast.
	 */
	Handler nextHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:

					Intent i = new Intent();
					i.setClass(getActivity(), AuditActivity.class);
					startActivity(i);
					break;
				default:
					Util.Toast.makeText(getActivity(), "你已经对所有评论打过分了", Util.Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	/**
	 * These reset lines run before the switch, so the refresh and load indicators stop for every
	 * result, including errors and unknown codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			MyApplication.refreshRank = false;
			listView.isloadmore = MyApplication.hasMoreReply_grade;
			listView.stopRefresh();
			listView.onRefreshComplete();
			switch (msg.what) {
			case -1:
				// Any exception thrown while showing the toast is caught and ignored.
				try {
					Util.Toast.makeText(getActivity(), "网络异常，请稍候再试", Util.Toast.LENGTH_SHORT).show();

				} catch (Exception e2) {
				}
				break;
			case 0:
				// Only 0 and 1 are raised, to 2 and 3; values of 2 or more stay as they are, so
				// later successful loads do not add again.
				if (MyApplication.login >= 0 && MyApplication.login < 2) {
					MyApplication.login = MyApplication.login + 2;
				}
				Calendar cal = Calendar.getInstance();
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				// The fields are not zero-padded: month 3, day 7, at 9:05 shows as 3-7 9:5.
				listView.setRefreshTime(month + "-" + day + " " + hour + ":" + minute);
				// The adapter already exists only if the cached path ran or an earlier load
				// succeeded. Otherwise it is built here, and later successes only swap in the new
				// content.
				if (adapter == null) {
					adapter = new ReplyAdapter(getActivity(),true);
					adapter.setContent(MyApplication.replyList_grade);
					listView.setAdapter(adapter);
				} else {
					adapter.setContent(MyApplication.replyList_grade);
				}
				break;
			case -2:
				Util.Toast.makeText(getActivity(), "暂无数据", Util.Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
