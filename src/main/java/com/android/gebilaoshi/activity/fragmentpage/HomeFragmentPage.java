/*
 * Builds the home screen: a looping banner pager of ads with page dots, four featured-teacher
 * cards, and category tiles that open a teacher search. onActivityCreated creates mHandler, binds
 * the views in getControl, and then calls getData, which queues a GET request carrying mHandler
 * and requestArgs. The handler's success case reads HomeData back from requestArgs, fills the
 * banner through addViewPager and fills the cards through initTecherView. The same handler drives
 * auto-advance by posting message 0 every sleepTime ms while the application's isRun is true and
 * isDown is false. onPause clears isRun and drops all queued messages, which halts that chain.
 */
package com.android.gebilaoshi.activity.fragmentpage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrozo.belnotia.util.BitmapUtil;
import com.garrozo.belnotia.util.ChangeViewSizeUtil;
import com.garrozo.belnotia.util.RelayoutViewTool;
import com.garrozo.belnotia.util.RemoteImageHelper;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.SearchTheTeacherActivity;
import com.android.belnotia.activity.TeacherActivity;
import com.android.belnotia.activity.WebViewActivity;
import com.android.belnotia.activity.fragmentpage.BaseFragment;
import com.android.belnotia.activity.view.DTextView;
import com.android.belnotia.activity.view.focusviewpager.InfiniteLoopViewPager;
import com.android.belnotia.activity.view.focusviewpager.InfiniteLoopViewPagerAdapter;
import com.android.belnotia.activity.view.focusviewpager.MyPagerAdapter;
import com.android.belnotia.activity.view.focusviewpager.MyViewPager;
import com.android.belnotia.entity.AD_Entity;
import com.android.belnotia.entity.HomeData;
import com.android.belnotia.entity.TeacherHomeEntity;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.HomeRequestArgs;
import com.android.belnotia.volley.RequestArgs;
import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeFragmentPage extends BaseFragment implements OnClickListener {
	/**
	 * Banner pager. Its adapter wraps MyLoopViewPagerAdatper, which builds one ImageView per ad.
	 */
	private InfiniteLoopViewPager promotionViewPager;
	/**
	 * Created once, on the first addViewPager call. Later refreshes reuse it and only call
	 * notifyDataSetChanged.
	 */
	private InfiniteLoopViewPagerAdapter pagerAdapter;
	private RelativeLayout teacher_layout_1, teacher_layout_2,
			teacher_layout_3, teacher_layout_4;
	private ImageView teacher_imagei1, teacher_imagei2, teacher_imagei3,
			teacher_imagei4;
	private DTextView teacherName1, teacherName2, teacherName3, teacherName4,
			teacherCourse1, teacherCourse2, teacherCourse3, teacherCourse4,
			teacherPrice1, teacherPrice2, teacherPrice3, teacherPrice4;

	/**
	 * One indicator per ad, rebuilt by initDots. Enabled dots are ordinary; the disabled dot marks
	 * the page at currentIndex.
	 */
	private ImageView[] dots;
	/**
	 * ImageViews built in addViewPager, one per ad. Its size is the ad count used by getCount, by
	 * the dot count and by the modulo in onPageScrolled.
	 */
	private List<ImageView> views;

	private LinearLayout musicalInstruments1, musicalInstruments2,
			musicalInstruments3, musicalInstruments4;

	/**
	 * Kept across onCreateView calls, so the inflated and rescaled layout is reused when the
	 * fragment's view is recreated.
	 */
	public View homeView;
	public BelnotiaApplication myApplocation;

	/**
	 * Index of the dot that is currently disabled. It is reset to 0 whenever the dots are rebuilt.
	 */
	private int currentIndex;

	/**
	 * Created in onActivityCreated. It must exist before getData, which hands it to the request,
	 * and before addViewPager, which posts the auto-advance message to it.
	 */
	private Handler mHandler;
	private final int MESSAGE_VIEWPAGER_AUTO_JUMP = 200;
	/**
	 * Delay in milliseconds between automatic banner advances.
	 */
	private int sleepTime = 3 * 1000;
	private int dot_index = 0;
	/**
	 * Image URLs in ad order, parallel to views. instantiateItem indexes it with position modulo
	 * the ad count.
	 */
	private List<String> urlList = null;

	LinearLayout high_School, elementary_School, art, toStudyAbroad;
	/**
	 * Replaced on every getData call. The GET_DATA_SUCCESS case reads the parsed HomeData from
	 * this same object.
	 */
	HomeRequestArgs requestArgs = null;
	/**
	 * Last loaded data. getTeacherID and instantiateItem read it, so card clicks and banner pages
	 * depend on a successful load.
	 */
	private HomeData homeData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Scaling happens together with inflation, so a reused view is not passed through the
		// scaling tool a second time.
		if (homeView == null) {
			homeView = inflater.inflate(R.layout.common_fragment_home, null);

			RelayoutViewTool.relayoutViewWithScale(homeView,
					BelnotiaApplication.screenWidthScale);
		}
		// A reused homeView may still be attached to an earlier container. Android refuses to add
		// a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) homeView.getParent();
		if (parent != null) {
			parent.removeView(homeView);
		}
		return homeView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		myApplocation = (BelnotiaApplication) getActivity().getApplication();
		mQueue = getRequestQueue();
		// One handler serves both the request results and the auto-advance timer.
		// removeCallbacksAndMessages(null) on it therefore drops whatever of either kind is
		// queued.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Moves one page ahead with animation, then reschedules itself only while isRun is
				// true and isDown is false. Otherwise the chain ends until message 1 or
				// addViewPager posts again.
				case 0:
					promotionViewPager.setCurrentItem(
							promotionViewPager.getCurrentItem() + 1, true);

					if (myApplocation.isRun && !myApplocation.isDown) {
						sendEmptyMessageDelayed(0, sleepTime);
					}

					break;
				// Restarts the chain without moving the pager. The next advance comes sleepTime ms
				// later, under the same isRun and isDown condition.
				case 1:
					if (myApplocation.isRun && !myApplocation.isDown) {
						sendEmptyMessageDelayed(0, sleepTime);
					}
					break;
				// The banner and the cards are each filled only when their own list is non-empty,
				// so a response lacking one list leaves that section as it was.
				case RequestArgs.GET_DATA_SUCCESS:
					homeData = requestArgs.getHomeData();
					if (homeData != null) {
						if (homeData.AD_EntityList != null
								&& homeData.AD_EntityList.size() > 0) {
							addViewPager(homeData.AD_EntityList);
							pagerAdapter.notifyDataSetChanged();
						}

						if (homeData.TeacherHomeEntityList != null
								&& homeData.TeacherHomeEntityList.size() > 0) {
							initTecherView(homeData.TeacherHomeEntityList);
						}
					}

					break;
				// Only shows a toast. The banner and cards keep whatever they showed before.
				case RequestArgs.GET_DATA_FAILED:
					Toast.makeText(myApplocation, "获取数据失败！",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// getControl binds the views before getData starts the request, because the success case
		// writes into those views.
		getControl();
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the flag the timer checks but posts nothing. Advancing resumes only after a message
		// 1 or a new addViewPager call.
		myApplocation.isRun = true;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing all messages cuts the auto-advance chain. With isRun false, message 1 will not
		// restart it either.
		myApplocation.isRun = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Looks up every view the page writes to and registers this fragment as the click listener for
	 * the eight category tiles and the four teacher cards. These fields must be assigned before
	 * any data arrives.
	 */
	public void getControl() {

		elementary_School = (LinearLayout) homeView
				.findViewById(R.id.elementary_School);
		high_School = (LinearLayout) homeView.findViewById(R.id.high_School);
		toStudyAbroad = (LinearLayout) homeView.findViewById(R.id.toStudyAbroad);
		art = (LinearLayout) homeView.findViewById(R.id.art);

		elementary_School.setOnClickListener(this);
		high_School.setOnClickListener(this);
		toStudyAbroad.setOnClickListener(this);
		art.setOnClickListener(this);

		promotionViewPager = (InfiniteLoopViewPager) homeView
				.findViewById(R.id.promotion_activity_vp);
		promotionViewPager.setPageMargin(0);

		teacher_layout_1 = (RelativeLayout) homeView
				.findViewById(R.id.teacher_layout_1);
		teacher_imagei1 = (ImageView) homeView
				.findViewById(R.id.teacher_imagei1);
		teacherName1 = (DTextView) homeView.findViewById(R.id.teacherName1);
		teacherCourse1 = (DTextView) homeView.findViewById(R.id.teacherCourse1);
		teacherPrice1 = (DTextView) homeView.findViewById(R.id.teacherPrice1);
		teacher_layout_2 = (RelativeLayout) homeView
				.findViewById(R.id.teacher_layout_2);
		teacher_imagei2 = (ImageView) homeView
				.findViewById(R.id.teacher_imagei2);
		teacherName2 = (DTextView) homeView.findViewById(R.id.teacherName2);
		teacherCourse2 = (DTextView) homeView.findViewById(R.id.teacherCourse2);
		teacherPrice2 = (DTextView) homeView.findViewById(R.id.teacherPrice2);
		teacher_layout_3 = (RelativeLayout) homeView
				.findViewById(R.id.teacher_layout_3);
		teacher_imagei3 = (ImageView) homeView
				.findViewById(R.id.teacher_imagei3);
		teacherName3 = (DTextView) homeView.findViewById(R.id.teacherName3);
		teacherCourse3 = (DTextView) homeView.findViewById(R.id.teacherCourse3);
		teacherPrice3 = (DTextView) homeView.findViewById(R.id.teacherPrice3);
		teacher_layout_4 = (RelativeLayout) homeView
				.findViewById(R.id.teacher_layout_4);
		teacher_imagei4 = (ImageView) homeView
				.findViewById(R.id.teacher_imagei4);
		teacherName4 = (DTextView) homeView.findViewById(R.id.teacherName4);
		teacherCourse4 = (DTextView) homeView.findViewById(R.id.teacherCourse4);
		teacherPrice4 = (DTextView) homeView.findViewById(R.id.teacherPrice4);

		musicalInstruments1 = (LinearLayout) homeView
				.findViewById(R.id.musicalInstruments1);
		musicalInstruments2 = (LinearLayout) homeView
				.findViewById(R.id.musicalInstruments2);
		musicalInstruments3 = (LinearLayout) homeView
				.findViewById(R.id.musicalInstruments3);
		musicalInstruments4 = (LinearLayout) homeView
				.findViewById(R.id.musicalInstruments4);

		musicalInstruments1.setOnClickListener(this);
		musicalInstruments2.setOnClickListener(this);
		musicalInstruments3.setOnClickListener(this);
		musicalInstruments4.setOnClickListener(this);
		teacher_layout_1.setOnClickListener(this);
		teacher_layout_2.setOnClickListener(this);
		teacher_layout_3.setOnClickListener(this);
		teacher_layout_4.setOnClickListener(this);

	}

	private void initTecherView(ArrayList<TeacherHomeEntity> TeacherHomeEntityList) {
		// Cards are filled only when at least four teachers arrive. With one to three entries, all
		// four cards keep their layout defaults; entries beyond the fourth are ignored.
		if (TeacherHomeEntityList.size() >= 4) {
			TeacherHomeEntity entity1 = TeacherHomeEntityList.get(0);
			TeacherHomeEntity entity2 = TeacherHomeEntityList.get(1);
			TeacherHomeEntity entity3 = TeacherHomeEntityList.get(2);
			TeacherHomeEntity entity4 = TeacherHomeEntityList.get(3);

			RemoteImageHelper.loadImage(teacher_imagei1, entity1.userpic);
			teacherName1.setText(entity1.name);
			// The "&gt;" entity becomes "|". The converted text is written back into the entity,
			// so homeData holds it afterwards. kcstr must be non-null. Example: a price of 120
			// shows as "￥120/小时".
			entity1.kcstr = entity1.kcstr.replace("&gt;", "|");
			teacherCourse1.setText(entity1.kcstr);
			teacherPrice1.setText("￥" + entity1.price + "/小时");

			RemoteImageHelper.loadImage(teacher_imagei2, entity2.userpic);
			teacherName2.setText(entity2.name);
			entity2.kcstr = entity2.kcstr.replace("&gt;", "|");
			teacherCourse2.setText(entity2.kcstr);
			teacherPrice2.setText("￥" + entity2.price + "/小时");

			RemoteImageHelper.loadImage(teacher_imagei3, entity3.userpic);
			teacherName3.setText(entity3.name);
			entity3.kcstr = entity3.kcstr.replace("&gt;", "|");
			teacherCourse3.setText(entity3.kcstr);
			teacherPrice3.setText("￥" + entity3.price + "/小时");

			RemoteImageHelper.loadImage(teacher_imagei4, entity4.userpic);
			teacherName4.setText(entity4.name);
			entity4.kcstr = entity4.kcstr.replace("&gt;", "|");
			teacherCourse4.setText(entity4.kcstr);
			teacherPrice4.setText("￥" + entity4.price + "/小时");

		}
	}

	/**
	 * Rebuilds the ad state from scratch, so a second load replaces the first. Example: three ads
	 * give three views, three URLs and three dots.
	 */
	public void addViewPager(ArrayList<AD_Entity> AD_EntityList) {
		ImageView img = null;
		views = new ArrayList<ImageView>();
		urlList = new ArrayList<String>();
		for (int i = 0; i < AD_EntityList.size(); i++) {

			img = new ImageView(getActivity());
			RemoteImageHelper.loadImage(img, AD_EntityList.get(i).picurl);
			urlList.add(AD_EntityList.get(i).picurl);
			views.add(img);
		}

		if (pagerAdapter == null)
			pagerAdapter = new InfiniteLoopViewPagerAdapter(
					new MyLoopViewPagerAdatper());
		else
			pagerAdapter.notifyDataSetChanged();

		// The infinite adapter and mHandler are handed to the pager together. The page listener
		// then keeps the dots in step with scrolling.
		promotionViewPager.setInfinateAdapter(mHandler, pagerAdapter);
		promotionViewPager.setAdapter(pagerAdapter);
		promotionViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Starts at item 400. If the pager reports page 400 with 3 ads, onPageScrolled maps it to
		// dot 400 % 3 = 1.
		promotionViewPager.setCurrentItem(400);
		promotionViewPager.setOnTouchListener(new MyTouchListener());
		initDots(views);
		// Clears any queued auto-advance message before posting a new one. Each data refresh then
		// restarts a single chain instead of adding another one that would advance the pager
		// faster.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.sendEmptyMessageDelayed(0, sleepTime);
	}

	/**
	 * 初始化小圆点
	 * 
	 * @param views
	 */
	private void initDots(List<ImageView> views) {
		dots = new ImageView[views.size()];
		LayoutParams lParams = null;
		LinearLayout llLayout = (LinearLayout) homeView
				.findViewById(R.id.dots_container);
		// The container is emptied first, so a refresh does not append a second row of dots.
		llLayout.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			dots[i] = new ImageView(getActivity());
			dots[i].setBackgroundResource(R.drawable.guide_dot);
			dots[i].setEnabled(true);
			// Each dot is requested at 15 by 15 with zero margins from the sizing helper, then
			// given a margin of 9 on the left and right.
			lParams = new LayoutParams(ChangeViewSizeUtil.getParams(dots[i],
					15, 15, 0, 0, 0, 0));
			lParams.setMargins(9, 0, 9, 0);
			llLayout.addView(dots[i], i, lParams);
		}

		// All dots start enabled, and tracking restarts at index 0.
		currentIndex = 0;
	}

	/**
	 * Disables the dot for position and re-enables the previous one. Positions that are out of
	 * range or unchanged return early. Example: with currentIndex 0 and position 2, dots[2] is
	 * disabled, dots[0] is enabled and currentIndex becomes 2.
	 */
	private void setCurrentDot(int position) {
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}

		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;
	}

	@Override
	public void onClick(View view) {

		// One intent serves every category tile; each case adds a kcid and a title before starting
		// the search screen. Teacher card clicks build their own intent instead.
		Intent in = new Intent(this.getActivity(), SearchTheTeacherActivity.class);
		switch (view.getId()) {
		case R.id.musicalInstruments1:
			in.putExtra("kcid", 5);
			in.putExtra("title", "艺术辅导");
			getActivity().startActivity(in);
			break;
		case R.id.musicalInstruments2:
			in.putExtra("kcid", 6);
			in.putExtra("title", "艺术辅导");
			getActivity().startActivity(in);
			break;
		case R.id.musicalInstruments3:
			in.putExtra("kcid", 9);
			in.putExtra("title", "艺术辅导");
			getActivity().startActivity(in);
			break;
		case R.id.musicalInstruments4:
			in.putExtra("kcid", 10);
			in.putExtra("title", "艺术辅导");
			getActivity().startActivity(in);
			break;
		case R.id.elementary_School:// 小学辅导
			in.putExtra("kcid", 22);
			in.putExtra("title", "小学辅导");
			getActivity().startActivity(in);
			break;
		case R.id.high_School:// 初中辅导
			in.putExtra("kcid", 24);
			in.putExtra("title", "初中辅导");
			getActivity().startActivity(in);
			break;
		case R.id.toStudyAbroad:// 高中辅导
			in.putExtra("kcid", 25);
			in.putExtra("title", "高中辅导");
			getActivity().startActivity(in);
			break;
		case R.id.art:
			in.putExtra("kcid", 2);
			in.putExtra("title", "艺术辅导");
			getActivity().startActivity(in);
			break;

		// Teacher cards open details only when getTeacherID finds an entry at that slot, so clicks
		// before the data loads do nothing.
		case R.id.teacher_layout_1:
			if (getTeacherID(0) != -1) {
				Intent in1 = new Intent(getActivity(), TeacherActivity.class);
				in1.putExtra("teacherdetailKey", getTeacherID(0));
				getActivity().startActivity(in1);
			}
			break;
		case R.id.teacher_layout_2:
			if (getTeacherID(1) != -1) {
				Intent in1 = new Intent(getActivity(), TeacherActivity.class);
				in1.putExtra("teacherdetailKey", getTeacherID(1));
				getActivity().startActivity(in1);
			}
			break;
		case R.id.teacher_layout_3:
			if (getTeacherID(2) != -1) {
				Intent in1 = new Intent(getActivity(), TeacherActivity.class);
				in1.putExtra("teacherdetailKey", getTeacherID(2));
				getActivity().startActivity(in1);
			}
			break;
		case R.id.teacher_layout_4:
			if (getTeacherID(3) != -1) {
				Intent in1 = new Intent(getActivity(), TeacherActivity.class);
				in1.putExtra("teacherdetailKey", getTeacherID(3));
				getActivity().startActivity(in1);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns the userid of the teacher at index in the loaded data. Returns -1 when nothing is
	 * loaded or the list is shorter than index + 1.
	 */
	private int getTeacherID(int index) {
		int userid = -1;
		if (homeData != null && homeData.TeacherHomeEntityList != null && homeData.TeacherHomeEntityList.size() > index) {
			TeacherHomeEntity entity = homeData.TeacherHomeEntityList.get(index);
			userid = entity.userid;
		}

		return userid;
	}

	/**
	 * 获取数据
	 * 
	 */
	private void getData() {
		// A fresh args object is made per request. The success case reads the result through this
		// field, so the object from the latest call is the one consulted.
		requestArgs = new HomeRequestArgs();
		try {
			ArgsJsonObjectRequest request = new ArgsJsonObjectRequest(
					Request.Method.GET, requestArgs, mHandler);
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Supplies the ad pages to the infinite wrapper. getCount reports the real ad count from
	 * views.
	 */
	private class MyLoopViewPagerAdatper extends MyPagerAdapter {

		public MyLoopViewPagerAdatper() {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Builds a new page on every call: an image sized through the helper with width -1 and
		 * height 216. It is tagged with its AD_Entity so the click handler can read the title and
		 * url from the view. The ad is looked up with position directly, so position must lie
		 * within the ad list.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(getActivity());
			AD_Entity ad = homeData.AD_EntityList.get(position);
			img.setTag(ad);
			img.setLayoutParams(ChangeViewSizeUtil.getParams(img, -1, 216, 0, 0, 0, 0));
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			RemoteImageHelper.loadImage(img, urlList.get(position % views.size()));
			img.setDrawingCacheEnabled(true);
			// The rounded background is applied only when a drawing-cache bitmap is available at
			// this point.
			Bitmap image = img.getDrawingCache();

			if (image != null)
				img.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toRoundBitmap(image))); // 实现图片圆角显示

			// Reads the ad back from the view's tag and opens its url, with its title, in the web
			// view screen.
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AD_Entity ad_Entity = (AD_Entity) v.getTag();
					Intent go = new Intent(getActivity(), WebViewActivity.class);
					go.putExtra("titleKey", ad_Entity.title);
					go.putExtra("urlKey", ad_Entity.url);
					getActivity().startActivity(go);
				}
			});
			container.addView(img);
			return img;
		}

	}

	/**
	 * Only onPageScrolled does work. The scroll-state constants hold the values 0, 1 and 2, and no
	 * state triggers any action.
	 */
	private class MyOnPageChangeListener implements MyViewPager.OnPageChangeListener {

		public static final int SCROLL_STATE_IDLE = 0;// 静止
		public static final int SCROLL_STATE_DRAGGING = 1;// 拖动
		public static final int SCROLL_STATE_SETTLING = 2;// 划过页面

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case SCROLL_STATE_IDLE:
				break;
			case SCROLL_STATE_DRAGGING:
				break;
			case SCROLL_STATE_SETTLING:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Folds the pager's position into an ad index. For example, position 401 with 3 ads
			// selects dot 401 % 3 = 2.
			setCurrentDot(position % views.size());
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	private boolean isContinue = true;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_VIEWPAGER_AUTO_JUMP:
				dot_index++;
				if (dot_index > views.size()) {
					dot_index = 0;
				}
				promotionViewPager.setCurrentItem(dot_index);
				break;
			default:
				break;
			}
		}
	};

	//按下或滑动时 isContinue 置为 false，其余触摸事件恢复为 true
	class MyTouchListener implements OnTouchListener{  

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isContinue = false;
				break;
			case MotionEvent.ACTION_MOVE:
				isContinue = false;
				break;
			default:
				isContinue = true;
				break;
			}
			return false;
		}

	}


}
