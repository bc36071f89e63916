/*
 * Splash screen that shows a start image for about three seconds while firing background requests,
 * then opens the help screen or the main screen. onCreate reads a cached login file and, if it
 * exists, sends a login request. It also requests version info, reads an install marker file,
 * starts a one-second countdown and queues a Volley startup request. Every reply arrives on one
 * handler, which writes results into the BelnotiaApplication instance or shows a network dialog.
 * The countdown picks the next screen from the install marker alone and never waits for the
 * replies.
 */
package com.android.belnotia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.garrozo.belnotia.help.Helpwelcome;
import com.garrozo.belnotia.util.Roundbitmap;
import com.android.belnotia.activity.BaseActivity;
import com.android.belnotia.activity.MainActivity;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.json.Myjson;
import com.android.belnotia.volley.ArgsJsonObjectRequest;
import com.android.belnotia.volley.GetKemuRequest;
import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	
    public Context context;  
    private static final String TAG = SplashActivity.class.getSimpleName();
    private final int MESSAGE_WHAT=100;
    private BelnotiaApplication myApplication;
    /**
     * Countdown ticks: the timer decrements this to 2, 1, then 0, and navigation happens on the
     * third tick, about three seconds after onCreate.
     */
    private int index = 3;
    private Timer timer;
    private TimerTask timerTask;
    private ImageView background;
    public static final int SPLASH_NULL_MESSAGE = 1;
    public static final int SPLASH_INTENT_MESSAGE = 2;
    public static final int LOGIN_SUCCEED = 3;
    GetKemuRequest getKemuRequest;
    
    /**
     * Created during field setup on the main thread, so every network reply is handled there.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The text is first parsed into a JSONObject only to check it; on a JSONException
                // the version list is not stored and visonlist keeps its previous value.
                case 10:// 版本信息
					try {
						String versionJson = msg.obj.toString();
						// 校验JSON格式
						new JSONObject(versionJson);
						List <Map<String,Object>>data=Myjson.jsonvison(msg.obj.toString());
						myApplication.setVisonlist(data);
						Log.d("jin", data.toString()+":jinguoguo"+myApplication.getVisonlist().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
                // The reply text is passed along, but the dialog shows fixed wording.
                case 404:
                {
                    String resultString = msg.obj.toString();
                    SplashActivity.this.showSetNetWorkDialog(resultString,SplashActivity.this.context);
                }
                    break;
                // The token is stored for any reply; user data is saved only when the message
                // equals the exact success text. The first row's groupid becomes index (for
                // example "2" gives 2), the app is marked logged in, and the avatar is fetched
                // with code 201 back to this handler.
                case 200:
                	String json=msg.obj.toString();
                	if(json!=null)
    				{
    					String message=Myjson.jsonMessage(json);
    					String tokenuser=Myjson.jsonToken(json);
    					myApplication.setTokenuser(tokenuser);		
    					if("登录成功".equals(message))
    					{
    					 
    					List <Map<String,Object>>data=Myjson.jsondata(json);	
    					myApplication .setData_user(data);
    					
    			
    					
    					Log.d("jin", data.toString()+"totken");
    					/*内存中保存用户账号*/
    					myApplication.setIndex(Integer.valueOf(data.get(0).get("groupid").toString()));
    					myApplication.setIslogin(true);  		
    			     	String img=myApplication.getData_user().get(0).get("userpic").toString();//获取用户图像路径
    			    
    			    	Internet.internetpic(handler,201,img);
    					}
    					
    				}

                	break;
                // The avatar is cropped to a circle whose diameter is the bitmap width; a null
                // bitmap leaves any earlier avatar in place.
                case 201:
                	Bitmap bitmap=(Bitmap) msg.obj;
                	if(bitmap!=null)
    				{
    					
    					Bitmap bitmap1=Roundbitmap.createCircleImage(bitmap, bitmap.getWidth());
    					myApplication.setBitmap(bitmap1);
    				}
                	break;
            }
        }
    };
	/**
	 * This default differs from "belnotia", so the help screen opens whenever the install marker
	 * can't be read.
	 */
	private String ins="gebi";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes the same application object that is also kept in myApplication below.
		BelnotiaApplication.mApplication = (BelnotiaApplication) getApplicationContext();
		setContentView(R.layout.activity_splash);		
	    context=this;
        myApplication= (BelnotiaApplication) getApplicationContext();
        
        /*判断是否保存过登录缓存文件*/ 
        
        BelnotiaApplication.cachepath=this.getCacheDir().getAbsolutePath();
		// A user folder under the cache directory holds the saved login; it is created if missing.
		File file1=new File(BelnotiaApplication.cachepath+"/"+"user");
		if(!file1.exists())
		{
			file1.mkdir();
		}			
		
     // 登录缓存文件
	    File file=new File(file1.getAbsoluteFile(), "u.belnotia");        	   
		// The file holds one serialized byte array, which is Base64-decoded and split on "/"; part
		// 0 is the phone and part 1 the password. Both are URL-encoded into a login request
		// answered with code 200. A missing file or read error silently skips auto-login.
		try 
		{    	            	 	
	    ObjectInputStream fw=new ObjectInputStream(new FileInputStream(file));
		byte[]b=(byte[]) fw.readObject();
		
		byte[] b2=Base64.decode(b, Base64.DEFAULT);		
		
		String user=new String(b2);
		String [] st=user.split("/");
		
		/*登录参数*/
		String vars="http://www.app-server.example/e/extend/android?phone="+URLEncoder.encode(st[0], "UTF-8")+"&password="+URLEncoder.encode(st[1], "UTF-8")+"&t=login";		
		Internet.internet(vars, handler,200);
		
		}
		catch (FileNotFoundException e) 
		{
			/*没有保存登录缓存文件*/
		} 
		catch (IOException e) 
		{
		} 
		catch (ClassNotFoundException e)
		{
		}
		
		/*检测版本更新*/
		PackageManager packageManager = getPackageManager();
		PackageInfo pInfo;
		try {			
			pInfo = packageManager.getPackageInfo(getPackageName(),0);
			String visioname=pInfo.versionName;
			int visoncode=pInfo.versionCode;
			// The installed versionCode is stored on the application; the version request below
			// answers with code 10.
			myApplication.setVisoncode(visoncode);
			Log.d("jin", "版本名称"+visioname+"版本号："+visoncode);
			Internet.internet("http://www.app-server.example/e/extend/android/?t=version", handler, 10);
		} catch (PackageManager.NameNotFoundException e) {		
			e.printStackTrace();
		}				
		
		/*查看是否是第一次安装*/
        File file2=new File(getFilesDir()+"/"+"user");
        if(!file2.exists())
		{
			file2.mkdir();
		}
        
     // 安装标记文件
	    File file3=new File(file2.getAbsoluteFile(), "install.belnotia");
			
	           	   
		// The decoded marker text replaces ins; any read failure leaves ins at its default.
		try 
		{    	            	 	
	    ObjectInputStream fw=new ObjectInputStream(new FileInputStream(file3));
		byte[]b=(byte[]) fw.readObject();		
		byte[] b2=Base64.decode(b, Base64.DEFAULT);			
		ins=new String(b2);
		
		
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
				e.printStackTrace();
		} 
		catch (ClassNotFoundException e)
		{
				e.printStackTrace();
		}
		
		
		
		// TimerTask runs on a timer thread, so each tick is posted to the UI thread, where index
		// and navigation are handled.
		timer = new Timer();
		timerTask = new TimerTask(){
			@Override
			public void run() {
				
				SplashActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						index--;
						// The timer is cancelled before navigating so no later tick starts a
						// second activity; finish removes the splash from the back stack.
						if(index < 1) {
							timerTask.cancel();
							timer.cancel();
							/*根据是否是第一次安装判断是否加载help页面*/
							if(!ins.equals("belnotia"))
							{
								Intent intent = new Intent(SplashActivity.this,Helpwelcome.class);
								startActivity(intent);
								finish();
							}
							else
							{
							
								Intent intent = new Intent(SplashActivity.this,MainActivity.class);
								startActivity(intent);
								finish();
							}
							
						}
					}
				});
			}
		};
		// First tick after 1000 ms, then every 1000 ms.
		timer.schedule(timerTask, 1000, 1000);
		
		//友盟更新 并且初始化策略
		MobclickAgent.updateOnlineConfig(context);
        
        // The queue must be set before getStartUpData, which adds its request to mQueue.
        mQueue = getRequestQueue();
        background=(ImageView)findViewById(R.id.Splash);
        background.setBackgroundDrawable(getResources().getDrawable(R.drawable.start));
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        getStartUpData();
             
	}
	
	/**
	 * The GET request reports to the same handler; any exception while building or queuing it is
	 * logged and the request is skipped.
	 */
	private void getStartUpData(){
		getKemuRequest = new GetKemuRequest();
		try {
			ArgsJsonObjectRequest request = new ArgsJsonObjectRequest(Request.Method.GET, getKemuRequest, handler);
			mQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	
	@Override
	public void onResume() {
		super.onResume();// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is always created in onCreate, so it is non-null here; cancelling it stops ticks
		// after the activity is gone.
		timer.cancel();
	}
	
	private void loadMainUI()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
	}
	  /**
	   * The dialog is shown only while isShowing() returns true.
	   */
	  private void showSetNetWorkDialog(String message, final Context context) {
		if (isShowing()) {
			new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?").setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Intent intent;
					// From API 11 the wireless settings action is used; older devices get an
					// explicit component for the settings screen.
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						final ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(component);
						intent.setAction("android.intent.action.VIEW");
					}
					context.startActivity(intent);
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancel goes straight to the main screen and skips the install-marker check
					// that the countdown does.
					loadMainUI();
				}
			}).show();
		}
	}
	
	private String getVersion() {
		String versionName = "";
		try {
			versionName =  this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
