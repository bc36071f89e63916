/*
 * Lists the user's own replies in a pull-to-refresh list, asking for pageSize rows per MyComment
 * request. The first load and a pull refresh both send page 0 with what 1, which rebuilds the
 * adapter. Load-more raises current and sends what 2, which appends rows to the handler's list.
 * After each parse the handler copies MyApplication.hasMoreMyreply into ismore and into the list's
 * isloadmore, and that flag decides whether load-more sends anything.
 */
package com.belnotia.english.personcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.engilsh.adapter.ReplyAdapter;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.constant.Reply;
import com.belnotia.english.utils.Internet;
import com.android.belnotia.activity.view.XListView;

import java.util.List;

public class MyReplay extends Activity {
	private XListView xListView;
	private int pageSize = 10;
	private boolean ismore;
	/**
	 * list and re belong to the handler and are first assigned by a what 1 message, so a what 2
	 * message needs an earlier what 1 to have been handled.
	 */
	Handler handler = new Handler() {
		private List<Reply> list;
		private ReplyAdapter re;

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String json = msg.obj.toString();
				if (json != null) {
					try {
						list = Internet.replyJson(true, json);
						re = new ReplyAdapter(MyReplay.this);
						re.setContent(list);
						xListView.setAdapter(re);
						xListView.stopRefresh();
						ismore = MyApplication.hasMoreMyreply;
						xListView.isloadmore = ismore;
						// Resetting current keeps paging in step with the fresh first page, so the
						// next load-more asks for page 1.
						current = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 2) {
				String json = msg.obj.toString();
				if (json != null) {
					try {
						List<Reply> data = Internet.replyJson(true, json);
						// New rows are appended to the same list and handed to the adapter again,
						// so earlier pages stay visible.
						list.addAll(data);
						re.setContent(list);
						ismore = MyApplication.hasMoreMyreply;
						xListView.onRefreshComplete();
						xListView.isloadmore = ismore;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	};
	/**
	 * current is the last page number requested, starting at 0, which the first request in
	 * onCreate also uses.
	 */
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myreplay);
		init();
		TextView titles = (TextView) findViewById(R.id.titles);
		titles.setText("我的回复");
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
		ImageView back = (ImageView) findViewById(R.id.title_bar_left_menu);
		back.setImageResource(R.drawable.fanhui_2x);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Internet.internet("http://api.example/e/extend/android/?t=MyComment&Line=" + pageSize + "&Token=" + MyApplication.mApplication.getTokenuser() + "&Page=" + 0, handler, 1);
			}

			@Override
			public void onLoadMore() {
				// When the last reply reported no more rows, load-more sends nothing and current
				// stays unchanged.
				if (ismore) {
					current++;
					Internet.internet("http://api.example/e/extend/android/?t=MyComment&Line=" + pageSize + "&Token=" + MyApplication.mApplication.getTokenuser() + "&Page=" + current, handler, 2);
				}
			}
		});
		 Internet.internet("http://api.example/e/extend/android/?t=MyComment&Line=" + pageSize + "&Token=" + MyApplication.mApplication.getTokenuser() + "&Page=" +current, handler, 1);
	}

	private void init() {
		xListView=(XListView)findViewById(R.id.myrepaly_listview);
	}
}
