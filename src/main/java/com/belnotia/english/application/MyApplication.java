/*
 * Holds app-wide state shared between screens: static post, reply and rank lists with their
 * hasMore paging flags, plus instance fields for login, token, bitmap, version info and network
 * type. onCreate sets up the global ImageLoader, then records the connection type. reset and
 * resetlistclear form the logout path: they drop the login flag, token and bitmap, restore the
 * page indexes, and empty the user-dependent lists. Other classes reach instance state through the
 * static mApplication reference.
 */
package com.belnotia.english.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.belnotia.R;
import com.belnotia.english.constant.Post;
import com.belnotia.english.constant.RankInfo;
import com.belnotia.english.constant.Reply;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	// 版本号1.0.1
	public static final String VERSION = "1.0.1";

	// 主接口
	public static final String MAININTERNET = "http://english-api.example/e/extend/android/?";
	/**
	 * The static handle through which other classes, such as ReplyAdapter, read the login flag and
	 * set back.
	 */
	public static MyApplication mApplication;

	public static String cachepath, cachepath1;
	/**
	 * Each list pairs with a hasMore flag that starts true; together they form the paging state of
	 * one feed.
	 */
	public static List<Reply> replyList = new ArrayList<Reply>();
	public static boolean hasMoreReply = true;
	public static boolean hasMoreMyreply = true;

	public static List<Post> postList_0 = new ArrayList<Post>();
	public static boolean hasMorePost_0 = true;

	public static List<Post> postList_1 = new ArrayList<Post>();
	public static boolean hasMorePost_1 = true;
	public static List<Post> postList_2 = new ArrayList<Post>();
	public static boolean hasMorePost_2 = true;
	public static List<Post> postList_3 = new ArrayList<Post>();
	public static boolean hasMorePost_3 = true;
	public static List<Post> postList_4 = new ArrayList<Post>();
	public static boolean hasMorePost_4 = true;

	public static List<Post> postList_me = new ArrayList<Post>();
	public static boolean hasMorePost_me = true;

	public static List<Reply> replyList_grade = new ArrayList<Reply>();
	public static boolean hasMoreReply_grade = true;

	public static List<RankInfo> rankList = new ArrayList<RankInfo>();
	public static boolean refreshRank = false;

	public static int login = -1;

	/**
	 * index starts at 1 and reset returns it to 1, while index1 starts at 0 and is reset to 0.
	 */
	private int index = 1;
	private List<Map<String, Object>> data_user;
	private String tokenuser;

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

	private Bitmap bitmap = null;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private boolean islogin;

	public boolean isIslogin() {
		return islogin;
	}

	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}

	private List<Map<String, Object>> visonlist;
	private float visoncode;
	private String visonname;
	private boolean isupdate;
	private boolean iscomplete;
	private int back = 0;
	public boolean isinputname;
	public boolean isphone;

	public List<Map<String, Object>> getVisonlist() {
		return visonlist;
	}

	public void setVisonlist(List<Map<String, Object>> visonlist) {
		this.visonlist = visonlist;
	}

	public void setVisoncode(float visoncode) {
		this.visoncode = visoncode;
	}

	public String getVisonname() {
		return visonname;
	}

	public void setVisonname(String visonname) {
		this.visonname = visonname;
	}

	public boolean isIsupdate() {
		return isupdate;
	}

	public void setIsupdate(boolean isupdate) {
		this.isupdate = isupdate;
	}

	public boolean isIscomplete() {
		return iscomplete;
	}

	public void setIscomplete(boolean iscomplete) {
		this.iscomplete = iscomplete;
	}

	public int getBack() {
		return back;
	}

	public void setBack(int back) {
		this.back = back;
	}

	public boolean isIsinputname() {
		return isinputname;
	}

	public void setIsinputname(boolean isinputname) {
		this.isinputname = isinputname;
	}

	public boolean isIsphone() {
		return isphone;
	}

	public void setIsphone(boolean isphone) {
		this.isphone = isphone;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// With these options, an empty URI or a failed load shows empty_photo, and images are
		// cached both in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// Limits the disk cache to 50 * 1024 * 1024 = 52,428,800 bytes and to 100 files.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(
				defaultOptions).discCacheSize(50 * 1024 * 1024)// 缓存到文件的最大数据
				.discCacheFileCount(100)// 文件数量
				.writeDebugLogs()
				.build();
		// The loader must be initialised here, before any screen calls displayImage, such as
		// ReplyAdapter's avatar load.
		ImageLoader.getInstance().init(configuration);

		connect(); // 先判断网络连接
	}

	private boolean isMe = false;

	public void setIsme(boolean b) {
		isMe = b;
	}

	public boolean getIsme() {
		return isMe;
	}

	private int index1 = 0;

	public int getIndex1() {
		return index1;
	}

	public void setIndex1(int index1) {
		this.index1 = index1;
	}

	/**
	 * Resets the login state through mApplication rather than this, so it acts on whichever
	 * instance that static field holds.
	 */
	public void reset() {
		MyApplication.mApplication.setIndex1(0);
		MyApplication.mApplication.setIslogin(false);
		MyApplication.mApplication.setTokenuser(null);
		resetlistclear();
		MyApplication.mApplication.setIndex(1);
		MyApplication.mApplication.setBitmap(null);
	}

	/**
	 * 清空list的数据
	 */
	public void resetlistclear() {
		// Only postList_1, postList_me and the two reply lists are emptied here; postList_0,
		// postList_2 to postList_4 and rankList keep their contents.
		hasMorePost_1 = true;
		hasMorePost_me = true;
		hasMoreReply = true;
		hasMoreReply_grade = true;
		postList_1.clear();
		postList_me.clear();
		replyList.clear();
		replyList_grade.clear();
	}

	// 用户网络连接的情况0为无，1为wifi，2为数据连接
	private int connect = 0;

	/**
	 * Only connect() and setConnect write this value.
	 */
	public int getConnect() {
		return connect;
	}

	public void setConnect(int connect) {
		this.connect = connect;
	}

	/**
	 * 判断网络连接
	 */
	public void connect() {
		ConnectivityManager conn = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = conn.getActiveNetworkInfo();
		// Without an active network, connect stays at its previous value. Wi-Fi wins when both
		// Wi-Fi and mobile report connected. If the active network is neither, the value is also
		// left unchanged.
		if (nInfo != null) {
			NetworkInfo wInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wInfo != null && wInfo.isConnected())
				setConnect(1); // wifi
			else if (mInfo != null && mInfo.isConnected())
				setConnect(2); // 数据连接
		}
	}
}
