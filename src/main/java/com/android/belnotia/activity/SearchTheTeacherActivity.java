/*
 * Lists teachers for a course id page by page and lets the user narrow the list. Each fetch builds
 * a TeacherListRequestArgs for kcid and a page and queues it on the Volley queue. The reply comes
 * to mHandler, which reads the parsed teachers from that args object, replaces the list on page 1
 * or appends to it otherwise, and refreshes MyAdapter. Pull-to-refresh and load-more drive the
 * shared page counter. The four category tabs open a grid of child courses from
 * BelnotiaApplication.sonClassList, and picking one reloads page 1 for that child's id.
 */
package com.android.belnotia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garrozo.belnotia.util.RelayoutViewTool;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.activity.view.Pop_Filter;
import com.android.belnotia.activity.view.Pop_Sort;
import com.android.belnotia.activity.view.XListView;
import com.android.belnotia.entity.Son;
import com.android.belnotia.entity.Sonclass;
import com.android.belnotia.entity.TeacherData;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.RequestArgs;
import com.android.belnotia.volley.TeacherListRequestArgs;
import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class SearchTheTeacherActivity extends BaseActivity implements
		View.OnClickListener, Pop_Filter.Callback, XListView.IXListViewListener {
	// 排序
	RelativeLayout sortLayout;
	// 筛选
	RelativeLayout filterLayout;
	// 分类
	RelativeLayout courseLayout;
	// 上层布局
	LinearLayout toplayout_;
	Pop_Filter pop_Filter;
	Pop_Sort pop_Sort;
	boolean pop_SortTag=false;
	/**
	 * True while the filter popup is open; it is set before the popup is shown and cleared by its
	 * dismiss listener, so the filter tab toggles the popup.
	 */
	boolean pop_FilterTag=false;
	/**
	 * The same array is handed to Pop_Sort on each show; it starts all false.
	 */
	boolean[] sortTag=new boolean[5];
	/**
	 * Passed to Pop_Filter on each show; only the first entry starts true, and onActivityResult
	 * calls reSetFilterTag with 1 for gender and 3 for learning method.
	 */
	boolean[] filterTag={true,false,false,false,false};
	private PopupWindow selectCourse_Pop=null;
	public static final String kcidKey="kcid";
	/**
	 * Course id used by every fetch; replaced by the launching intent and again by a child-course
	 * pick in addView.
	 */
	private int  kcid=2;
	public static final String titleKey="title";
	String titleStr="";
	public static final int GO_SelectGenderActivity=100;//性别
	public static final int GO_LearnWayActivity=101;
	DTextView title=null;
	XListView ptr_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchteacher);
		// Falls back to 2 when the intent carries no kcid.
		kcid = getIntent().getIntExtra(kcidKey, 2);
		titleStr=getIntent().getStringExtra(titleKey);
		mQueue= getRequestQueue();

		// mHandler uses ptr_list, which is only looked up below, so this reply must not be handled
		// before onCreate returns.
		getStartUpData(kcid, 1);
		title=(DTextView)findViewById(R.id.titleDT);
		setTitle(titleStr);
		DTextView return_dt=(DTextView)findViewById(R.id.return_dt);
		return_dt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		pop_Sort = new Pop_Sort();
		pop_Filter = new Pop_Filter(this);

		ptr_list = (XListView) findViewById(R.id.ptr_list);
		ptr_list.setXListViewListener(this);
		ptr_list.setPullLoadEnable(true);
		// 开启可以下拉刷新
		ptr_list.setPullRefreshEnable(true);
		ptr_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				ImageView view = (ImageView) itemView.findViewById(R.id.portrait);
				// Reads the teacher id that MyAdapter.getView stored as the row's tag, so the
				// position argument is not needed.
				int tid = (Integer) itemView.getTag();
				Intent in =new Intent(SearchTheTeacherActivity.this, TeacherActivity.class);
				in.putExtra("teacherdetailKey", tid);
				startActivity(in);
			}
		});

		toplayout_ = (LinearLayout) findViewById(R.id.toplayout_);
		courseLayout = (RelativeLayout) findViewById(R.id.courseLayout);
		courseLayout.setOnClickListener(this);
		sortLayout = (RelativeLayout) findViewById(R.id.sortLayout);
		sortLayout.setOnClickListener(this);
		filterLayout = (RelativeLayout) findViewById(R.id.filterLayout);
		filterLayout.setOnClickListener(this);

		musicalInstruments1 = (LinearLayout) findViewById(R.id.musicalInstruments1);
		musicalInstruments2 = (LinearLayout) findViewById(R.id.musicalInstruments2);
		musicalInstruments3 = (LinearLayout) findViewById(R.id.musicalInstruments3);
		musicalInstruments4 = (LinearLayout) findViewById(R.id.musicalInstruments4);

		musicalInstruments1.setOnClickListener(new showPopOnClick());
		musicalInstruments2.setOnClickListener(new showPopOnClick());
		musicalInstruments3.setOnClickListener(new showPopOnClick());
		musicalInstruments4.setOnClickListener(new showPopOnClick());

		if(BelnotiaApplication.sonClassList!=null){
			Log.d("---------------------", "size="+BelnotiaApplication.sonClassList.size());
		}
		

	}
	private void setTitle(String titleStr) {
		title.setText(titleStr);
	}
	
	

	/**
	 * Scans the whole list without stopping, so with duplicate names the last match wins; returns
	 * null when the list is null or empty or has no such name.
	 */
	private Sonclass getSonclass(String name){
		Sonclass sonclass=null;
		if(BelnotiaApplication.sonClassList!=null&&BelnotiaApplication.sonClassList.size()>0){
			
			for(Sonclass clas:BelnotiaApplication.sonClassList){
				if(name.equals(clas.name)){
					sonclass=clas;
				}
			}
			
			
			
		}
		return sonclass;
	}
	
	
	@Override
	public void onClick(View view) {
		Intent in=null;
		switch (view.getId()) {
			// These two ids belong to the filter popup; Pop_Filter passes the learning-method row's
			// click here through onClick() and opens the gender picker itself.
			case R.id.pop_select_2://性别
				in = new Intent(SearchTheTeacherActivity.this, SelectGenderActivity.class);
				// This request code routes the picked gender back to onActivityResult, which
				// writes it into pop_select[1].
				startActivityForResult(in, GO_SelectGenderActivity);
				break;
			case R.id.pop_select_4:
				in = new Intent(SearchTheTeacherActivity.this, LearnWayActivity.class);
				// This request code routes the chosen learning method to onActivityResult, which
				// writes it into pop_select[3].
				startActivityForResult(in, GO_LearnWayActivity);
				break;
			case R.id.courseLayout:
				// 跳转到课程界面
				Intent classificationIntent = new Intent(this,
						ClassificationActivity.class);
				startActivity(classificationIntent);
				break;
			case R.id.sortLayout:
				// false为取消，true 选中
				if (pop_Sort.mPopupWindow == null) {
					pop_Sort.showPopupWindow(getApplicationContext(),
							toplayout_, sortTag);
				} else {
					pop_Sort.showPopupWindow(getApplicationContext(),
							toplayout_, sortTag);
				}
				break;
			case R.id.filterLayout:
				// A tap while the filter popup is open closes it, and its dismiss listener then
				// clears pop_FilterTag.
				if(pop_FilterTag){
					pop_Filter.mPopupWindow.dismiss();
				}else{
					if(pop_Filter.mPopupWindow!=null&&pop_Filter.mPopupWindow.isShowing()&&pop_FilterTag){
						if(pop_Filter.mPopupWindow.isShowing()){
							pop_Filter.mPopupWindow.dismiss();
						}
					}else{
						pop_FilterTag=true;
						pop_Filter.showPopupWindow(this,toplayout_, filterTag);
						// Attached after showPopupWindow, since mPopupWindow may be null until the
						// first show; every dismissal resets the flag so the next tap opens the
						// popup again.
						pop_Filter.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								pop_FilterTag=false;
							}
						});
					}

				}
			break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; a picker that returns no Intent leaves the filter
		// unchanged because data is null.
		if(requestCode==GO_SelectGenderActivity){
			if(data!=null){
				String gender = data.getStringExtra("Gender");
				pop_Filter.pop_select[1].setText(gender);
				pop_Filter.reSetFilterTag(1);//1为性别
			}
			
		}else if(requestCode==GO_LearnWayActivity){
			if(data!=null){
				String str=data.getStringExtra("LearnWayStr");
				Log.d("----onActivityResult---", "str="+str);
				pop_Filter.pop_select[3].setText(str);
				pop_Filter.reSetFilterTag(3);//3为学习方式
			}
			
			
		}
		
	}

	/**
	 * Pop_Filter passes the learning-method row's click to this listener.
	 */
	@Override
	public View.OnClickListener onClick() {
		// Returning the activity makes those clicks land in onClick(View) above.
		return this;
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};
	
	private void getStartUpData(int kcid,int page){
		// Stored in a field because mHandler reads the parsed teacher list from this object when
		// the reply arrives; each call replaces it.
		teacherListRequestArgs = new TeacherListRequestArgs(kcid, page);
		try {
			ArgsJsonObjectRequest request = new ArgsJsonObjectRequest(
					Request.Method.GET, teacherListRequestArgs, mHandler);
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * A value of 1 means the next reply replaces the list, and any higher value means it is
	 * appended; onRefresh, onLoadMore and child-course picks all set it.
	 */
	int page=1;
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so the refresh and load-more indicators stop for every
			// message, whether or not it succeeded.
			onLoad();
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestArgs.GET_DATA_SUCCESS:
				closeProgressBar();
				if(page==1){
					// Page 1 swaps in a new list object; the adapter reads TeacherDataList on each
					// call, so it sees the swap.
					TeacherDataList=teacherListRequestArgs.getTeacherList();
				}else{
					// Appending assumes a page-1 reply has already set TeacherDataList; for
					// example, 10 rows on page 1 plus 10 on page 2 give 20.
					TeacherDataList.addAll(teacherListRequestArgs.getTeacherList());
				}
				// The adapter is created and attached once; later replies only notify it.
				if(adapter==null){
					adapter = new MyAdapter();
					ptr_list.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
				break;
			default:
				break;
			}
		}
		
	};
	
	
	LinearLayout musicalInstruments1;
	LinearLayout musicalInstruments2;
	LinearLayout musicalInstruments3;
	LinearLayout musicalInstruments4;
	DTextView ourseName=null;
	/**
	 * Indexed by the tab position set in showPopOnClick, so the first tab maps to index 0.
	 */
	String[] courseArray={"小学","初中","高中","艺术"};
	
	TeacherListRequestArgs teacherListRequestArgs;
	private ArrayList<TeacherData> TeacherDataList;
	public class showPopOnClick implements View.OnClickListener {
	/**
	 * An unrecognised id leaves index at its previous value, which is 0 on first use.
	 */
	int index=0;
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.musicalInstruments1:
				index=0;
				break;
			case R.id.musicalInstruments2:
				index=1;
				break;
			case R.id.musicalInstruments3:
				index=2;
				break;
			case R.id.musicalInstruments4:
				index=3;
				break;
			default:
				break;
			}
			// Looks up by name, so the labels in courseArray must equal Sonclass.name. No match
			// yields null, and showSelectCoursePop and resetPopWindow then change nothing.
			Sonclass sonclass=getSonclass(courseArray[index]);
			// When the course popup is already open, its grid is refilled in place instead of a
			// second popup being opened.
			if (selectCourse_Pop != null && selectCourse_Pop.isShowing()) {
				resetPopWindow(sonclass);
			} else {
				showSelectCoursePop(sonclass);
			}
		}
	}
	
	
	/**
	 * Reuses ourseName and CourseLayout from the last showSelectCoursePop; it is only called while
	 * that popup is showing, so both are set.
	 */
	private void resetPopWindow(Sonclass sonclass){
		if(sonclass!=null){
			ourseName.setText(sonclass.name);
			addView(CourseLayout,sonclass);
		}
	}
	
	
	private void showSelectCoursePop(Sonclass sonclass) {
		if(sonclass!=null){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh layout is inflated on every opening and scaled by screenWidthScale like the
			// other views here.
			View outerView = inflater.inflate(R.layout.pop_selectcourse, null);
			RelayoutViewTool.relayoutViewWithScale(outerView,
					BelnotiaApplication.screenWidthScale);
			
			ourseName = (DTextView) outerView.findViewById(R.id.courseName);
			ourseName.setText(sonclass.name);
			CourseLayout = (LinearLayout) outerView
					.findViewById(R.id.CourseLayout);
			addView(CourseLayout,sonclass);
			selectCourse_Pop = new PopupWindow(outerView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The background drawable is set together with setOutsideTouchable so that a touch
			// outside the popup dismisses it; the colour is black at alpha 0xb0, which dims what
			// lies behind.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			selectCourse_Pop.setBackgroundDrawable(dw);
			selectCourse_Pop.setOutsideTouchable(true);
			// Drops down under the tab row at full width and only as tall as its grid.
			selectCourse_Pop.showAsDropDown(findViewById(R.id.musicalInstrumentsLayout));
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// Any key, not only Back, closes the course popup and is consumed; the key gets default
		// handling only when the popup is closed.
		if (selectCourse_Pop != null && selectCourse_Pop.isShowing()) {
			selectCourse_Pop.dismiss();
			b=true;
		}else{
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	};

	LinearLayout CourseLayout;

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TeacherDataList == null ? 1 : TeacherDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return TeacherDataList == null ? null : TeacherDataList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeacherData data = TeacherDataList.get(position);
			View currentView=View.inflate(getApplicationContext(),
					R.layout.common_item_searchteacher, null);
			//设置该老师的id
			currentView.setTag(data.tid);
			RelayoutViewTool.relayoutViewWithScale(currentView,
					BelnotiaApplication.screenWidthScale);
			ImageView portrait = (ImageView) currentView.findViewById(R.id.portrait);
			ImageLoader.getInstance().displayImage(data.userpic, portrait);
			DTextView name = (DTextView) currentView.findViewById(R.id.name);
			name.setText(data.name);
			DTextView body = (DTextView) currentView.findViewById(R.id.body);
			body.setText(data.smalltext);
			DTextView address = (DTextView) currentView
					.findViewById(R.id.address);
			address.setText("地址：" + data.address);
			DTextView year_text = (DTextView) currentView
					.findViewById(R.id.year_text);
			year_text.setText(data.age);
			DTextView price = (DTextView) currentView.findViewById(R.id.price);
			// Concatenating with a string turns the price into text, so setText never takes a
			// number for a resource id.
			price.setText("" + data.price);
			return currentView;
		}

	}

	MyAdapter adapter;

	private void onLoad() {
		ptr_list.stopLoadMore();
		ptr_list.stopRefresh();
		// Calendar.MONTH counts from 0, hence the +1; the fields are not zero-padded, so a minute
		// of 5 shows as 5, not 05.
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		ptr_list.setRefreshTime(month + "-" + day + " " + hour + ":" + minute);
	}

	@Override
	public void onRefresh() {
		// Starting over at page 1 makes the reply replace the list.
		page=1;
		getStartUpData(kcid, page);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, so the first load-more asks for page 2.
		page++;
		getStartUpData(kcid, page);
	}

	/**
	 * Fills CourseLayout with rows of four cells, one cell per child course of sonclass, and wires
	 * each visible cell to reload the teacher list.
	 */
	private void addView(LinearLayout CourseLayout,final Sonclass sonclass) {
		int count = 4;
		CourseLayout.removeAllViews();
		int topBottomMargin=15;
		// Runs size/4 + 1 rows: 6 children give rows 0 and 1, which is eight cells with the last
		// two hidden, while 8 children give three rows with the third all hidden.
		for (int i = 0; i <= sonclass.sonList.size() / count; i++) {
			final LinearLayout linearLayout_inner = new LinearLayout(this);
			linearLayout_inner.setId(12345 + i);
			linearLayout_inner.setGravity(Gravity.CENTER);
			linearLayout_inner.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			for (int j = 0; j < count; j++) {
				DTextView dTextView = new DTextView(getApplicationContext());
				// Cells are 80 by 35 units scaled by screenWidthScale; column 0 gets a left margin
				// of 1 and column 2 a right margin of 1, and every other side gets 15.
				int width = (int) (80 * BelnotiaApplication.screenWidthScale);
				int height = (int) (35 * BelnotiaApplication.screenWidthScale);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						width, height);
				if (j == 0) {
					layoutParams.setMargins(1, topBottomMargin, topBottomMargin, topBottomMargin);
				} else if (j == 2) {
					layoutParams.setMargins(topBottomMargin, topBottomMargin, 1, topBottomMargin);

				} else {
					layoutParams.setMargins(topBottomMargin, topBottomMargin, topBottomMargin, topBottomMargin);

				}
				dTextView.setLayoutParams(layoutParams);
				dTextView.setGravity(Gravity.CENTER);
				dTextView.setTextSize(20);
				// The child index is row times four plus column, so row 1, column 2 is child 6;
				// past the end the cell is made INVISIBLE so it keeps its space and the columns
				// stay aligned.
				if (i * count + j < sonclass.sonList.size()) {
					dTextView.setText(sonclass.sonList.get(i * count + j).name);
					dTextView.setTag(sonclass.sonList.get(i * count + j));
					dTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Son son = (Son) view.getTag();

							//通过这个id去查询相应的老师列表
							getStartUpData(kcid = son.id, page = 1);
							// mHandler closes this progress bar when the reply succeeds.
							startProgressBar();
							selectCourse_Pop.dismiss();
							String title=sonclass.name+"->"+son.name;
							setTitle(title);
						}
					});
				} else {
					dTextView.setVisibility(View.INVISIBLE);
				}
				linearLayout_inner.addView(dTextView);
			}
			CourseLayout.addView(linearLayout_inner);
		}
	}




}
