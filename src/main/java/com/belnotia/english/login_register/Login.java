/*
 * Signs a user in, either with a phone number and password or through a QQ, WeChat or Sina Weibo
 * account obtained via ShareSDK. Every network request goes through Internet with the shared
 * handler and a reply code, and handleMessage branches on that code to pick the next step. A
 * password login goes 200 to loginin. A third-party login goes onComplete, then 5 (save avatar,
 * send login), then 10 (upload avatar, set nickname), then 30 (send login again), then 101, which
 * calls loginin or opens Register. loginin stores the user in MyApplication, saves the credentials
 * to a file, sets the activity result and finishes.
 */
package com.belnotia.english.login_register;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.postdetail.QuestionDetailActivity;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.belnotia.english.utils.Util;
import com.garrozo.belnotia.util.Roundbitmap;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for its own views and receives ShareSDK authorization results as the
 * PlatformActionListener.
 */
public class Login extends Activity implements View.OnClickListener,PlatformActionListener{

	private Button registBtn,loginBtn;
	private TextView titles;
	private ImageView titles_img,sina_login,qq_login,wechat_login;
	private FragmentTransaction fragmentTransaction;
	private EditText username,password;
	/**
	 * For a password login this holds the phone number. For a third-party login it holds the
	 * platform code "1", "2" or "3", which is sent as LoginClass and parsed as an int for
	 * Register.
	 */
	private String uname;
	private ProgressDialog progressDialog;
	private MyApplication myApplication;
	private Handler handler = null;
	/**
	 * For a password login this holds the password. For a third-party login it holds the platform
	 * user id, which is sent as PassId.
	 */
	private String pword;
	/**
	 * Platform display name from onComplete; it is URL-encoded wherever it goes into a request.
	 */
	private String nickname;
	int daojishi=2;
	private Timer timer;
	private TimerTask task;
	private String icon;
	private byte[] bies;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.english_login);
		// The handler is built before init and before any click, because every request started
		// here posts its reply back to it.
		handler = new Handler() {
			// Set by the code 5 branch and read by the code 10 branch, so code 10 depends on code
			// 5 having run first.
			private File f;
			public void handleMessage(Message msg) {
				// Reply to the phone and password login sent from onClick.
				if (msg.what == 200) {
					String json = msg.obj.toString();
					if (json != null) {
						String message = Myjson.jsonMessage(json);
						String tokenuser = Myjson.jsonToken(json);
						boolean tr = Myjson.jsonSccuess(json);
						// The token is stored even when the login failed.
						myApplication.setTokenuser(tokenuser);
						if (!tr) {
							MainActivity.mActivity.showtishi(message);
							progressDialog.dismiss();
						} else {
							// loginin runs only when success is reported together with exactly
							// this message literal.
							if ("登录成功".equals(message)) {
								MyApplication.mApplication.resetlistclear();
								loginin(json);
							}
						}
					}
					
				}else if (msg.what == 404) {
					// A 404 reply only closes the progress dialog, with no message to the user.
					progressDialog.dismiss();
				}else if (msg.what == 201) {// bitmap
					// Avatar requested by loginin. It is cropped to a circle using the bitmap's
					// width as the diameter, then kept in MyApplication.
					Bitmap bitmap = (Bitmap) msg.obj;
					if (bitmap != null) {
						Bitmap bitmap1 = Roundbitmap.createCircleImage(bitmap,
								bitmap.getWidth());
						myApplication.setBitmap(bitmap1);
					}
				} else if (msg.what == 101) {// 第一步
					// Reply to the repeated third-party login sent by the code 30 branch. Success
					// logs in; failure opens Register with register=1, and the 11 request code
					// routes its result to onActivityResult.
					String json = msg.obj.toString();
					String token = Myjson.jsonToken(json);// 获取token
					MyApplication.mApplication.setTokenuser(token);
					boolean b = Myjson.jsonSccuess(json);// 第一步是否成功
					if (b) {
						loginin(json);
					} else {
						Intent intent = new Intent(Login.this, Register.class);
						intent.putExtra("register", 1);
						// Integer.parseInt cannot fail on this path, because code 101 is only sent
						// after a third-party login, where uname is "1" to "3".
						intent.putExtra("myclass", Integer.parseInt(uname));
						intent.putExtra("PassId", pword);
						startActivityForResult(intent, 11);
					}
				} else if (msg.what == 202) {
					Log.d("jin", ":" + msg.obj.toString());
					String json = msg.obj.toString();
					try {
						// Any exception from parsing is swallowed, so the complete flag keeps
						// whatever value it had before.
						boolean b = Myjson.jsonPerfect(json);
						if (b) {
							MyApplication.mApplication.setIscomplete(true);
						} else {
							MyApplication.mApplication.setIscomplete(false);
						}
					} catch (Exception e) {
					}
				}  else if (msg.what == 5) {// bitmap
					// Third-party avatar fetched from onComplete. It is rounded and written as
					// heads.png under the belnotia folder on external storage, then the first
					// login request is sent with reply code 10.
					Bitmap bitmap = (Bitmap) msg.obj;
					if (bitmap != null) {
						Bitmap bitmap1 = Roundbitmap.createCircleImage(bitmap,
								bitmap.getWidth());
						File fs = new File(Environment
								.getExternalStorageDirectory() + "/belnotia");
						if (!fs.exists()) {
							// The result of mkdirs is only logged; a failure shows up later as the
							// FileNotFoundException below.
							boolean b = fs.mkdirs();
							Log.d("shi", b + "");
						}
						f = new File(fs.getAbsolutePath(), "heads.png");// 存储图

						try {
							FileOutputStream file = new FileOutputStream(f);
							bitmap1.compress(Bitmap.CompressFormat.PNG, 100,
									file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						String uerl = "http://api.example/e/extend/android/?"
								+ "t=login&LoginClass="
								+ uname
								+ "&PassId=" + pword+"&NickName="+Util.encode(nickname);
						Internet.internet(uerl, handler, 10);
					}
				} else if (msg.what == 10) {
					// On success the saved heads.png is uploaded with the new token (reply 30) and
					// the nickname is sent with ModifyData (reply 1000). No branch handles code
					// 1000, so that reply is dropped.
					String json = msg.obj.toString();
					if (json != null) {
						boolean b = Myjson.jsonSccuess(json);
						String token = Myjson.jsonToken(json);
						myApplication.setTokenuser(token);
						if (b) {
							Internet.uploadpic(f.getAbsolutePath(), handler,
									"http://api.example/e/extend/android/?", token, 30);
							String data = "t=ModifyData&Token="+myApplication.getTokenuser()+"&Nickname="+Util.encode(nickname);
							Internet.internet_updateuser("http://api.example/e/extend/android/?", handler,
									1000, data);
						}
					}
				} else if (msg.what == 30) {
					String json = msg.obj.toString();
					if (json != null) {
						// After the avatar upload replies, the same login is sent again, now with
						// reply code 101, so its result decides between loginin and Register.
						String uerl = "http://api.example/e/extend/android/?"
								+ "t=login&LoginClass="
								+ uname
								+ "&PassId=" + pword+"&NickName="+Util.encode(nickname);
						Internet.internet(uerl, handler, 101);
						Log.d("jin", "s");
					}
				}
			}

			// Reads the first record from jsondata and expects the keys groupid, Phone, Nickname
			// and Photo. If any key is missing, toString throws and the login stops partway.
			private void loginin(String json) {
				MyApplication.login = 0;
				List<Map<String, Object>> data = Myjson.jsondata(json);
				myApplication.setData_user(data);
				myApplication.setIndex(Integer.valueOf(data.get(0).get("groupid").toString()));
				String phones = data.get(0).get("Phone").toString();
				// An empty Phone, or the placeholder literal, marks the account as having no bound
				// phone.
				if(TextUtils.isEmpty(phones)||phones.equals("未绑定")){
					myApplication.setIsphone(false);
				}else{
					myApplication.setIsphone(true);
				}
				// isinputname is only ever set to true here, never back to false.
				if(!TextUtils.isEmpty(data.get(0).get("Nickname").toString())){
					myApplication.setIsinputname(true);
				}
				Log.d("jin", data.toString());
				Log.d("jin", "userpic" + data.get(0).get("Photo").toString());
				String img = data.get(0).get("Photo").toString();
				// The avatar arrives later on the code 201 branch and does not hold up the rest of
				// this method.
				Internet.internetpic(handler, 201, img);

				// Only accounts in group 2 fetch the My profile, which sets the complete flag
				// through code 202.
				if(Integer.valueOf(data.get(0).get("groupid").toString())==2){
					String urlss = "http://api.example/e/extend/android/?t=My&Token="+MyApplication.mApplication.getTokenuser();
					Internet.internet(urlss, handler, 202);
				}
				myApplication.setIslogin(true);
				// Credentials are written to cachepath/user/u.belnotia as a serialized byte array
				// holding the Base64 of "uname/pword". A reader must use
				// ObjectInputStream.readObject and Base64-decode the result.
				File file = new File(MyApplication.cachepath + "/user");
				if (!file.exists()) {
					boolean b = file.mkdirs();
					Log.d("shi", b + "");
				}
				File file1 = new File(file.getAbsoluteFile(), "u.belnotia");
				// The dialog is closed before the file is written, so it closes even if the write
				// throws.
				progressDialog.dismiss();

				try {
					ObjectOutputStream outputStream = new ObjectOutputStream(
							new FileOutputStream(file1));
					byte[] bs = new String(uname + "/" + pword)
							.getBytes();
					byte[] by = Base64.encode(
							new String(uname + "/" + pword)
									.getBytes(), Base64.DEFAULT);
					outputStream.writeObject(by);
					outputStream.flush();
					outputStream.close();
					// getBack picks the result. For 0: result 1 with login=1 when a nickname
					// exists, otherwise 3. For 11: result 11. For 13: no result is set, and the
					// question screen's iszan is called instead.
					if (MyApplication.mApplication.getBack() == 0) {
						if(myApplication.isinputname){
							Intent intent = new Intent();
							intent.putExtra("login", 1);
							Login.this.setResult(1,intent);
						}else{
							Login.this.setResult(3);
						}
					} else if (MyApplication.mApplication.getBack() == 11) {
						Login.this.setResult(11);
					} else if (MyApplication.mApplication.getBack() == 13) {
						QuestionDetailActivity.qActivity.iszan();
					}
					// finish is reached only if the credential file was written; on an IOException
					// the activity stays open.
					finish();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		init();
		// post runs after layout, so the icon's size and screen position are measured by then. The
		// values are only logged.
		sina_login.post(new Runnable() {
			
			@Override
			public void run() {
				Log.d("jin", "s"+sina_login.getWidth()+"h"+sina_login.getHeight());
				int[] location = new int[2];
				sina_login.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				System.out.println("x:"+x+"y:"+y);
				Log.d("jin", "x:"+x+"y:"+y);
			}
		});
	}

	private void init() {
		// The handler branches use myApplication, so it must be set here, before any request can
		// reply.
		myApplication = MyApplication.mApplication;
		registBtn = (Button) findViewById(R.id.registBtn);
		registBtn.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		titles = (TextView) findViewById(R.id.titles);
		titles_img = (ImageView) findViewById(R.id.title_bar_left_menu);
		findViewById(R.id.title_bar_right_menu).setVisibility(View.GONE);
		titles_img.setOnClickListener(this);
		titles_img.setImageDrawable(getResources().getDrawable(R.drawable.fanhui_2x));
		changetitles("请登录", true);
		fragmentTransaction = getFragmentManager().beginTransaction();
		username = (EditText) findViewById(R.id.uesrname);
		password = (EditText) findViewById(R.id.password);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("登陆中......");
		sina_login = (ImageView) findViewById(R.id.sina_login);
		sina_login.setOnClickListener(this);
		qq_login = (ImageView) findViewById(R.id.qq_login);
		qq_login.setOnClickListener(this);
		wechat_login = (ImageView) findViewById(R.id.wechat_login);
		wechat_login.setOnClickListener(this);
		TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);//忘记密码
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this,ForgetPassword.class);
				startActivity(intent);
			}
		});
	}

	private void changetitles(String title, boolean show) {
		titles.setText(title);
		// INVISIBLE, unlike GONE, keeps the icon's space in the title bar.
		if (show) {
			titles_img.setVisibility(View.VISIBLE);
		} else {
			titles_img.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registBtn:
			Intent regiter = new Intent(this, Register.class);
			// Uses request code 11, the same code onActivityResult checks for Register.
			startActivityForResult(regiter, 11);
			break;
		case R.id.loginBtn:
			MainActivity.mActivity.daojishi(loginBtn);
			uname = username.getText().toString().trim();
			pword = password.getText().toString().trim();
			myApplication.setIndex1(0);
			if (!TextUtils.isEmpty(uname)) {
				// Accepts 11 digits that start with 1, with a second digit of 3, 4, 8, 7 or 5. For
				// example 13912345678 passes, and 12912345678 fails on its second digit.
				String regs = "^[1][34875]\\d{9}$";
				if (!uname.matches(regs)) {
					MainActivity.mActivity.showtishi("您输入的手机号有误，请重新输入");
				} else {
					if (!TextUtils.isEmpty(pword)) {
						// Allows 6 to 18 letters, digits or underscores. For example, the
						// 5-character abc12 is rejected.
						String regs1 = "\\w{6,18}";
						if (!pword.matches(regs1)) {
							MainActivity.mActivity.showtishi("您输入的密码有误，请重新输入6-18位的密码");
						} else {
							String httppath = "http://api.example/e/extend/android/?"+"phone="+uname+"&password="+pword+"&t=login";
							Internet.internet(httppath, handler, 200);
							progressDialog.show();
							// getCurrentFocus can return null. The exception is swallowed so that
							// hiding the keyboard never blocks the login already sent.
							try {
								InputMethodManager inManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inManager.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
							} catch (Exception e) {

							}
						}
					} else {
						MainActivity.mActivity.showtishi("您还没有输入密码，请输入");
					}
				}

			} else {
				MainActivity.mActivity.showtishi("您还没有输入手机号，请输入");
			}
			break;
		case R.id.qq_login:
			// The platform codes "1", "2" and "3" are later compared in onComplete and sent as
			// LoginClass.
			uname = "1";
			progressDialog.show();
			Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
			qq.setPlatformActionListener(this);
			// The authorization result is reported to this activity's onComplete, onError or
			// onCancel.
			qq.showUser(null);
			break;
		case R.id.wechat_login:
			uname = "2";
			progressDialog.show();
			Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
			wechat.setPlatformActionListener(this);
			wechat.showUser(null);
			break;
		case R.id.sina_login:
			uname = "3";
			progressDialog.show();
			sina_login
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.xl));
			Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			weibo.setPlatformActionListener(this);
			weibo.showUser(null);
			break;
		case R.id.title_bar_left_menu:
			// The back arrow returns result 0 with login=0, the same as the back key.
			Intent intent = new Intent();
			intent.putExtra("login", 0);
			setResult(0,intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Register's results 11, 12 and 13 map to this activity's results 2, 1 and 3. Any other
		// result code leaves the login screen open.
		if (requestCode == 11) {
			if (resultCode == 11) {
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
				setResult(2);
				finish();
			} else if (resultCode == 12) {
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
				setResult(1);
				finish();
			} else if (resultCode == 13) {
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
				setResult(3);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

		// Of the fields read here, only icon, nickname and the user id feed later steps; the token
		// and gender are not used further.
		PlatformDb platDB = platform.getDb();
		String token = platDB.getToken();
		String gender = platDB.getUserGender();
		icon = platDB.getUserIcon();
		nickname = platDB.getUserName();
		Log.d("jin", "user"+platDB.getUserName()+"icon"+icon);
		System.out.println("user"+platDB.getUserName());
		pword = platDB.getUserId();
		if (uname.equals("1")) {
			// For QQ, the text after the last slash is replaced with 160, so an icon URL ending in
			// /40 ends in /160 instead.
			icon = icon.substring(0, icon.lastIndexOf("/") + 1) + "160";// 更改qq 的头像大小
			Log.d("jin", "icon："+icon);
		}
		// Starts the third-party chain; the reply arrives on the code 5 branch.
		Internet.internetpic(handler,
				5, icon);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down of back is consumed. It returns result 0 with login=0, and other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.putExtra("login", 0);
			setResult(0,intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
