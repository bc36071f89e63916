/*
 * Application subclass that sets up process-wide services and holds shared state in static fields
 * and instance getters and setters. onCreate stores the application context, default preferences
 * and display metrics, and computes the ratio of screen width to a 480-pixel design width. It then
 * configures the universal image loader with memory and disk caching and enables push. The static
 * helpers only forward book, question, order and upload requests to Internet, which reports back
 * on the caller's Handler. Other classes read and write the static fields directly, so context,
 * preferences and displayMetrics stay null until onCreate has run.
 */
package com.android.belnotia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.garrozo.belnotia.util.Util;
import com.android.belnotia.entity.Sonclass;
import com.android.belnotia.entity.UserInfo;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.model.Order;
import com.android.belnotia.model.Question;
import com.android.belnotia.model.Reply;
import com.belnotia.english.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BelnotiaApplication extends MyApplication {
	/**
	 * Divisor for screenWidthScale: a 720-pixel-wide screen gives 720 / 480 = 1.5, so a 100-pixel
	 * design size becomes 150 pixels.
	 */
	public static final float UI_Design_Width = 480.0f;// 以480为标准
	public static final String KEY_SHOWNAVIGATION = "showNavigationPage";
	public static Context context;// 全局上下文
	// 屏幕宽度与480设计宽度的比例
	public static float screenWidthScale = 1;
	/**
	 * Filled in onCreate; null before that.
	 */
	public static DisplayMetrics displayMetrics;
	// 用户信息
	public static boolean isLogin = false;
	/**
	 * Starts null and is only assigned outside this class.
	 */
	public static UserInfo userInfo = null;
	public static String token = "";
	public static ArrayList<Sonclass> sonClassList = null;
	public static List<Util.Subject> bookInfo = new ArrayList<Util.Subject>();
	/**
	 * Each question list has its own isHasMore flag beside it; every list starts empty and every
	 * flag starts true.
	 */
	public static List<Question> e_questionList = new ArrayList<Question>();
	public static boolean isHasMore_e = true;
	public static List<Question> c_questionList = new ArrayList<Question>();
	public static boolean isHasMore_c = true;
	public static List<Question> com_questionList = new ArrayList<Question>();
	public static boolean isHasMore_com = true;
	public static List<Reply> replyList = new ArrayList<Reply>();
	public static boolean isHasMore_reply = true;
	public static boolean refresh = true;
	public static List<Order> orderList = new ArrayList<Order>();
	public static List<String> checkingOrders = new ArrayList<String>();
	public static Order order;
	public static List<Order> order_payList = new ArrayList<Order>();
	public static List<Order> order_inList = new ArrayList<Order>();
	public static List<Order> order_endList = new ArrayList<Order>();
	/**
	 * Assigned in onCreate from the application context, so it is null until then.
	 */
	public static SharedPreferences preferences;
	/**
	 * Set by SplashActivity.onCreate to the app cache directory, not here; null until that
	 * activity has run.
	 */
	public static String cachepath;
	public boolean showNavigationPage = false;
	/**
	 * Assigned by SplashActivity.onCreate, which casts the application context to this class.
	 */
	public static BelnotiaApplication mApplication;
	public boolean isDown;
	public boolean isRun;
	/**
	 * The instance fields from here on are filled by SplashActivity: login user rows, token,
	 * avatar bitmap, version list and version code; index defaults to 1 until a login sets it from
	 * groupid.
	 */
	private List<Map<String, Object>> data_user;
	private int index = 1;
	private int backitem = 0;
	private String tokenuser;
	private boolean islogin;
	private Bitmap bitmap = null;
	private List<Map<String, Object>> visonlist;
	private int visoncode;
	private boolean input;
	private int backlogin = 0;
	public PushAgent mPushAgent;

	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public List<Map<String, Object>> getData_user() {
		return data_user;
	}

	public void setData_user(List<Map<String, Object>> data_user) {
		this.data_user = data_user;
	}
	
	public String getTokenuser() {
		return tokenuser;
	}

	public void setTokenuser(String tokenuser) {
		this.tokenuser = tokenuser;
	}

	public boolean isIslogin() {
		return islogin;
	}

	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}

	public int getBackitem() {
		return backitem;
	}

	public void setBackitem(int backitem) {
		this.backitem = backitem;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public List<Map<String, Object>> getVisonlist() {
		return visonlist;
	}

	public void setVisonlist(List<Map<String, Object>> visonlist) {
		this.visonlist = visonlist;
	}

	public int getVisoncode() {
		return visoncode;
	}

	public void setVisoncode(int visoncode) {
		this.visoncode = visoncode;
	}

	public boolean isInput() {
		return input;
	}

	public void setInput(boolean input) {
		this.input = input;
	}

	/**
	 * The isme flag lives in MyApplication; these two accessors only delegate to the superclass.
	 */
	public boolean isIsme() {
		return getIsme();
	}

	public void setIsme(boolean isme) {
		super.setIsme(isme);
	}

	public int getBacklogin() {
		return backlogin;
	}

	public void setBacklogin(int backlogin) {
		this.backlogin = backlogin;
	}

	@Override
	public void onCreate() {
		// The superclass runs its own setup first, before the global context and services are
		// assigned.
		super.onCreate();
		context = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		displayMetrics = getResources().getDisplayMetrics();
		// The width is cast to float first so the division is not integer division; 1080 / 480 =
		// 2.25 rather than 2.
		screenWidthScale = (float) displayMetrics.widthPixels / UI_Design_Width;
		// The placeholder drawable covers both an empty URI and a failed load; images are cached
		// in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The disk cache is capped at 50 MB and 100 files, whichever limit is reached first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(
				defaultOptions).discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100).writeDebugLogs().build();
		// The singleton must be initialised before any image is displayed, and this runs once per
		// process.
		ImageLoader.getInstance().init(config);

		// 友盟推送
		mPushAgent = PushAgent.getInstance(BelnotiaApplication.this);
		// The agent is taken from the application instance and enabled once at startup.
		mPushAgent.enable();
	}

	public static void getBookInfo(int fenleiid, Handler handler) {
		Internet.getBookInfo(fenleiid, handler);
	}

	/**
	 * The parameter refresh shadows the static refresh field; the parameter value, not the field,
	 * is passed on.
	 */
	public static void updateQuestionsFromServer(boolean refresh, int references,
			Handler handler) {
		Internet.getQuestions(refresh, references, handler);
	}
	
	/**
	 * 获取订单
	 */
	public static void updateOrders(int templateId, final Handler mHandler) {
		// Results come back as messages on mHandler.
		Internet.getOrders(templateId, mHandler);
	}
	
	public static void releaseQuestion(Question question, Handler uiHandler) {
		Internet.upload(question, uiHandler);
	}

}
