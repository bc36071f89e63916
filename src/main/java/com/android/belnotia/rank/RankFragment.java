/*
 * Shows a ranking list in a pull-to-refresh XListView, with loading more turned off. setType
 * records which ranking to show and requests it through Internet.getRank, and every pull refresh
 * repeats that request. The reply reaches the handler, which ends the refresh animation and then
 * acts on msg.what. On 0 it binds or updates the adapter and stamps the refresh time; on any other
 * code it shows a network-error toast. Because the handler touches listView, setType must come
 * after onCreateView.
 */
package com.android.belnotia.rank;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.belnotia.R;
import com.belnotia.engilsh.adapter.RankAdapter;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Util;
import com.android.belnotia.activity.view.XListView;

import java.util.Calendar;

/**
 * 排行的listView
 *
 */
public class RankFragment extends Fragment implements XListView.IXListViewListener{

	/**
	 * Passed to each rank request, and to the adapter only when it is first built, so the adapter
	 * keeps the value it was created with.
	 */
	private boolean isComment;
	private XListView listView;
	private View contentView;
	RankAdapter adapter ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_rank, null);
		listView = (XListView) contentView.findViewById(R.id.commentRankListV);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		return contentView;
	}
	
	/**
	 * 用来设置是评论还是老师的排行
	 * @param isComment
	 */
	public void setType(boolean isComment){
		this.isComment = isComment;
		getRank();
	}

	/**
	 * 根据评论或者老师拿排行数据
	 */
	private void getRank() {

		Internet.getRank(isComment,handler);
		
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so the pull-refresh indicator stops on failure as well as
			// success.
			listView.stopRefresh();
			switch (msg.what) {
			case 0:
				// The first successful reply constructs and binds the adapter; later replies only
				// hand it MyApplication.rankList.
				if (adapter==null) {
					adapter = new RankAdapter(getActivity(),isComment);
					listView.setAdapter(adapter);
				} else {
					adapter.setList(MyApplication.rankList);
				}
				
				Calendar ca = Calendar.getInstance();
				// MONTH is zero-based, so +1. The label
				// reads like "3-7 9:5", with no zero padding.
				int month =ca.get(Calendar.MONTH)+1;
				int   day   =   ca.get(Calendar.DATE); 
				int h= ca.get(Calendar.HOUR_OF_DAY);  
				int min= ca.get(Calendar.MINUTE);  
				listView.setRefreshTime(month+"-"+day+" "+h+":"+min);
				break;
			default:
				Util.Toast.makeText(getActivity(), "网络错误", Util.Toast.LENGTH_SHORT).show();
			break;
			}
			
		};
	};

	@Override
	public void onRefresh() {
		getRank();
	}

	@Override
	public void onLoadMore() {
		//不用加载
	}
}
