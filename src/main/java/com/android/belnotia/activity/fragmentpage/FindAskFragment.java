/*
 * Question list screen with two tabs, English and composition, or a single "my posts" list when
 * the application's isIsme flag is set. The question data lives in static lists on
 * BelnotiaApplication: updateQuestionsFromServer fills them and reports back through
 * updateHandler, which points the adapter for the current mode at the refreshed list. Tab clicks
 * go through handler, which swaps the adapter and fetches that tab's list if it is still empty.
 * Refresh and load-more send type 0, 5 or 6 depending on mode and tab, and the release button
 * opens the posting screen only for logged-in users whose index is not 1.
 */
package com.android.belnotia.activity.fragmentpage;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.MainActivity;
import com.android.belnotia.activity.ReleaseActivity;
import com.android.belnotia.activity.view.XListView;
import com.android.belnotia.adapter.FindAskAdapter;
import com.android.belnotia.me.Login;

import java.util.Calendar;

public class FindAskFragment extends Fragment implements XListView.IXListViewListener {
	XListView listV;
	View englishV, compositionV;
	boolean isEnglish = true;
	FindAskAdapter enAdapter, cAdapter;
	private BelnotiaApplication myApplication;
	/**
	 * 按消息类型切换列表：5 英语，其他为作文
	 * */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any running refresh or load-more animation is stopped first, since switching tabs
			// leaves it behind.
			listV.stopLoadMore();
			listV.stopRefresh();
			int type = msg.what;
			switch (type) {
			case 5:
				// An empty list starts a fetch, but the adapter is still swapped below so the tab
				// changes at once; updateHandler refreshes it when the data arrives.
				if (BelnotiaApplication.e_questionList.size() == 0) {
					BelnotiaApplication.updateQuestionsFromServer(true, 5,updateHandler);
				}
				enAdapter.setList(BelnotiaApplication.e_questionList);
				listV.setAdapter(enAdapter);
				break;
			default:
				// Every value other than 5 lands here, so the 6 sent by the composition tab
				// selects that list and fetches type 6.
				if (BelnotiaApplication.c_questionList.size() == 0) {
					BelnotiaApplication.updateQuestionsFromServer(true, 6,updateHandler);
				}
				cAdapter.setList(BelnotiaApplication.c_questionList);
				listV.setAdapter(cAdapter);
				break;
			}
		}
	};

	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listV.stopLoadMore();
			listV.stopRefresh();
			// -2 and -1 only show a toast; 0 means a list was updated, so the refresh time is
			// stamped and the current adapter is rebound.
			switch (msg.what){
			case -2:Toast.makeText(getActivity(), "暂无数据，请稍候重试。", Toast.LENGTH_SHORT)
			.show();break;
			case -1:Toast.makeText(getActivity(), "获取失败，请稍候重试。", Toast.LENGTH_SHORT)
					.show();
				break;
			case 0:
				onLoad();
				// In my-posts mode the combined list goes into enAdapter, the adapter bound in
				// that mode; otherwise the adapter of the selected tab is refreshed.
				if(myApplication.isIsme()){
					enAdapter.setList(BelnotiaApplication.com_questionList);
					enAdapter.notifyDataSetChanged();
				}else{
					  if (isEnglish){
					enAdapter.setList(BelnotiaApplication.e_questionList);
                	enAdapter.notifyDataSetChanged();    	   
				}
				else {
					cAdapter.setList(BelnotiaApplication.c_questionList);
					cAdapter.notifyDataSetChanged();
				}
		      }break;
		   }
		}
	};

	@Override
	public void onPause() {
		if (enAdapter != null) {
			enAdapter.notifyDataSetChanged();
		}
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_findask, null);
		initView(contentView);
		return contentView;
	}

	/**
	 * The type follows the selected tab: 5 for English, 6 for composition; 0 in my-posts mode.
	 */
	public void update() {
		BelnotiaApplication.updateQuestionsFromServer(true, type(),updateHandler);
	}

	private int type() {
		// Example: with isIsme true the result is 0 whatever the tab; otherwise the English tab
		// gives 5 and the composition tab 6.
		return myApplication.isIsme() ? 0 : isEnglish ? 5 : 6;
	}

	private void initView(View contentView) {
		// The application context is cast to BelnotiaApplication, so the app has to run with that
		// application class.
		myApplication=(BelnotiaApplication)getActivity().getApplicationContext();
		LinearLayout layout = (LinearLayout) contentView
				.findViewById(R.id.find_title);
		englishV = contentView.findViewById(R.id.englishTv);
		compositionV = contentView.findViewById(R.id.compositionTv);
		TextView titleTv=(TextView)contentView.findViewById(R.id.main_titleTv);
		if(myApplication.isIsme()){
			titleTv.setText("我的发布");
			// My-posts mode hides the tab bar, so no tab click can change isEnglish or message
			// handler.
			layout.setVisibility(View.GONE);
		}else{
			titleTv.setText("一分钟英语");
		}
		englishV.setSelected(true);
		compositionV.setSelected(false);
		englishV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicking the tab that is already selected does nothing, which avoids a needless
				// adapter swap and fetch.
				if (!isEnglish) {
					isEnglish = true;
					englishV.setSelected(true);
					compositionV.setSelected(false);
					handler.sendEmptyMessage(5);
				}

			}
		});
		compositionV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isEnglish) {
					isEnglish = false;
					englishV.setSelected(false);
					compositionV.setSelected(true);
					handler.sendEmptyMessage(6);
				}
			}
		});
		contentView.findViewById(R.id.home_menu).setVisibility(View.GONE);
		contentView.findViewById(R.id.findask_release).setVisibility(
				View.VISIBLE);
		contentView.findViewById(R.id.findask_release).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						 if (myApplication.isIslogin()) {
				         // A logged-in user with index 1 is told that students can only reply. Any
				         // other index opens ReleaseActivity with request code 2, started from the
				         // activity, so the result goes to the activity and not to this fragment.
				         if(myApplication.getIndex()==1){
								Toast.makeText(getActivity(), "学生用户暂时只能回复问题", Toast.LENGTH_SHORT).show();
								}else{
						 Intent intent = new Intent();
						 intent.setClass(getActivity(), ReleaseActivity.class);
						 getActivity().startActivityForResult(intent, 2);
				        }
					    }else{
							Toast.makeText(getActivity(), "请先登陆", Toast.LENGTH_SHORT).show();
							// When not logged in, the main activity's tag is set to "login" and a
							// Login page replaces whatever is shown in R.id.fragment.
							MainActivity.mainActivity.tag = "login";
							getActivity()
									.getFragmentManager()
									.beginTransaction()
									.replace(R.id.fragment, new Login(), "login")
									.commit();
						}
					}
				});
	   listV = (XListView) contentView.findViewById(R.id.find_ask_listV);
	   listV.setPullRefreshEnable(true);
	   listV.setPullLoadEnable(true);
	   // enAdapter gets mode 0 in my-posts mode and 1 otherwise; cAdapter always gets 2.
	   enAdapter = new FindAskAdapter(getActivity(),
			BelnotiaApplication.e_questionList, myApplication.isIsme() ? 0 : 1);
	   cAdapter = new FindAskAdapter(getActivity(),
			BelnotiaApplication.c_questionList, 2);
	   listV.setAdapter(enAdapter);
	   listV.setXListViewListener(this);
	   // On creation only an empty list is fetched, so coming back to the screen reuses data
	   // already held in the static lists.
	   if (myApplication.isIsme()) {
		    if (BelnotiaApplication.com_questionList.size() == 0) {
			Toast.makeText(getActivity(), "加载中...", Toast.LENGTH_SHORT).show();
			BelnotiaApplication.updateQuestionsFromServer(true, 0,updateHandler);
		 }
	   }else{
	     if (isEnglish) {
		    if (BelnotiaApplication.e_questionList.size() == 0) {
			Toast.makeText(getActivity(), "加载中...", Toast.LENGTH_SHORT).show();
			BelnotiaApplication.updateQuestionsFromServer(true, 5,updateHandler);
		  }
	  } else {
		   if (BelnotiaApplication.c_questionList.size() == 0) {
			Toast.makeText(getActivity(), "加载中...", Toast.LENGTH_SHORT).show();
			BelnotiaApplication.updateQuestionsFromServer(true, 6,updateHandler);
		  }
	  }
	}
  }

	@Override
	public void onRefresh() {
	     BelnotiaApplication.updateQuestionsFromServer(true, type(),updateHandler);
	}
	/**
	 * 停止刷新并更新显示的刷新时间
	 * */
	private void onLoad() {
		listV.stopRefresh();
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1; fields are not zero-padded, so 9:05 is shown
		// as 9:5.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		listV.setRefreshTime(month + "-" + day + " " + hour + ":" + minute);
	}

	@Override
	public void onLoadMore() {
		// The hasMore flag checked follows the same choice as type(): the combined flag in
		// my-posts mode, otherwise the English or composition flag.
		if (myApplication.isIsme() ? !BelnotiaApplication.isHasMore_com : isEnglish ? (!BelnotiaApplication.isHasMore_e)
				: (!BelnotiaApplication.isHasMore_c)) {
			// 没有更多了
			Toast.makeText(getActivity(), "没有更多了。", Toast.LENGTH_SHORT).show();
			listV.stopLoadMore();
		} else {
			// 有更多
			BelnotiaApplication.updateQuestionsFromServer(false,type(),updateHandler);
		}

	}

}
