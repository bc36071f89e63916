/*
 * Hosts the app's main screen: a five-tab bottom bar of TextViews and one fragment container
 * (R.id.fragment) whose content is swapped by tab clicks, by results from child activities and by
 * the back key. The public tag field records the page on screen, and every handler compares
 * against it or updates it so the current page is not rebuilt and later callbacks know what is
 * showing. Each page switch repaints all tabs with a selected or unselected icon and text colour.
 * On creation it also starts the push agent, opens the update screen when a newer version is
 * listed, and shows the home page. Leaving the foreground or being destroyed stops both audio
 * players.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.belnotia.util.AudioPlayUtil;
import com.garrozo.belnotia.util.Util;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.activity.fragmentpage.FindAskFragment;
import com.android.belnotia.activity.fragmentpage.NewHomeFragment;
import com.android.belnotia.activity.fragmentpage.OrdersFragment;
import com.android.belnotia.me.Login;
import com.android.belnotia.me.Personcenter;
import com.android.belnotia.me.Register;
import com.android.belnotia.me.Update;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private BelnotiaApplication myApplication;
    TextView find, message, home, registration, aboutMe;
    /**
     * Assigned in init, so other classes can reach the activity through this static field; it
     * holds whichever instance ran onCreate last.
     */
    public static MainActivity mainActivity;
    /**
     * Public and never assigned in this class; onResume refreshes it only when tag is "orders" and
     * it has been set.
     */
    public OrdersFragment oFragment;
    /**
     * The FindAskFragment most recently put on screen, kept so onActivityResult can call update on
     * it after a child activity is cancelled.
     */
    FindAskFragment f;
    /**
     * Starts as "main" because init shows NewHomeFragment. Values written here are "main", "find",
     * "about", "personcenter", "login" and "register"; onResume also checks for "orders".
     */
    public String tag = "main";
    private PushAgent mPushAgent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }
    
    /**
     * Push setup runs first, then the views are bound. The bottom-bar references must be assigned
     * before any drawable or colour call below, or those calls would throw NullPointerException.
     */
    private void init() {
    	mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		
		// Uses the same PushAgent singleton as mPushAgent; merged notifications are switched off
		// and the start of the app is reported.
		PushAgent.getInstance(this).setMergeNotificaiton(false);
		PushAgent.getInstance(this).onAppStart();
		
		String device_token = UmengRegistrar.getRegistrationId(this);  
		Log.d("jin", device_token);
		
		// init is called from onCreate on the main thread, so runOnUiThread runs this Runnable at
		// once rather than queueing it. Any exception from adding the tags is printed and does not
		// stop startup.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.d("jin", mPushAgent.getTagManager().add("movie", "sport").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    	
        // Published here so code outside this class can call changeFragment, exit or
        // showbuttom_img on the live activity.
        mainActivity = this;
        myApplication = (BelnotiaApplication) getApplicationContext();
        find = (TextView) findViewById(R.id.home_bottom_find);
        find.setOnClickListener(this);
        message = (TextView) findViewById(R.id.home_bottom_message);
        message.setOnClickListener(this);
        home = (TextView) findViewById(R.id.home_bottom_home);
        home.setOnClickListener(this);
        registration = (TextView) findViewById(R.id.home_bottom_registration);
        registration.setOnClickListener(this);
        aboutMe = (TextView) findViewById(R.id.home_bottom_aboutMe);
        aboutMe.setOnClickListener(this);
        // The fragment tag "main" matches the initial value of the tag field, which keeps the home
        // click from rebuilding this page.
        getFragmentManager().beginTransaction().replace(R.id.fragment, new NewHomeFragment(), "main").commit();

        Drawable drawable_about = getResources().getDrawable(R.drawable.faxian1_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        find.setCompoundDrawables(null, drawable_about, null, null);

        drawable_about = getResources().getDrawable(R.drawable.xiaoxi1_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        message.setCompoundDrawables(null, drawable_about, null, null);

        drawable_about = getResources().getDrawable(R.drawable.shouye2_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        home.setCompoundDrawables(null, drawable_about, null, null);

        // Home is the only tab in the highlight colour 0xff09AA96 at start, matching the shouye2
        // icon set just above; the others are grey.
        find.setTextColor(Color.GRAY);
        message.setTextColor(Color.GRAY);
        home.setTextColor(0xff09AA96);
        registration.setTextColor(Color.GRAY);
        aboutMe.setTextColor(Color.GRAY);
        
        drawable_about = getResources().getDrawable(R.drawable.qiandao1_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        registration.setCompoundDrawables(null, drawable_about, null, null);

        drawable_about = getResources().getDrawable(R.drawable.wo1_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        aboutMe.setCompoundDrawables(null, drawable_about, null, null);
        
        find.setText("发现");
        message.setText("消息");
        home.setText("首页");
        registration.setText("签到");
        aboutMe.setText("我");

        // 判断是否有版本更新
        BelnotiaApplication myApplication1 = (BelnotiaApplication) getApplicationContext();
        // The version check reads only the first map in the list, so a non-null list needs at
        // least one entry, and its "visoncode" value must parse as an int.
        List<Map<String, Object>> visonlist = myApplication1.getVisonlist();
        if (visonlist != null) {
            // Example: installed visoncode 5 and a first entry whose "visoncode" is "6" gives 5 <
            // 6, so Update opens. Equal or higher installed codes do nothing, and a non-numeric
            // string makes Integer.valueOf throw NumberFormatException.
            if (myApplication1.getVisoncode() < Integer.valueOf(visonlist.get(0).get("visoncode").toString())) {
                Intent intent = new Intent(this, Update.class);
                startActivity(intent);
            }
        }
}
    
    /**
     * Stops both audio players before closing, then System.exit(0) ends the whole process right
     * after finish is requested.
     */
    public void exit() {
    	AudioPlayUtil.stop();
    	Util.stopPlaying();
        this.finish();
        System.exit(0);
    }
    
    
    /**
     * Both players are stopped on pause and on destroy, so no audio keeps playing once this screen
     * leaves the foreground.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Util.stopPlaying();
    	AudioPlayUtil.stop();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Util.stopPlaying();
    	AudioPlayUtil.stop();
    }
    
    @Override
    protected void onResume() {
    	// The orders page is refreshed before super.onResume, and only when it is the page on
    	// screen.
    	if (tag.equals("orders")) {
    		if (oFragment != null) {
				oFragment.update();
			}
		}
    	super.onResume();
    }
    
    /**
     * Only the "find" tag is handled; any other value leaves the screen unchanged. Unlike the find
     * click in onClick, this does not check whether find is already showing and does not stop Util
     * playback, so each call builds a new FindAskFragment.
     */
    public void changeFragment(String fragmentTag) {
		if( fragmentTag.equals("find"))
		{
			f = new FindAskFragment();
			tag = "find";
			getFragmentManager().beginTransaction().replace(R.id.fragment,f , "find").commit();
			Drawable drawable_about = getResources().getDrawable(R.drawable.faxian2_2x);
            // 这一步必须要做,否则不会显示.
            drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
            find.setCompoundDrawables(null, drawable_about, null, null);
    		find.setTextColor(0xff09AA96);
    		message.setTextColor(Color.GRAY);
            home.setTextColor(Color.GRAY);
            registration.setTextColor(Color.GRAY);
            aboutMe.setTextColor(Color.GRAY);
            drawable_about = getResources().getDrawable(R.drawable.xiaoxi1_2x);
            // 这一步必须要做,否则不会显示.
            drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
            message.setCompoundDrawables(null, drawable_about, null, null);

            drawable_about = getResources().getDrawable(R.drawable.shouye1_2x);
            // 这一步必须要做,否则不会显示.
            drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
            home.setCompoundDrawables(null, drawable_about, null, null);

            drawable_about = getResources().getDrawable(R.drawable.qiandao1_2x);
            // 这一步必须要做,否则不会显示.
            drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
            registration.setCompoundDrawables(null, drawable_about, null, null);

            
            drawable_about = getResources().getDrawable(R.drawable.wo1_2x);
            // 这一步必须要做,否则不会显示.
            drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
            aboutMe.setCompoundDrawables(null, drawable_about, null, null);
            
            find.setText("发现");
            message.setText("消息");
            home.setText("首页");
            registration.setText("签到");
            aboutMe.setText("我");
            // Each non-"about" page switch clears this application flag; showbuttom_img does not
            // touch it.
            myApplication.setIsme(false);
		}
	}

    @Override
    public void onClick(View v) {
        // The find, home and 我 buttons rebuild their page only when tag differs from their own
        // page, so a repeated tap does nothing. The message and 签到 buttons only show a toast and
        // leave tag and the highlight unchanged.
        switch (v.getId()) {
            case R.id.home_bottom_find:
                // Playback from Util is stopped before the page changes; AudioPlayUtil is stopped
                // only in exit, onPause and onDestroy.
                if (!tag.equals("find")) {
                    Util.stopPlaying();
                    f = new FindAskFragment();
                    tag = "find";
                    // The new fragment is also kept in f, which onActivityResult uses to refresh
                    // this page.
                    getFragmentManager().beginTransaction().replace(R.id.fragment, f, "find").commit();
                    Drawable drawable_about = getResources().getDrawable(R.drawable.faxian2_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    find.setCompoundDrawables(null, drawable_about, null, null);
                    find.setTextColor(0xff09AA96);
                    message.setTextColor(Color.GRAY);
                    home.setTextColor(Color.GRAY);
                    registration.setTextColor(Color.GRAY);
                    aboutMe.setTextColor(Color.GRAY);
                    drawable_about = getResources().getDrawable(R.drawable.xiaoxi1_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    message.setCompoundDrawables(null, drawable_about, null, null);

                    drawable_about = getResources().getDrawable(R.drawable.shouye1_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    home.setCompoundDrawables(null, drawable_about, null, null);

                    drawable_about = getResources().getDrawable(R.drawable.qiandao1_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    registration.setCompoundDrawables(null, drawable_about, null, null);

                    
                    drawable_about = getResources().getDrawable(R.drawable.wo1_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    aboutMe.setCompoundDrawables(null, drawable_about, null, null);
                    
                    find.setText("发现");
                    message.setText("消息");
                    home.setText("首页");
                    registration.setText("签到");
                    aboutMe.setText("我");
                    myApplication.setIsme(false);
                }
                break;
            case R.id.home_bottom_message:
            	Toast.makeText(this, "功能开发中...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.home_bottom_home:
                // Sets tag before the transaction and repaints the bar with the home icon shouye2
                // selected and all others unselected.
                if (!tag.equals("main")) {
                    tag = "main";
                    Util.stopPlaying();
                    getFragmentManager().beginTransaction().replace(R.id.fragment, new NewHomeFragment(), "main").commit();
                    Drawable drawable_about = getResources().getDrawable(R.drawable.faxian1_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    find.setCompoundDrawables(null, drawable_about, null, null);

                    drawable_about = getResources().getDrawable(R.drawable.xiaoxi1_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    message.setCompoundDrawables(null, drawable_about, null, null);

                    drawable_about = getResources().getDrawable(R.drawable.shouye2_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    home.setCompoundDrawables(null, drawable_about, null, null);

                    find.setTextColor(Color.GRAY);
                    message.setTextColor(Color.GRAY);
                    home.setTextColor(0xff09AA96);
                    registration.setTextColor(Color.GRAY);
                    aboutMe.setTextColor(Color.GRAY);
                    drawable_about = getResources().getDrawable(R.drawable.qiandao1_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    registration.setCompoundDrawables(null, drawable_about, null, null);

                    drawable_about = getResources().getDrawable(R.drawable.wo1_2x);
                    // 这一步必须要做,否则不会显示.
                    drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                    aboutMe.setCompoundDrawables(null, drawable_about, null, null);

                    find.setText("发现");
                    message.setText("消息");
                    home.setText("首页");
                    registration.setText("签到");
                    aboutMe.setText("我");
                    myApplication.setIsme(false);
                }

                break;
            case R.id.home_bottom_registration:
            	Toast.makeText(this, "功能开发中...",Toast.LENGTH_SHORT).show();
                break;
            case R.id.home_bottom_aboutMe:
                // tag is set to "about" here and again inside showbuttom_img, then replaced by
                // "personcenter" or "login" below. If the user file exists but cannot be read, tag
                // stays "about", so a second tap is ignored.
                if (!tag.equals("about")) {
                    tag = "about";
                    Util.stopPlaying();
                    showbuttom_img();
                    // 检查是否登录
                    File file = new File(BelnotiaApplication.cachepath + "/user");
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File userFile = new File(file.getAbsoluteFile(), "u.belnotia");
                    try {
                        // Being logged in is decided only by whether u.belnotia can be read back
                        // as a serialized byte[]; the bytes themselves are not inspected. A
                        // missing file means "not logged in". Any other IOException or
                        // ClassNotFoundException leaves the 我 tab highlighted with the previous
                        // page still in place.
                        ObjectInputStream in1 = new ObjectInputStream(new FileInputStream(userFile));
                        byte[] buf1 = (byte[]) in1.readObject();
                        // 有登录，跳转到个人中心页面
                        tag = "personcenter";
                        getFragmentManager().beginTransaction().replace(R.id.fragment, new Personcenter(), "personcenter").commit();
                    } catch (FileNotFoundException e) {
                        // 没登录，跳转到登录页面
                        tag = "login";
                        getFragmentManager().beginTransaction().replace(R.id.fragment, new Login(), "login").commit();
                    } catch (IOException e) {
                    } catch (ClassNotFoundException e) {
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Results are handled before the find refresh and the result-code cases.
     * super.onActivityResult is reached only in the final else branch, so codes 2, 3 and 4 never
     * pass through to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Any child that returns RESULT_CANCELED while the find page is showing triggers a
            // refresh of that page.
            if (resultCode == RESULT_CANCELED && tag.equals("find"))
    		{
    			if(f!=null)
    			{
    				f.update();
    			}
    		}
            
            // Result code 2 opens the registration page and sets backlogin to 1, which makes the
            // next back press in onKeyDown return to Login instead of starting the exit prompt.
            if (resultCode == 2) {
                myApplication.setBacklogin(1);
                showbuttom_img();
                // Set after showbuttom_img, because that method overwrites tag with "about"; the
                // reverse order would lose "register".
                tag = "register";
                getFragmentManager().beginTransaction().replace(R.id.fragment, new Register(), "register").commit();
            } else if (resultCode == 3) {
                tag = "login";
                getFragmentManager().beginTransaction().replace(R.id.fragment, new Login(), "homeFragment").commit();
                // Called after tag = "login", so tag ends as "about" in this branch.
                showbuttom_img();
            } else if (resultCode == 4) {
                // Result code 4 returns to home with the same repaint as the home click, but
                // without stopping playback.
                tag = "main";
                getFragmentManager().beginTransaction().replace(R.id.fragment, new NewHomeFragment(), "main").commit();
                Drawable drawable_about = getResources().getDrawable(R.drawable.faxian1_2x);
                // 这一步必须要做,否则不会显示.
                drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                find.setCompoundDrawables(null, drawable_about, null, null);

                drawable_about = getResources().getDrawable(R.drawable.xiaoxi1_2x);
                // 这一步必须要做,否则不会显示.
                drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                message.setCompoundDrawables(null, drawable_about, null, null);

                drawable_about = getResources().getDrawable(R.drawable.shouye2_2x);
                // 这一步必须要做,否则不会显示.
                drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                home.setCompoundDrawables(null, drawable_about, null, null);

                find.setTextColor(Color.GRAY);
                message.setTextColor(Color.GRAY);
                home.setTextColor(0xff09AA96);
                registration.setTextColor(Color.GRAY);
                aboutMe.setTextColor(Color.GRAY);
                
                drawable_about = getResources().getDrawable(R.drawable.qiandao1_2x);
                // 这一步必须要做,否则不会显示.
                drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                registration.setCompoundDrawables(null, drawable_about, null, null);

                
                drawable_about = getResources().getDrawable(R.drawable.wo1_2x);
                // 这一步必须要做,否则不会显示.
                drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
                aboutMe.setCompoundDrawables(null, drawable_about, null, null);
                myApplication.setIsme(false);
               
            } else {
                // Any other result code shows Login only when the returned intent carries a true
                // "login" extra; a null intent or a missing extra means false.
                boolean sign = false;
                if (intent != null) {
                    sign = intent.getBooleanExtra("login", false);
                }
                if (sign) {
                    tag = "login";
                    getFragmentManager().beginTransaction().replace(R.id.fragment, new Login(), "login").commit();
                }

                super.onActivityResult(requestCode, resultCode, intent);
            }
        
    }

    /**
     * Paints the 我 tab as selected (wo2 icon and highlight colour) and every other tab as
     * unselected, and sets tag to "about". Callers that want a different tag must assign it after
     * this call.
     */
    public void showbuttom_img() {
        tag = "about";
        Drawable drawable_about = getResources().getDrawable(R.drawable.faxian1_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        find.setCompoundDrawables(null, drawable_about, null, null);

        drawable_about = getResources().getDrawable(R.drawable.xiaoxi1_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        message.setCompoundDrawables(null, drawable_about, null, null);

        drawable_about = getResources().getDrawable(R.drawable.shouye1_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        home.setCompoundDrawables(null, drawable_about, null, null);

        find.setTextColor(Color.GRAY);
        message.setTextColor(Color.GRAY);
        home.setTextColor(Color.GRAY);
        registration.setTextColor(Color.GRAY);
        aboutMe.setTextColor(0xff09AA96);
        drawable_about = getResources().getDrawable(R.drawable.qiandao1_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        registration.setCompoundDrawables(null, drawable_about, null, null);

        drawable_about = getResources().getDrawable(R.drawable.wo2_2x);
        // 这一步必须要做,否则不会显示.
        drawable_about.setBounds(0, 0, drawable_about.getMinimumWidth(), drawable_about.getMinimumHeight());
        aboutMe.setCompoundDrawables(null, drawable_about, null, null);

        find.setText("发现");
        message.setText("消息");
        home.setText("首页");
        registration.setText("签到");
        aboutMe.setText("我");
    }
    /**
     * Time in milliseconds of the last back press that showed the exit prompt. Starting at 0 means
     * the first press is always more than 3000 ms later, so it always shows the prompt.
     */
    long fisttime = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of BACK is handled here. Every other key, and a BACK press that calls
		// finish, falls through to super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
		{
			// The backlogin flag, set to 1 when result code 2 opened Register, turns one back
			// press into a return to Login and is then reset to 0.
			if(myApplication.getBacklogin()==1)
			{
				 tag = "login";
				 getFragmentManager().beginTransaction().replace(R.id.fragment, new Login(), "register").commit();
				 myApplication.setBacklogin(0);
				 return true;
			}
			else
			{
			long secondtime = System.currentTimeMillis();
			// Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500
			// gives 1500, which is not over 3000, so finish runs. A press at 14000 would show the
			// prompt again and restart the window.
			if(secondtime - fisttime > 3000)
			{
				fisttime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				return true;
			}
				// After finish the method does not return, so it reaches super.onKeyDown with the
				// same BACK event.
				finish();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
