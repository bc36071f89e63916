/*
 * Pop-up activity that offers an app update described by the first entry of the application's
 * version list, showing its content text and a title built from its version code. Tapping the
 * update link starts Internet.loadupdate with this activity's handler. The handler then receives
 * progress as message 201, the downloaded file path as message 200 (which launches the package
 * installer and closes the screen), or an error text as message 404. Touches outside the window
 * are consumed so they do not reach the default handling.
 */
package com.android.belnotia.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.internet.Internet;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 检测版本更新
 * 
 */
@SuppressLint("HandlerLeak")
public class Update extends Activity implements View.OnClickListener {

	private TextView update_content;
	private TextView update_title;
	private TextView update;
	private TextView quxiao;
	private TextView update_buttom;
	private ProgressBar pro;
	private Handler handler;
	private BelnotiaApplication myApplication;
	private List<Map<String, Object>> visonlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window will not
		// accept it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_popwindow);
		init();
		update.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		
		// Built after init, which is fine because it is only used once a click starts the
		// download.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == 200) {
					String path = (String) msg.obj;
					System.out.println("path" + path);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Hands the downloaded file to the system as an APK through ACTION_VIEW so the
					// installer opens it.
					intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					startActivity(intent);
					finish();
				}else if(msg.what == 201){
					pro.setVisibility(View.VISIBLE);
					// arg1 carries the total size and obj the amount done so far; the absolute
					// value keeps the maximum from being negative.
					pro.setMax(Math.abs(msg.arg1));
					System.out.println("(Integer) msg.obj:" + (Integer) msg.obj +"::::::" + msg.arg1);
					pro.setProgress((Integer)msg.obj);
				}else if(msg.what == 404){
					Toast.makeText(Update.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				
			};
		};
	}

	private void init() {

		update = (TextView) findViewById(R.id.updatelink);
		quxiao = (TextView) findViewById(R.id.quxiao);

		update_content = (TextView) findViewById(R.id.update_content);
		update_title = (TextView) findViewById(R.id.update_title);
		update_buttom = (TextView) findViewById(R.id.update_buttom);

		myApplication = (BelnotiaApplication) getApplicationContext();
		pro = (ProgressBar) findViewById(R.id.updatebar);
		// Expects at least one entry, and shows only the first as the offered update.
		List<Map<String, Object>> visonlist = myApplication.getVisonlist();
		myApplication.getVisoncode();
		update_content.setText(visonlist.get(0).get("appcontent").toString());
		// The version code is shown with ".0" appended, so a code of 3 reads as 3.0.
		update_title.setText("当前可用更新" + visonlist.get(0).get("visoncode").toString() + ".0");
		update_buttom.setText("全新" + visonlist.get(0).get("visoncode").toString() + ".0");

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.updatelink:
			visonlist = myApplication.getVisonlist();
			// Without a version entry the click does nothing.
			if (null != visonlist && visonlist.size() > 0) {
				// 请求网络，获取更新内容，并下载
				String update_link = (String) visonlist.get(0).get("appurl");
				Log.d("jin", ":::::::::::::::::::::" + visonlist.toString());
				// Passes 200 as the code that the download result will come back with.
				Internet.loadupdate(200, update_link, handler);
			}

			break;

		case R.id.quxiao:
			finish();
			break;

		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true consumes a press outside the window, so it is not passed on to the
			// default touch handling.
			if (isOutOfBounds(Update.this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// The slop widens the window edge: with a slop of 10, x = -11 counts as outside but x = -5
		// does not.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
}
