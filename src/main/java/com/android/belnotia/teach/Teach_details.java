/*
 * Shows a teacher profile inside a pull-to-zoom scroll view. onCreate first attaches the header,
 * zoom and content layouts, then binds the widgets. It then shows the avatar and name from the
 * "img" and "name" intent extras and requests the remaining details using the numeric "id" extra.
 * The reply arrives at the handler, which parses it with Myjson and fills the detail labels from
 * the first record. Umeng analytics is told of each resume and pause, and clicks on the back view
 * finish the activity.
 */
package com.android.belnotia.teach;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Myjson;
import com.android.belnotia.activity.view.PullToZoomScrollViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class Teach_details extends Activity implements View.OnClickListener{
	private PullToZoomScrollViewEx scrollView ;
	private ImageView teacher_headimg;
	private TextView teacher_nickname,teacher_fabu,teacher_huifu,teacher_shouting;
	private TextView teacher_age,teacher_guoji,teacher_yuzhong,teacher_sex,teacher_jianjie,teacher_zhudi;
	private View titleBackV;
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
		setContentView(R.layout.teach_details);
		// initView calls scrollView.setTitle, so scrollView must already be assigned here.
		loadViewForCode();
		initView();
		 Intent intent=getIntent();
		 Log.d("jin",intent.getStringExtra("img")+":jin");
	     ImageLoader.getInstance().displayImage(intent.getStringExtra("img"),teacher_headimg);
	     teacher_nickname.setText(intent.getStringExtra("name"));
	     // Integer.valueOf throws NumberFormatException if the "id" extra is missing or not
	     // numeric; "42" yields a request ending in Id=42.
	     int  id=Integer.valueOf(intent.getStringExtra("id"));
	     String httppath="http://service.example/e/extend/android/?t=Information&Id="+id;
	     // The handler below never reads msg.what, so this 1 is not checked when the reply
	     // returns.
	     Internet.internet(httppath, handler, 1);
	}
	private void loadViewForCode() {
		    scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		    View headView = LayoutInflater.from(this).inflate(R.layout.english_teacher_profile_head_view, null, false);
		    View zoomView = LayoutInflater.from(this).inflate(R.layout.teacher_profile_zoom_view, null, false);
		    View contentView = LayoutInflater.from(this).inflate(R.layout.english_teacher_profile_content_view, null, false);

		    scrollView.setHeaderView(headView);
		    scrollView.setZoomView(zoomView);
		    scrollView.setScrollContentView(contentView);
	}
	public void initView() {

		titleBackV = findViewById(R.id.teacher_title_backTv);
		scrollView.setTitle(titleBackV);
		scrollView.setListener(new PullToZoomScrollViewEx.ChangeTitleListener() {
			@Override
			public void changeTitle(float alpha) {
				// Only the end values are applied, so the back bar is either hidden or fully shown
				// and intermediate fades are ignored.
				if (alpha == 0 || alpha == 1) {
					titleBackV.setAlpha(alpha);
				}
			}
		});
        findViewById(R.id.telephone).setOnClickListener(this);
        // The click listener stays registered, but while the view is gone the call branch in
        // onClick cannot be reached by a tap.
        findViewById(R.id.telephone).setVisibility(View.GONE);//先隐藏
	    findViewById(R.id.teacher_title_backV).setOnClickListener(this);
	    teacher_headimg=(ImageView) findViewById(R.id.teacher_headimg);
	    teacher_nickname=(TextView) findViewById(R.id.teacher_nickname);
	    teacher_fabu=(TextView) findViewById(R.id.teacher_fabu);
	    teacher_huifu=(TextView) findViewById(R.id.teacher_huifu);
	    teacher_shouting=(TextView) findViewById(R.id.teacher_shouting);
	    teacher_age=(TextView) findViewById(R.id.teacher_age);
	    teacher_guoji=(TextView) findViewById(R.id.teacher_guoji);
	    teacher_yuzhong=(TextView) findViewById(R.id.teacher_yuzhong);
	    teacher_sex=(TextView) findViewById(R.id.teacher_sex);
	    teacher_jianjie=(TextView) findViewById(R.id.teacher_jianjie);
	    teacher_zhudi=(TextView) findViewById(R.id.teacher_zhudi);
	}
   /**
    * Created during activity construction on the main thread, so handleMessage runs there and may
    * update views.
    */
   Handler handler=new Handler(){
	   @Override
	public void handleMessage(Message msg) {
		   Log.d("jin", ":"+msg.obj.toString());
		   String josn=msg.obj.toString();
		   if(josn!=null){
		   // Myjson.jsondata turns the response text into a list of key-value records.
		   List<Map<String, Object>> date=Myjson.jsondata(josn);
			   // On an empty list the labels keep their layout text; otherwise the first record
			   // must hold all nine keys read below, because a missing key returns null before
			   // toString.
			   if(date.size()>0){
				   teacher_age.setText(date.get(0).get("Age").toString());
		    	   teacher_guoji.setText(date.get(0).get("Country").toString());
		    	   teacher_yuzhong.setText(date.get(0).get("Language").toString());
		    	   teacher_sex.setText(date.get(0).get("Gender").toString());
		    	   // Two full-width spaces indent the first line of the introduction.
		    	   teacher_jianjie.setText("　　"+date.get(0).get("Introduction").toString());
		    	   teacher_zhudi.setText(date.get(0).get("Address").toString());
		    	   teacher_fabu.setText(date.get(0).get("InfoNum").toString());
		    	   teacher_huifu.setText(date.get(0).get("CommentNum").toString());
		    	   teacher_shouting.setText(date.get(0).get("PlayNum").toString());
			   }
		   }
	}
   };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.telephone:
			Intent intent = new Intent();         
             intent.setData(Uri.parse("tel:4000000000")); 
             // ACTION_CALL places the call directly instead of opening the dialer, which requires
             // the CALL_PHONE permission.
             intent.setAction(Intent.ACTION_CALL);         
             startActivity(intent);
			break;
		case R.id.teacher_title_backV:
			finish();
			break;
		default:
			break;
		}
	}
}
