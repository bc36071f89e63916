/*
 * Splash screen that restores a saved login, checks for an app update and then moves on after
 * about three seconds. onCreate reads stored credentials from the cache directory and fires
 * network requests whose replies come back to the shared handler, tagged by what code 200 (login),
 * 201 (avatar bitmap), 202 (profile completeness) or 10 (version check). The handler copies each
 * result into the MyApplication singleton, which later screens read. A one-second Timer counts
 * index down on the UI thread and, at zero, opens either the help walkthrough or MainActivity,
 * depending on a SharedPreferences flag.
 */
package com.belnotia.english.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.android.belnotia.R;
import com.android.belnotia.help.Helpwelcome;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.utils.Bitmaputils;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.garrozo.belnotia.util.Roundbitmap;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Welcome extends Activity{

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Receives every network reply started from onCreate; each request passes its own code, so one
	 * handler serves all of them and can start follow-up requests with further codes.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200:
			String json = msg.obj.toString();
			if(json!=null){
				String message = Myjson.jsonMessage(json);
				String tokenuser = Myjson.jsonToken(json);
				MyApplication.mApplication.setTokenuser(tokenuser);
				// User data is stored only when the server message equals the login-success text;
				// the token is stored either way.
				if("登录成功".equals(message)){
					List<Map<String,Object>> data = Myjson.jsondata(json);
					MyApplication.mApplication.setData_user(data);
					Log.d("jin",data.toString()+"totken");
					// The first record's groupid is kept as the app-wide index and is checked
					// again below to decide on the extra request.
					MyApplication.mApplication.setIndex(Integer.valueOf(data.get(0).get("groupid").toString()));
					String phones = data.get(0).get("Phone").toString();
					if(TextUtils.isEmpty(phones)){
						MyApplication.mApplication.setIsphone(false);
					}else{
						MyApplication.mApplication.setIsphone(true);
					}
					MyApplication.mApplication.setIslogin(true);	
					if(!TextUtils.isEmpty(data.get(0).get("Nickname").toString())){
						MyApplication.mApplication.setIsinputname(true);
					}
					String img =  data.get(0).get("Photo").toString();
    			 // The avatar download replies with code 201, which is handled below.
    			 Internet.internetpic(handler, 201, img);
    			 // Only users with groupid 2 trigger the extra request using the token just
    			 // stored; its reply comes back with code 202.
    			 if(Integer.valueOf(data.get(0).get("groupid").toString())==2){
    				 Internet.internet("http://service.example/e/extend/android/?t=My&Token="+MyApplication.mApplication.getTokenuser(), handler, 202);
    			 }
				}
			}
			break;
		case 201:
			Bitmap bitmap = (android.graphics.Bitmap) msg.obj;
			if(bitmap!=null){
				// Crops to a circle whose diameter is the bitmap's width.
				Bitmap roundbitmap = Roundbitmap.createCircleImage(bitmap, bitmap.getWidth());
				MyApplication.mApplication.setBitmap(roundbitmap);
			}
			break;
		case 202:
			Log.d("jin", ":"+msg.obj.toString());
			String jso = msg.obj.toString();
			try {
				// Any parse failure is swallowed, leaving the completeness flag at whatever it was
				// before.
				boolean b = Myjson.jsonPerfect(jso);
				if(b){
					MyApplication.mApplication.setIscomplete(true);
				}else{
					MyApplication.mApplication.setIscomplete(false);
				}
			} catch (Exception e) {
			}
			
		  break;
		// Version check reply: the success flag becomes isupdate and the parsed version list is
		// stored for later screens.
		case 10:
			try {
				String json1 = msg.obj.toString();
				boolean b = Myjson.jsonSccuess(json1);
    			 MyApplication.mApplication.setIsupdate(b);
    			 Log.d("jin","isupdate:"+b);
    			 List<java.util.Map<String,Object>> dat = Myjson.jsonvison(json1);
    			 MyApplication.mApplication.setVisonlist(dat);
    			 Log.d("jin",dat.toString()+":jinguoguo"+MyApplication.mApplication.getVisonlist().toString());
    			 break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		default:
			break;
		}
		
	};
	};
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.welcome);
				// Converts 50 dp to pixels for the current display; the result is only logged.
				int value = 50;
		         float s = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
		         Log.d("jin",s+"");
			// Must run before any request is started, because the handler writes into this static
			// singleton.
			MyApplication.mApplication = (MyApplication)getApplicationContext();
			MyApplication.cachepath = getCacheDir().getAbsolutePath()+"/belnotia";
			File file = new File(MyApplication.cachepath+"/user");
			if(!file.exists()){
				file.mkdirs();
			}
			File file2 = new File(file.getAbsoluteFile(), "u.belnotia");
			 // A missing or unreadable credentials file is ignored, so first launch simply skips
			 // the login request.
			 try {
				 FileInputStream files = new FileInputStream(file2);
				 ObjectInputStream objectinput = new ObjectInputStream(files);
				 Object  object =objectinput.readObject();
				 byte [] b = (byte[])object;
				 byte [] bbyte = Base64.decode(b, Base64.DEFAULT);
				String userpass = new String(bbyte);
				// The decoded text holds two fields separated by "/", for example "2/abc" gives
				// LoginClass=2 and PassId=abc, while any other first field is sent as phone and
				// password.
				String [] st = userpass.split("/");
				 if(st[0].equals("1")||st[0].equals("2")||st[0].equals("3")){
					 Internet.internet("http://service.example/e/extend/android/?t=login&LoginClass="+st[0]+"&PassId="+st[1], handler, 200);
				 }else{
					 String httppath = "http://service.example/e/extend/android/?phone="+st[0]+"&password="+st[1]+"&t=login";
					 		Internet.internet(httppath, handler, 200);
				 }
			} catch (FileNotFoundException e) {
				
			}catch(IOException e){
				
			}catch(ClassNotFoundException e){
				
			}

			//升级
			PackageManager packageManager = getPackageManager();

			try {
				PackageInfo pInfo = packageManager.getPackageInfo(getPackageName(), 0);
				String visioname = pInfo.versionName;
				int visoncode = pInfo.versionCode;
				// The integer versionCode is stored as a float.
				MyApplication.mApplication.setVisoncode(Float.valueOf(visoncode));
				MyApplication.mApplication.setVisonname(visioname);
				Log.d("jin",	"版本名称"+visioname+"版本号："+Float.valueOf(visoncode));
				Internet.internet("http://service.example/e/extend/android/?t=Version&Version="+visioname, handler, 10);
			} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
			}
			
			/**
			 * 进入欢迎界面先进入欢迎页面 之后 跳转到相关的画面
			 */
			  timer = new Timer();
			  timerTask = new TimerTask() {
						
						@Override
						public void run() {
							// TimerTask runs on the Timer's own thread; index and the activity
							// switch are handled on the UI thread instead.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									index--;
									// index starts at 3 and drops once per tick: 2 at 1 s, 1 at 2
									// s, 0 at 3 s, when both the task and the timer are cancelled
									// so navigation happens once.
									if(index<1){
										timerTask.cancel();
										timer.cancel();
										SharedPreferences sharedPreferences = getSharedPreferences("help", MODE_PRIVATE);
										int result = sharedPreferences.getInt("aready", 0);

										// A stored value of 0, also the default when the key was
										// never written, sends the user to the help screens first.
										if(result==0){
											Intent intent = new Intent(Welcome.this,Helpwelcome.class);
											startActivity(intent);
											finish();
										}else{
											Intent intent1 = new Intent(Welcome.this,MainActivity.class);
											startActivity(intent1);
											finish();
										}
									}
								}
							});
						}
					};
					// First run after one second, then every second.
					timer.schedule(timerTask, 1000, 1000);

					int width = getWindowManager().getDefaultDisplay().getWidth();
					int height = getWindowManager().getDefaultDisplay().getHeight();
					ImageView img = (ImageView) findViewById(R.id.welcome_img);
					// Decodes the splash image sampled to the screen size rather than at full
					// resolution.
					Bitmap bitmap = Bitmaputils.decodeSampledBitmapFromResource(getResources(), R.drawable.start, width, height);
					img.setImageBitmap(bitmap);
				
		}
		/**
		 * Seconds left before leaving the splash screen; read and decremented only in the timer's
		 * UI-thread runnable.
		 */
		int index = 3;
		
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
			// Stops the countdown if the activity is destroyed early, so no navigation runs
			// afterwards.
			timer.cancel();
		}
}
