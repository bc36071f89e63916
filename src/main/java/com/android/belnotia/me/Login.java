/*
 * Login screen fragment that checks the phone number and password, sends them to the server as
 * query parameters, and handles the reply on a Handler. Message codes tag the traffic: 200 carries
 * the login reply, 404 is treated as no response, and 201 carries the downloaded avatar bitmap. On
 * success it stores the token, the user map, the group and the login flags in the application
 * object. It then swaps in Personcenter, writes the credentials to a cache file, and starts the
 * avatar download, whose reply redraws Personcenter's head picture.
 */
package com.android.belnotia.me;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrozo.belnotia.util.Roundbitmap;
import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.json.Myjson;
import com.garrozo.belnotia.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

/**
 * 用户登录
 */
public class Login extends Fragment implements View.OnClickListener {
	private Button loginBtn,registBtn;// 登陆，注册按钮
	/**
	 * Begun once in init and shared by the register and login paths; a FragmentTransaction may be
	 * committed only once.
	 */
	private FragmentTransaction fragmentTransaction;
	private EditText username,password;//用户名、密码
	private LinearLayout layout1;
	private TextView titles;
	private ImageView titles_img;
	/**
	 * Trimmed input captured on the login click and read again when the reply arrives, to build
	 * the saved credential file.
	 */
	private String uname,pword;
	private ProgressDialog progressDialog;
	private Handler handler = null;
	private BelnotiaApplication myApplication;
	private byte[] bies;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 200) {
					String client = msg.obj.toString();
					if (client != null) {
						String message=Myjson.jsonMessage(client);
						// The token is stored before the success check, so a failed login also
						// overwrites it, possibly with null.
						String tokenuser=Myjson.jsonToken(client);
						boolean success = Boolean.TRUE.equals(Myjson.jsonSccues(client));
						myApplication.setTokenuser(tokenuser);
						if(success==false){
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						}else if("登录成功".equals(message)){
							
							List<Map<String, Object>> data = Myjson.jsondata(client);
							myApplication.setData_user(data);
							// Relies on jsondata having returned one map. groupid is parsed from
							// its string form, so "3" becomes index 3.
							myApplication.setIndex(Integer.valueOf(data.get(0).get("groupid").toString()));
							Log.d("jin", "userpic"+data.get(0).get("userpic").toString());
							String img=data.get(0).get("userpic").toString();

							//下载头像
							Internet.internetpic(handler, 201, img);
							//登录成功
							myApplication.setIslogin(true);
							// An empty nickname marks the profile as not yet filled in, which is
							// recorded through setInput(false).
							if(!TextUtils.isEmpty(data.get(0).get("nickname").toString())){
								//填写了
								myApplication.setInput(true);
								
							}else{
								//没填写
								myApplication.setInput(false);
							}
							Personcenter p=new Personcenter();
							fragmentTransaction.replace(R.id.fragment, p,"personcenter");
							fragmentTransaction.commit();
							progressDialog.dismiss();
							//存储账户
							File dir = new File(BelnotiaApplication.cachepath+"/user"); 
							if(!dir.exists()){
								dir.mkdir();
							}
							//保存账号密码信息
							File saveFile = new File(dir.getAbsoluteFile(), "u.belnotia");// 文件保存路径
							try {
								ObjectOutputStream ois = new ObjectOutputStream(new FileOutputStream(
										saveFile));
								 String a=new String(uname+"/"+pword);
								 byte[] b=a.getBytes();
								 // The file holds one serialized byte[], the Base64 of uname + "/"
								 // + pword, so a reader must readObject, Base64-decode it and
								 // split it on the slash.
								 byte [] bie = Base64.encode((uname+"/"+pword).getBytes(),Base64.DEFAULT);
								ois.writeObject(bie);
								ois.flush();
								ois.close();
								
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							
						}
					}
				}else if(msg.what == 404){//没请求到相应
					progressDialog.dismiss();
				}else if(msg.what == 201){
					//刷新头像
					Bitmap bitmap=(Bitmap) msg.obj;
					if(bitmap!=null){
						// Crops the bitmap to a circle whose diameter is its width, then asks the
						// Personcenter instance reached through its static field to redraw the
						// avatar.
						Bitmap rou=Roundbitmap.createCircleImage(bitmap, bitmap.getWidth());
						myApplication.setBitmap(rou);
						Personcenter.personcenter.updateheadpic();
					}
				}
			}
		};
		View view=inflater.inflate(R.layout.login, null);
		init(view);
		return view;
	}
	private void init(View view) {
		 // The application context is the shared BelnotiaApplication, which keeps login state
		 // across screens.
		 myApplication=(BelnotiaApplication) getActivity().getApplicationContext();
		registBtn=(Button) view.findViewById(R.id.registBtn);
		registBtn.setOnClickListener(this);
		loginBtn=(Button) view.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		//顶端标题栏
		layout1=(LinearLayout) view.findViewById(R.id.longin_include);
		titles=(TextView) layout1.findViewById(R.id.titles);
		titles_img=(ImageView) layout1.findViewById(R.id.titles_img);
		changetitles("请登录",false);
		fragmentTransaction=getActivity().getFragmentManager().beginTransaction();
		username=(EditText) view.findViewById(R.id.uesrname);
		password=(EditText) view.findViewById(R.id.password);
		progressDialog=new ProgressDialog(getActivity());
		progressDialog.setMessage("登陆中......");
	}
	private void changetitles(String title,boolean b) {
		titles.setText(title);
		if(b==true){
			titles_img.setVisibility(View.VISIBLE);
		}else{
			titles_img.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.registBtn://注册
			myApplication.setBacklogin(1);
			Register r=new Register();
			fragmentTransaction.replace(R.id.fragment, r,"register");
			fragmentTransaction.commit();
			
			break;
		case R.id.loginBtn://登陆
			uname=username.getText().toString().trim();
			pword=password.getText().toString().trim();
			if(!TextUtils.isEmpty(uname)){
				// Eleven digits: a 1, then 3, 4, 5, 7 or 8, so "13812345678" matches. A mismatch
				// only shows a toast, and the request still goes out.
				String pattern="^[1][34875]\\d{9}$";
				if(!uname.matches(pattern)){
					Toast.makeText(getActivity(), "您输入的手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
				}
				if(!TextUtils.isEmpty(pword)){
					 // Six to eighteen word characters (letters, digits, underscore). As with the
					 // phone check, a mismatch warns but does not stop the request.
					 pattern="\\w{6,18}";
					if(!pword.matches(pattern)){
						Toast.makeText(getActivity(), "您输入的密码有误，请重新输入6-18位的密码", Toast.LENGTH_SHORT).show();
					}
					String httppath="http://www.tutorsite.example/e/extend/android"+"?phone="+
					Util.encode(uname)+"&password="+Util.encode(pword)+"&t=login";
					// The reply reaches handler as what 200, and handler treats what 404 as no
					// response. The progress dialog stays up if a 200 reply reports success with a
					// message other than the success text.
					Internet.internet(httppath, handler, 200);
					progressDialog.show();
					try {
					     // getCurrentFocus() can be null when no view has focus, so the keyboard
					     // hide is wrapped to ignore the resulting exception.
					     Activity activity = getActivity();
					     InputMethodManager inManager = ( InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);  
					      inManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
					    } catch (Exception e) {  
					    	
					    }
					
				}else{
					Toast.makeText(getActivity(), "您还没有输入密码，请输入", Toast.LENGTH_SHORT).show();
				}
			
			}else{
				Toast.makeText(getActivity(), "您还没有输入手机号，请输入", Toast.LENGTH_SHORT).show();
			
			}
			
			break;

		default:
			break;
		}
	}

	

}
