/*
 * Shows one teacher's profile inside a pull-to-zoom scroll view and lets the user switch between
 * two fragments, place a call, share, or go on to booking. onCreate builds the scroll view's
 * header, zoom and content parts, binds the views and tabs, then queues a Volley request for the
 * teacher id passed in the intent. When the request reports success through handler, the
 * TeacherDetail it holds fills the header texts and refreshes whichever fragment currentFragment
 * names. Until then detail is null, so tab switches and the booking button skip anything that
 * needs it. onDestroy clears the static Util teacher fields and stops the queue.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.belnotia.util.Share;
import com.garrozo.belnotia.util.Util;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.fragmentpage.TeachingCaseFragment;
import com.android.belnotia.activity.fragmentpage.TeachingExperienceFragment;
import com.android.belnotia.activity.view.PullToZoomScrollViewEx;
import com.android.belnotia.entity.TeacherDetail;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.GetTeacherDetailRequest;
import com.android.belnotia.volley.RequestArgs;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class TeacherActivity extends FragmentActivity {
	ImageView teacher_image;
	TextView teacher_name, teacher_price, praise_text, subject_text,
			attention_text, information_introduction, information_address,
			information_education;

	public static final String TEACHERDETAIL_KEY = "teacherdetailKey";
	/**
	 * Values of currentFragment, naming which of the two fragments is visible.
	 */
	static final int Experience = 1;
	static final int Case = 2;
	TeachingExperienceFragment exFragment;
	TeachingCaseFragment caseFragment;
	int currentFragment;
	TextView experienceTv, caseTv;
	View backV;
	RequestQueue mQueue;
	GetTeacherDetailRequest getTeacherDetailRequest;
	/**
	 * Replaced in onCreate by the intent extra, which reads as 0 when absent.
	 */
	int tid = -1;
	private View titleBackV;
	private TeacherDetail detail;
	private PullToZoomScrollViewEx scrollView;
	/**
	 * Given to exFragment only; any message it receives redraws the scroll view and scrolls it to
	 * the bottom.
	 */
	private Handler updateScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scrollView.invalidate();
			scrollView.getScrollView().fullScroll(View.FOCUS_DOWN);
		};
	};
	/**
	 * Created on the main thread, so views can be updated here; message codes other than
	 * GET_DATA_SUCCESS are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message message) {
			switch (message.what) {
			case RequestArgs.GET_DATA_SUCCESS:
				// detail is read from the same request object that getStartUpData queued.
				detail = getTeacherDetailRequest.GetTeacherDetail();
				initData();
				if (currentFragment == Experience)
					exFragment.refresh(detail, scrollView);
				else
					caseFragment.refresh(detail, scrollView);
				break;
			}
		}
	};
	View zoomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher);
		// Must run before initView, which finds views inside the inflated content view and calls
		// methods on scrollView.
		loadViewForCode();
		tid = getIntent().getIntExtra(TEACHERDETAIL_KEY, 0);
		// The queue exists before getStartUpData adds to it and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		initView();
		getStartUpData(getIntent().getIntExtra(TEACHERDETAIL_KEY, 0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void loadViewForCode() {
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.teacher_profile_head_view, null, false);
		zoomView = LayoutInflater.from(this).inflate(
				R.layout.teacher_profile_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.teacher_profile_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
	}

	/**
	 * Called only after a successful response, once detail is set. smallprice is compared with
	 * equals, so it must be non-null; "80" shows as 80元/小时 and an empty price leaves the text
	 * blank.
	 */
	public void initData() {
		ImageLoader.getInstance().displayImage(detail.userpic, teacher_image);

		teacher_name.setText(detail.name);
		if (detail.smallprice.equals(""))
			teacher_price.setText("");
		else
			teacher_price.setText(detail.smallprice + "元/小时");
		information_introduction.setText(detail.smalltext);// 简介
		// A comment value of 95 shows as 95%.
		praise_text.setText(detail.comment + "%");// 好评率
		information_education.setText(detail.Education);
		information_address.setText(detail.Address);
		// Returns to the top so the newly filled header is visible.
		scrollView.scrollTo(0, 0);
	}

	public void initView() {
		titleBackV = findViewById(R.id.teacher_title_backTv);
		scrollView.setTitle(titleBackV);
		scrollView
				.setListener(new PullToZoomScrollViewEx.ChangeTitleListener() {

					@Override
					public void changeTitle(float alpha) {
						// Only the end values are applied, so the title background is either fully
						// hidden or fully shown, never half faded.
						if (alpha == 0 || alpha == 1) {
							titleBackV.setAlpha(alpha);
						}
					}
				});
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenHeight = displayMetrics.heightPixels;
		int mScreenWidth = displayMetrics.widthPixels;

		// 头部区域按 16:9 比例显示
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
		// For a screen 1080 pixels wide the header is 9 × 67.5 = 607.5, truncated to 607 pixels
		// tall.
		scrollView.setHeaderLayoutParams(headerParams);
		/************************* 教学 **************************************************/
		exFragment = new TeachingExperienceFragment();
		exFragment.setHandler(updateScrollHandler);
		Log.i("", "new experience fragment over");
		caseFragment = new TeachingCaseFragment();
		Log.i("", "new case fragment over");
		// Both fragments share one container; the case fragment is added and then hidden, so the
		// experience tab is what shows first, matching currentFragment.
		getFragmentManager().beginTransaction()
				.add(R.id.teacher_profile_fragment, exFragment).commit();
		getFragmentManager().beginTransaction()
				.add(R.id.teacher_profile_fragment, caseFragment).commit();
		getFragmentManager().beginTransaction().hide(caseFragment).commit();
		Log.i("", "change experience fragment over");
		currentFragment = Experience;
		experienceTv = (TextView) findViewById(R.id.teacher_profile_experienceTv);
		experienceTv.setBackgroundColor(0xffffffff);
		experienceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab already shown does nothing. Otherwise the styles and
				// backgrounds swap, 0xffffffff for the selected tab and 0xfff5f6f3 for the other,
				// and the fragment is refreshed only once detail has loaded.
				if (currentFragment != Experience) {
					currentFragment = Experience;
					experienceTv
							.setTextAppearance(TeacherActivity.this,
									R.style.teacher_experience_selected);
					experienceTv.setBackgroundColor(0xffffffff);
					caseTv.setTextAppearance(TeacherActivity.this,
							R.style.teacher_case_unselected);
					caseTv.setBackgroundColor(0xfff5f6f3);
					getFragmentManager().beginTransaction()
							.hide(caseFragment).show(exFragment).commit();
					if (detail != null)
						exFragment.refresh(detail, scrollView);
					scrollView.invalidate();
				}
			}
		});
		caseTv = (TextView) findViewById(R.id.teacher_profile_casesTv);
		caseTv.setBackgroundColor(0xfff5f6f3);
		caseTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the experience tab handler with the roles swapped.
				if (currentFragment != Case) {
					currentFragment = Case;
					experienceTv.setTextAppearance(TeacherActivity.this,
							R.style.teacher_experience_unselected);
					experienceTv.setBackgroundColor(0xfff5f6f3);
					caseTv.setTextAppearance(TeacherActivity.this,
							R.style.teacher_case_selected);
					caseTv.setBackgroundColor(0xffffffff);
					getFragmentManager().beginTransaction()
							.hide(exFragment).show(caseFragment).commit();
					Log.i("", "new experience fragment over");
					if (detail != null)
						caseFragment.refresh(detail, scrollView);
					scrollView.invalidate();
				}
			}
		});

		findViewById(R.id.teacher_title_backV).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:000-0000-0000"));
				startActivity(intent);
			}
		});

		findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user tapping before the detail has loaded gets no response, because
				// the booking screen needs the picture and name from detail.
				if (!BelnotiaApplication.mApplication.isIslogin()) {
					Toast.makeText(TeacherActivity.this, "请先登陆", Toast.LENGTH_SHORT)
							.show();
				} else if (detail != null) {
					Intent in = new Intent(TeacherActivity.this,
							BookTeacherActivity.class);
					in.putExtra("tid", tid);
					in.putExtra("userpic", detail.userpic);
					in.putExtra("name", detail.name);
					startActivity(in);
				}
			}
		});

		findViewById(R.id.teacher_title_shareV).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Share.share(TeacherActivity.this, "文字内容",
								"http://www.tutorapp.example");
					}
				});

		/************************* 老师信息 **************************************************/
		teacher_price = (TextView) findViewById(R.id.teacher_profile_priceTv);
		teacher_name = (TextView) findViewById(R.id.teacher_profile_nameTv);
		teacher_image = (ImageView) findViewById(R.id.teacher_profile_imgV);
		// A bitmap held in Util.teacherImg is shown until ImageLoader replaces it with
		// detail.userpic.
		if (Util.teacherImg != null)
			teacher_image.setImageBitmap(Util.teacherImg);

		praise_text = (TextView) findViewById(R.id.teacher_profile_praiseTv);
		subject_text = (TextView) findViewById(R.id.teacher_profile_subjectCountTv);
		attention_text = (TextView) findViewById(R.id.teacher_profile_attentionCountTv);
		information_address = (TextView) findViewById(R.id.teacher_profile_resident);
		information_education = (TextView) findViewById(R.id.teacher_profile_education);
		information_introduction = (TextView) findViewById(R.id.teacher_profile_introduction);
		scrollView.setFocusableInTouchMode(true);
	}

	/**
	 * The response comes back on handler; an exception while building or queuing the request is
	 * only printed, leaving the screen with its initial views.
	 */
	private void getStartUpData(int tid) {
		getTeacherDetailRequest = new GetTeacherDetailRequest(tid);
		try {
			ArgsJsonObjectRequest request = new ArgsJsonObjectRequest(
					Request.Method.GET, getTeacherDetailRequest, handler);
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With onPause, reports the start and end of each visit to this screen to the analytics agent.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static Util.teacher and Util.teacherImg, and stops the queue so no more
		// requests are dispatched.
		Util.teacher = null;
		Util.teacherImg = null;
		mQueue.stop();
	}

}
