/*
 * Shows a pull-to-refresh, load-more list of posts. The posts live in static MyApplication lists,
 * one per type 0 to 4 plus a separate "me" list, each with a has-more flag. The handler is passed
 * to Internet.getPosts, and every message it receives ends the loading state. A message with code
 * 0 points the adapter at the list for the current static type, or at the "me" list when getIsme
 * is true. changeType switches the type and either shows the cached list at once or starts a
 * fetch. The static fields are shared by every instance.
 */
package com.belnotia.english.find;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.belnotia.R;
import com.belnotia.engilsh.adapter.PostAdapter;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.utils.Internet;
import com.android.belnotia.activity.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;

public class Latest extends Fragment {
	/**
	 * Current content type, 0 to 4. Because it is static it is shared by all instances and
	 * survives view re-creation. It picks which list and has-more flag the handler reads and which
	 * type refresh and load-more request.
	 */
	public static int type = 0;
	/**
	 * Null until posts are first shown; the handler or onCreateView creates it, and afterwards
	 * only its list is swapped.
	 */
	private PostAdapter adapter;
	/**
	 * Points at the instance whose view was created last; it is set in onCreateView.
	 */
	public static Latest latest;
	private XListView listView;
	View contentView;
	/**
	 * A no-argument Handler is bound to the looper of the thread that builds this fragment, so
	 * handleMessage touches the views on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, failure included, hides the spinner and ends both the pull-down and
			// load-more states before anything else is done.
			contentView.findViewById(R.id.loading).setVisibility(View.GONE);
			listView.onRefreshComplete();
			listView.stopRefresh();
			// Load-more stays enabled only while the flag for the list on screen reports more
			// pages; in "me" mode the type is ignored and hasMorePost_me is used.
			if (!MyApplication.mApplication.getIsme()) {
				switch (type) {
				case 0:
					listView.isloadmore = MyApplication.hasMorePost_0;
					break;
				case 1:
					listView.isloadmore = MyApplication.hasMorePost_1;
					break;
				case 2:
					listView.isloadmore = MyApplication.hasMorePost_2;
					break;
				case 3:
					listView.isloadmore = MyApplication.hasMorePost_3;
					break;
				case 4:
					listView.isloadmore = MyApplication.hasMorePost_4;
					break;
				}
			} else {
				listView.isloadmore = MyApplication.hasMorePost_me;
			}
			switch (msg.what) {
			case -1://异常。
				// The toast is wrapped in try because making it throws if the fragment has lost
				// its activity when the reply arrives; the failure is swallowed.
				try{
					Toast.makeText(getActivity(), "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
				}catch(Exception e){}
				break;
			case 0://0代表正常。
				// A successful load moves the login counter from 0 to 1 or from 2 to 3; any other
				// value is left as it is.
				if (MyApplication.login == 0 || MyApplication.login == 2)
					MyApplication.login++;
				Calendar calendar = Calendar.getInstance();
				// Calendar months are zero-based, hence the +1. Fields are not zero-padded, so 5
				// March at 09:07 shows as "3-5 9:7".
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				listView.setRefreshTime(month + "-" + day + " " + hour + ":" + minute);
				// The first success creates the adapter over the list for the current type and
				// attaches it; later successes only repoint the existing adapter with setList.
				if (adapter == null) {
					if (!MyApplication.mApplication.getIsme()) {
						switch (type) {
						case 0:
							adapter = new PostAdapter(getActivity(), MyApplication.postList_0);
							break;
						case 1:
							adapter = new PostAdapter(getActivity(), MyApplication.postList_1);
							break;
						case 2:
							adapter = new PostAdapter(getActivity(), MyApplication.postList_2);
							break;
						case 3:
							adapter = new PostAdapter(getActivity(), MyApplication.postList_3);
							break;
						case 4:
							adapter = new PostAdapter(getActivity(), MyApplication.postList_4);
							break;
						}
					} else {
						adapter = new PostAdapter(getActivity(), MyApplication.postList_me);
					}
					listView.setAdapter(adapter);
				} else {
					if (!MyApplication.mApplication.getIsme()) {
						switch (type) {
						case 0:
							adapter.setList(MyApplication.postList_0);
							break;
						case 1:
							adapter.setList(MyApplication.postList_1);
							break;
						case 2:
							adapter.setList(MyApplication.postList_2);
							break;
						case 3:
							adapter.setList(MyApplication.postList_3);
							break;
						case 4:
							adapter.setList(MyApplication.postList_4);
							break;
						}
					} else {
						adapter.setList(MyApplication.postList_me);
					}

				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		latest = this;
		this.contentView = inflater.inflate(R.layout.fragment_find_latest, null);
		listView = (XListView) contentView.findViewById(R.id.find_latest_listV);
		if (!MyApplication.mApplication.getIsme()) {
			// On first view creation the type-0 list is used whatever the static type holds. A
			// non-empty cache is shown at once with its has-more flag; an empty one starts a fetch
			// for type 0.
			if (MyApplication.postList_0.size() == 0) {
				Internet.getPosts(true, handler, 0);
			} else {
				contentView.findViewById(R.id.loading).setVisibility(View.GONE);
				adapter = new PostAdapter(getActivity(), MyApplication.postList_0);
				listView.setAdapter(adapter);
				listView.isloadmore = MyApplication.hasMorePost_0;
			}
		} else {
			if (MyApplication.postList_me.size() == 0) {
				// In "me" mode a cached "me" list is shown directly; otherwise a fetch is started
				// with type 0.
				Internet.getPosts(true, handler, 0);
			} else {
				contentView.findViewById(R.id.loading).setVisibility(View.GONE);
				adapter = new PostAdapter(getActivity(), MyApplication.postList_me);
				listView.setAdapter(adapter);
				listView.isloadmore = MyApplication.hasMorePost_me;
			}
		}
		// Pull-down reloads from the start (true) and reaching the end requests the next page
		// (false), both for the static type as it stands when the gesture occurs.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				Internet.getPosts(true, handler, type);
			}

			@Override
			public void onLoadMore() {
				Internet.getPosts(false, handler, type);
			}
		});
		return this.contentView;
	}

	/**
	 * Switches the list to type0. Only types 1 to 4 have branches below; FindFragment passes only
	 * these.
	 */
	public void changeType(int type0) {
		contentView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		// Posted so the jump to the top runs after the list has handled the pending data change
		// instead of during it.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(0);
			}
		});
		type = type0;
		// With no adapter nothing has been shown yet, so a fetch is started and the handler will
		// create the adapter.
		if (adapter == null) {
			Internet.getPosts(true, handler, type);
		} else {
			// Emptying the list first keeps the previous type's posts from showing while a fetch
			// for the new type runs.
			adapter.setList(new ArrayList<>());
			switch (type) {
			case 1:
				if (MyApplication.postList_1.size() == 0) {
					Internet.getPosts(true, handler, type);
				} else {
					adapter.setList(MyApplication.postList_1);
				}
				break;
			case 2:
				if (MyApplication.postList_2.size() == 0) {
					Internet.getPosts(true, handler, type);
				} else {
					adapter.setList(MyApplication.postList_2);
				}
				break;
			case 3:
				if (MyApplication.postList_3.size() == 0) {
					Internet.getPosts(true, handler, type);
				} else {
					adapter.setList(MyApplication.postList_3);
				}
				break;
			case 4:
				if (MyApplication.postList_4.size() == 0) {
					Internet.getPosts(true, handler, type);
				} else {
					adapter.setList(MyApplication.postList_4);
				}
				break;
			}
		}
		// If a cached list was shown synchronously the spinner is hidden now; otherwise it stays
		// until the handler receives the fetch result.
		if (adapter != null && adapter.getCount() > 0) {
			contentView.findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws rows from the data already held, without fetching.
	 */
	public void stop() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the current type from the start; the result arrives through the handler like any
	 * refresh.
	 */
	public void update() {
		Internet.getPosts(true, handler, type);
	}
}
