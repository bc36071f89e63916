/*
 * Base fragment that switches between a login prompt and a pull-to-refresh list according to login
 * state, and hands out one lazily built Volley request queue. Once onActivityCreated has looked up
 * both views in the host activity, onResume shows the list only when BelnotiaApplication.isLogin
 * is true. A login result code of 1000 reveals the list straight away, and the register and login
 * buttons open those screens.
 */
package com.android.belnotia.activity.fragmentpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.LoginActivity;
import com.android.belnotia.activity.RegisterActivity;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.activity.view.pulltorefresh.PullToRefreshListView;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseFragment2 extends BaseFragment implements View.OnClickListener {
	public RequestQueue mQueue =null;//在fragment统一请求

	protected PullToRefreshListView pullToRefreshListView;
	protected View unLogin;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both views are looked up in the host activity rather than in this fragment's own view,
		// so a subclass's layout must already hold these ids; onResume and onActivityResult use
		// them without null checks.
		unLogin=getActivity().findViewById(R.id.unlogin);
		pullToRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.ptr_list);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1000 counts as a successful login here; other codes leave the
		// visibility as it was, and the next onResume works it out again from isLogin.
		if (resultCode==1000) {
			unLogin.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
		}

	}
	@Override
	public void onResume() {

		super.onResume();
		// Visibility is worked out again on every resume, so a login or logout made elsewhere
		// shows once the fragment comes back.
		if(BelnotiaApplication.isLogin){
		    unLogin.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
		}else{
			unLogin.setVisibility(View.VISIBLE);
			pullToRefreshListView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * 设置每个fragmentpage的标题栏
	 * */
	@Override
	public void setTitle(String titleStr) {
		DTextView title = (DTextView) getActivity().findViewById(
				R.id.title_DText);
		title.setText(titleStr);
	}


	@Override
	public RequestQueue getRequestQueue(){
		// Built once per fragment instance from the application context; later calls return the
		// same queue.
		if(mQueue==null){
			mQueue=Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		return mQueue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regiestBtn:
			Intent registerIntent = new Intent(getActivity(),
					RegisterActivity.class);
			getActivity().startActivity(registerIntent);
			break;
		case R.id.loginBtn:
			Intent in = new Intent(getActivity(), LoginActivity.class);
			// Started from the fragment with request code 1, so the result comes back to
			// onActivityResult above; the register screen is started from the activity and reports
			// nothing back here.
			startActivityForResult(in, 1);
			break;

		default:
			break;
		}
	}


}
