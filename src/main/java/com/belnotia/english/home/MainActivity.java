/*
 * Hosts the app's main screen: one fragment container switched among a home FindFragment, a
 * Mypingfen tab and a Personcenter tab by a three-button bottom bar, inside a ResideMenu that
 * takes every touch event. The field tag records which tab is showing, and switches replace the
 * fragment, set tag and repaint the bar through changbackgroungd, usually after stopping audio
 * playback. The "me" button checks connectivity and login and may launch Login or Personcenter_set
 * for a result, and onActivityResult then picks a tab from the request and result codes. Back
 * returns to the home tab, or on the home tab toggles an exit popup.
 */
package com.belnotia.english.home;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.find.FindFragment;
import com.belnotia.english.find.Latest;
import com.belnotia.english.login_register.Login;
import com.belnotia.english.personcenter.Personcenter;
import com.belnotia.english.personcenter.Personcenter_set;
import com.belnotia.english.pingfen.Mypingfen;
import com.belnotia.english.utils.AudioPlayUtil;
import com.belnotia.english.utils.Util;
import com.belnotia.english.view.ResideMenu;
import com.android.belnotia.me.Update;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Containers of the three bottom-bar buttons; clicks on them reach onClick, and init looks up
	 * their icon and label children inside them.
	 */
	private LinearLayout main_home;
	private LinearLayout main_find;
	private LinearLayout main_me;
	private ImageView main_home_imgv;
	private ImageView main_find_imgv;
	private ImageView main_me_img;
	private TextView main_home_tv;
	private TextView main_find_tv;
	private TextView main_me_text;
	/**
	 * Set to the current instance in init, so other code can reach this activity through the
	 * class.
	 */
	public static MainActivity mActivity;
	/**
	 * Latest home fragment created here; onResume refreshes it and onPause stops it.
	 */
	FindFragment findFragment;
	Mypingfen mypingfen;
	/**
	 * Name of the showing tab: "findfragment", "mypingfen" or "personcenter". It starts as
	 * "findfragment" to match the fragment placed in onCreate, and switches compare against it so
	 * tapping the current tab does nothing.
	 */
	String tag = "findfragment";
	long fisttime = 0L;
	/**
	 * Menu content views, inflated in onCreate before setUpMenu adds them to the ResideMenu.
	 */
	private ResideMenu resideMenu;
	private View left;
	private View right;
	/**
	 * Full-size popup created in init and reused by onKeyDown for the exit prompt.
	 */
	private PopupWindow pop;
	/**
	 * Timer and task of the current daojishi countdown, replaced on each call.
	 */
	private Timer timer;
	private TimerTask task;  
	/**
	 * Push setup runs first, then the menu is built, the home fragment is placed and the views are
	 * bound. After that, an Update screen opens on top if the application says an update is
	 * pending.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ShareSDK.initSDK(this);
			PushAgent mPushAgent = PushAgent.getInstance(this);
		
		mPushAgent.enable();
		 
		PushAgent.getInstance(this).setMergeNotificaiton(false);
		
		PushAgent.getInstance(this).onAppStart();
		String device_token = UmengRegistrar.getRegistrationId(this);
		// Log.d rejects a null message, so the try keeps an unavailable device token from ending
		// onCreate.
		try {
		Log.d("jin", device_token);
		} catch (Exception e) {
		}
		left = LayoutInflater.from(this).inflate(R.layout.left, null);
	    right = LayoutInflater.from(this).inflate(R.layout.right, null);
		setUpMenu();
		findFragment = new FindFragment();
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.main_fragment, findFragment,
				 "find").commit();
		// Must precede changbackgroungd, which uses the views that init looks up.
		init();
		changbackgroungd(true, false, false);
		MyApplication myApplication = (MyApplication) getApplicationContext();
		myApplication.getVisonlist();
		if (MyApplication.mApplication.isIsupdate()) {
			Intent intent = new Intent(this,Update.class);
			startActivity(intent);
		}
	}
	/**
	 * Binds the bottom-bar views, registers this activity as their click listener and creates the
	 * popup, whose content is only set when back is pressed.
	 */
	private void init() {
		mActivity = this;
		main_home = (LinearLayout) findViewById(R.id.main_home);
		main_find = (LinearLayout) findViewById(R.id.main_find);
		main_me = (LinearLayout) findViewById(R.id.main_me);
		
		main_me.setOnClickListener(this);
		main_find.setOnClickListener(this);
		main_home.setOnClickListener(this);

		main_me_text = (TextView) main_me.findViewById(R.id.main_me_text);
		main_find_tv = (TextView) main_find.findViewById(R.id.main_find_tv);
		main_home_tv = (TextView) main_home.findViewById(R.id.main_home_tv);
		main_me_img = (ImageView) main_me.findViewById(R.id.main_me_img);
		main_find_imgv = (ImageView) main_find.findViewById(R.id.main_find_imgv);
		main_home_imgv = (ImageView) main_home.findViewById(R.id.main_home_imgv); 
		pop = new PopupWindow(main_home, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}
	/**
	 * Public way back to the home tab. Unlike onClick it replaces the fragment even when home is
	 * already showing, and commitAllowingStateLoss lets it run after state has been saved.
	 */
	public void clickImg() {
		AudioPlayUtil.stop();
		Util.stopPlaying();
		tag = "findfragment";
		findFragment = new FindFragment();
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.main_fragment, findFragment,
						 "findfragment").commitAllowingStateLoss();
		changbackgroungd(true, false, false);
	}
	/**
	 * Each flag picks the highlighted icon with app_blue text, or the plain icon with light grey
	 * text. Every caller passes exactly one true, so (false, true, false) highlights only the
	 * middle button.
	 */
	public void changbackgroungd(boolean bhome, boolean bshen, boolean bwo) {
		if (bhome) {
			main_home_imgv.setBackgroundResource(R.drawable.home1);
			main_home_tv.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			main_home_imgv.setBackgroundResource(R.drawable.home);
			main_home_tv.setTextColor(getResources().getColor(
					R.color.text_lightgrey));
		}
		if (bshen) {
			main_find_imgv.setBackgroundResource(R.drawable.woyaopingfen1);
			main_find_tv.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			main_find_imgv.setBackgroundResource(R.drawable.woyaopingfen);
			main_find_tv.setTextColor(getResources().getColor(
					R.color.text_lightgrey));
		}
		if (bwo) {
			main_me_img.setBackgroundResource(R.drawable.wo1);
			main_me_text.setTextColor(getResources().getColor(R.color.app_blue));
		} else {
			main_me_img.setBackgroundResource(R.drawable.wo);
			main_me_text.setTextColor(getResources().getColor(
					R.color.text_lightgrey));
		}
	}
	/**
	 * Attaches the ResideMenu to this activity, disables swiping in both directions and adds the
	 * left and right views as menu items.
	 */
	private void setUpMenu() {

	    // attach to current activity;
	    resideMenu = new ResideMenu(this);
	    resideMenu.setBackground(R.drawable.menu_background);
	    resideMenu.attachToActivity(this);
	    resideMenu.setScaleValue(0.6f,0.8f );
	    //valid scale factor is between 0.0f and 1.0f.
	    
	    // disable swipe gesture
	    resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
	    resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);

	    // create menu items;
	
	    resideMenu.addMenuItem(left, ResideMenu.DIRECTION_LEFT); // left
	    resideMenu.addMenuItem(right, ResideMenu.DIRECTION_RIGHT); // right

	}


	/**
	 * 重写该方法，达到使侧滑菜单获取触摸事件，可这样写 this.resideMenu.dispatchTouchEvent(ev);
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return resideMenu.dispatchTouchEvent(ev);
	}

	/**
	 * Each branch except 100 first shows a network-error toast and returns when getConnect() is 0.
	 * Otherwise the request and result codes decide which tab to show or which screen to open
	 * next.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result 0 shows the personal center, result 1 with extra "register" equal to 1 reopens
		// Personcenter_set under code 3, and result 3 opens Login under code 4.
		case 3:
			if (MyApplication.mApplication.getConnect() == 0) {
				showtishi("网络异常,请检查网络");
				return;
			}
			if (resultCode == 0) {
				Personcenter personcenter = new Personcenter();
				tag = "personcenter";
				getFragmentManager().beginTransaction()
						.replace(R.id.main_fragment, personcenter, "personcenter").commit();
				changbackgroungd(false, false, true);
			}
			if (resultCode == 1) {
				int login = data.getIntExtra("register", 0);
				if (login == 1) {
					Intent intent = new Intent(this, Personcenter_set.class);
					intent.putExtra("isback", 1);
					startActivityForResult(intent, 3);
				}
			}
			if (resultCode == 3) {
				Intent intent = new Intent(this, Login.class);
				startActivityForResult(intent, 4);
			}

			break;
		case 4:
			if (MyApplication.mApplication.getConnect() == 0) {
				showtishi("网络异常,请检查网络");
				return;
			}
			// Results 2 and 0 go to the home tab; any other result leaves the screen unchanged.
			if (resultCode == 2||resultCode==0) {
				FindFragment findFragment = new FindFragment();
				tag = "findfragment";
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.main_fragment, findFragment,
								 "findfragment").commit();
				changbackgroungd(true, false, false);
			}
			break;

		// Result 0 shows the personal center and any other result shows home.
		case 5:
			if (MyApplication.mApplication.getConnect() == 0) {
				showtishi("网络异常,请检查网络");
				return;
			}
			if (resultCode == 0) {
				Personcenter personcenter = new Personcenter();
				tag = "personcenter";
				getFragmentManager().beginTransaction()
						.replace(R.id.main_fragment, personcenter, "personcenter").commit();
				changbackgroungd(false, false, true);
			} else {
				FindFragment findFragment = new FindFragment();
				tag = "findfragment";
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.main_fragment, findFragment,
								 "findfragment").commit();
				changbackgroungd(true, false, false);
			}
			break;
		// Code used by onClick's "me" button. Results 0 and 1 pick home or the personal center,
		// while 2 and 3 relaunch Login or Personcenter_set under the same code, so their results
		// come back here.
		case 10:
			if (MyApplication.mApplication.getConnect() == 0) {
				showtishi("网络异常,请检查网络");
				return;
			}
			if(resultCode==0){
				FindFragment findFragment = new FindFragment();
				tag = "findfragment";
				getFragmentManager().beginTransaction().replace(R.id.main_fragment, findFragment, "findfragment").commit();
				changbackgroungd(true, false, false);
			}else if (resultCode==1) {
				Personcenter personcenter = new Personcenter();
				tag = "personcenter";
				getFragmentManager().beginTransaction().replace(R.id.main_fragment, personcenter, "personcenter").commit();
				changbackgroungd(false, false, true);
			}else if (resultCode==2) {
				Intent intent = new Intent(this, Login.class);
				startActivityForResult(intent, 10);
			}else if (resultCode==3) {
				Intent intent1 = new Intent(this,Personcenter_set.class); 
				intent1.putExtra("isback", 1);
				startActivityForResult(intent1, 10);
			}
			break;

		// No network check: result 11 refreshes Latest.latest and resets the application's back
		// flag to 0.
		case 100:
			if (resultCode == 11) {
				Latest.latest.update();
				MyApplication.mApplication.setBack(0);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// One transaction is begun for every click but committed only when a tab actually changes.
		FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
		switch (view.getId()) {
		case R.id.main_home:
			if (!tag.equals("findfragment")) {
				AudioPlayUtil.stop();
				Util.stopPlaying();
				tag = "findfragment";
				findFragment = new FindFragment();
				fTransaction.replace(R.id.main_fragment, findFragment,
						"findfragment").commitAllowingStateLoss();
				changbackgroungd(true, false, false);
			}
			break;
		case R.id.main_find:
			if (!tag.equals("mypingfen")) {
				AudioPlayUtil.stop();
				Util.stopPlaying();
				tag = "mypingfen";
				mypingfen = new Mypingfen();
				fTransaction.replace(R.id.main_fragment, mypingfen,
						"mypingfen").commitAllowingStateLoss();
				changbackgroungd(false, true, false);
			}
			break;
		// Stops playback even if no switch follows. If the user is not logged in, Login opens. If
		// logged in without an entered name, Personcenter_set opens first, both under code 10.
		// Otherwise the personal center is shown.
		case R.id.main_me:
			AudioPlayUtil.stop();
			Util.stopPlaying();
			if (MyApplication.mApplication.getConnect() == 0) {
				showtishi("网络异常,请检查网络");
				return;
			}
			if (!MyApplication.mApplication.isIslogin()) {
				Intent intent = new Intent(this, Login.class);
				startActivityForResult(intent, 10);
			} else {
				if (!tag.equals("personcenter")) {
					if (MyApplication.mApplication.isinputname) { 
						tag = "personcenter";
						Personcenter personcenter = new Personcenter();
						fTransaction.replace(R.id.main_fragment,
								personcenter, "personcenter").commitAllowingStateLoss();
						changbackgroungd(false, false, true);
					} else {
						Intent intent = new Intent(this,
								Personcenter_set.class);
						intent.putExtra("isback", 1);
						startActivityForResult(intent, 10);
					}
				}
			}
			break;
		}
	}

	/**
	 * Refreshes the visible fragment before super.onResume: mypingfen unless MyApplication.login
	 * is 2 or 3, findFragment unless it is 1 or 3. The personal center tab is never refreshed
	 * here.
	 */
	@Override
	protected void onResume() {
		if (tag.equals("mypingfen")) {
			if (mypingfen != null&&MyApplication.login!=2&&MyApplication.login!=3) {
				mypingfen.update();
			}
		}else{
			if (tag.equals("findfragment")) {
				if (findFragment != null&&MyApplication.login!=1&&MyApplication.login!=3) {
					findFragment.update();
				}
			}
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Stops all playback and the home fragment on every pause, whichever tab is showing.
	 */
	@Override
	protected void onPause() {
		AudioPlayUtil.stop();
		Util.stopPlaying();

		if (findFragment!=null) {
			findFragment.stop();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	/**
	 * Consumes back by returning true, so the activity never finishes by default. A non-home tab
	 * switches to home; on home, back toggles the exit popup.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!tag.equals("findfragment")) {
				AudioPlayUtil.stop();
				Util.stopPlaying();
				tag = "findfragment";
				findFragment = new FindFragment();
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.main_fragment, findFragment,
								 "findfragment").commitAllowingStateLoss();
				changbackgroungd(true, false, false);
			} else {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				} else {
					// The exit layout is inflated fresh each time and shown centred over the
					// bottom bar.
					View v = LinearLayout.inflate(this, R.layout.exit, null);
					ColorDrawable cd = new ColorDrawable(0xB0000000);
					pop.setBackgroundDrawable(cd);
					pop.setContentView(v);
					pop.showAtLocation(main_find, Gravity.CENTER, 0, 0);
					// The zou button dismisses, finishes the activity and calls System.exit(0) to
					// end the process; the liu button only dismisses.
					v.findViewById(R.id.zou).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {

									pop.dismiss();

									MainActivity.this.finish();
									System.exit(0);

								}
							});
					v.findViewById(R.id.liu).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									pop.dismiss();
								}
							});
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	/**
	 * Shows a short centred toast built from the dialog_praise layout, with its image hidden and
	 * only the text shown.
	 */
	public void showtishi(String str){
		Toast toast = new Toast(this) ;
		View dialog = LinearLayout.inflate(this, R.layout.dialog_praise, null) ;
		TextView textView = (TextView) dialog.findViewById(R.id.tv);
		ImageView img = (ImageView) dialog.findViewById(R.id.img);
		img.setVisibility(View.GONE);
		textView.setText(str);
		toast.setGravity(Gravity.CENTER, 10, 10);
		toast.setView(dialog);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * Timer ticks left before daojishi re-enables its view; reset to 2 after each countdown.
	 */
	int daojishi=2; 
 /**
  * Disables the view, then ticks once a second starting after one second. The ticks at 1 s and 2 s
  * count 2 to 1 to 0, and the tick at 3 s re-enables the view, resets the count and cancels the
  * timer, so the view stays disabled for about three seconds.
  */
 public void daojishi(final View view){
		 if (view.isEnabled()) {
				view.setEnabled(false);
			}
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				if (daojishi!=0) {
					daojishi--; 
				}else {
					// TimerTask runs on the timer's own thread, so the view change is posted to
					// the UI thread.
					MainActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() { 
							view.setEnabled(true);
						}
					}); 
					daojishi=2; 
					task.cancel(); 
					timer.cancel();
				}
				
			}
		};
		timer.schedule(task, 1000, 1000);
}
}
