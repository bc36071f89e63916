/*
 * Home page that shows the combined question list and a row of category entries. initView starts a
 * type-0 fetch and binds an adapter to BelnotiaApplication.com_questionList. Every finished fetch
 * comes back through updateHandler, which rebinds the list, refreshes the adapter and stops both
 * pull indicators. Pull-to-refresh fetches again, load-more asks for more only while isHasMore_com
 * is true, and four of the category buttons open SearchTheTeacherActivity with a kcid and a title.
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
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.SearchTheTeacherActivity;
import com.android.belnotia.activity.view.XListView;
import com.android.belnotia.adapter.FindAskAdapter;

import java.util.Calendar;

public class HomeFragment extends Fragment implements XListView.IXListViewListener ,View.OnClickListener{

	private XListView mListView;
	FindAskAdapter  mAdapter;
	private Handler updateHandler=new Handler(){//接受处理数据后通知去更新界面
    	@Override
    	public void handleMessage(Message msg){
			// msg.what is not examined, so every reply, a failed fetch included, rebinds the
			// current list and stops the indicators.
			mAdapter.setList(BelnotiaApplication.com_questionList);//数据更新到适配器
    		mAdapter.notifyDataSetChanged();
			onLoad();
    	}
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_home, null);
		initView(contentView);
		return contentView;
	}

	private void initView(View contentView) {
		mListView = (XListView)contentView.findViewById(R.id.listView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		
		// A fetch starts every time the view is created, even if com_questionList already holds
		// data.
		BelnotiaApplication.updateQuestionsFromServer(true, 0,updateHandler);     //获取问题列表
		
		mAdapter = new FindAskAdapter(getActivity(), BelnotiaApplication.com_questionList, 3);
		mListView.setAdapter(mAdapter);
		
		contentView.findViewById(R.id.elementary).setOnClickListener(this);
		contentView.findViewById(R.id.juniorHigh).setOnClickListener(this);
		contentView.findViewById(R.id.high).setOnClickListener(this);
		contentView.findViewById(R.id.art).setOnClickListener(this);
		contentView.findViewById(R.id.task).setOnClickListener(this);
		contentView.findViewById(R.id.read).setOnClickListener(this);
		contentView.findViewById(R.id.home_menu).setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
	     BelnotiaApplication.updateQuestionsFromServer(true, 0,updateHandler);
	}

	// 停止刷新，设置显示的内容
		private void onLoad() {
			mListView.stopRefresh();
			// Both indicators are stopped because this one handler answers both refresh and
			// load-more.
			mListView.stopLoadMore();
			Calendar calendar = Calendar.getInstance();  // 设置刷新的时间
			// Calendar.MONTH counts from 0, so 1 is added; for example, 5 March at 14:07 is shown
			// as 3-5 14:7.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			mListView.setRefreshTime(month + "-" + day+ " " + hour + ":" + minute);
		}
		@Override
		public void onLoadMore() {
			if(!BelnotiaApplication.isHasMore_com){
				mListView.stopLoadMore();
				Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
			}else{
				// This call passes false where onRefresh passes true, so the fetch is flagged as a
				// load-more request.
				BelnotiaApplication.updateQuestionsFromServer(false, 0,updateHandler);
			}
		}

	@Override
	public void onClick(View v) {
		// One intent serves every case, but task and read never start it; they only show a
		// coming-soon toast.
		Intent in = new Intent(getActivity(), SearchTheTeacherActivity.class);
		switch (v.getId()) {
		case R.id.elementary:
			// Each category button passes its own kcid and title: elementary 22, juniorHigh 24,
			// high 25, art 2.
			in.putExtra("kcid", 22);
			in.putExtra("title", "小学辅导");
			getActivity().startActivity(in);
			break;
		case R.id.juniorHigh:
			in.putExtra("kcid", 24);
			in.putExtra("title", "初中辅导");
			getActivity().startActivity(in);
			break;
		case R.id.high:
			in.putExtra("kcid", 25);
			in.putExtra("title", "高中辅导");
			getActivity().startActivity(in);
			break;
		case R.id.art:
			in.putExtra("kcid", 2);
			in.putExtra("title", "艺术辅导");
			getActivity().startActivity(in);
			break;
		case R.id.task:
		case R.id.read:
			Toast.makeText(getActivity(), "努力开发中，敬请期待。", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

	}
}
