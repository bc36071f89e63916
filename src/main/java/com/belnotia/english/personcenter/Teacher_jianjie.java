/*
 * Edits a profile introduction. The incoming jianjie extra fills the text box unless it equals the
 * placeholder 未填写. Save posts a ModifyData request and at once returns the trimmed text as the
 * content extra with result code 0, then finishes. The Back key returns the text the same way
 * without posting. The handler only logs the server reply, so the caller gets the text before the
 * request completes.
 */
package com.belnotia.english.personcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.R;
import com.belnotia.english.application.MyApplication;
import com.belnotia.english.home.MainActivity;
import com.belnotia.english.utils.Internet;
import com.belnotia.english.utils.Util;
import com.umeng.analytics.MobclickAgent;

public class Teacher_jianjie extends Activity implements View.OnClickListener {
	private ImageView release_jianjiebv;
	private EditText release_jianjie;
	private TextView release_jianjiesave;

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
		setContentView(R.layout.jianjie);
		init();
		Intent in = getIntent();
		// The jianjie extra must be present, since equals is called on it directly.
		if (!in.getStringExtra("jianjie").equals("未填写")) {
			release_jianjie.setText(in.getStringExtra("jianjie"));
		}
	}

	private void init() {
		release_jianjiebv = (ImageView) findViewById(R.id.release_jianjiebv);
		release_jianjiebv.setOnClickListener(this);
		release_jianjie = (EditText) findViewById(R.id.release_jianjie);
		release_jianjiesave = (TextView) findViewById(R.id.release_jianjiesave);
		release_jianjiesave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_jianjiebv:
			break;
		case R.id.release_jianjiesave:
			// daojishi is called on the static MainActivity.mActivity, which must be set, and it
			// receives the save button before any check on the content.
			MainActivity.mActivity.daojishi(release_jianjiesave);
			String content = release_jianjie.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				// The body is a form-style string, and the content goes through Util.encode before
				// it is appended.
				String data = "t=ModifyData&Token=" + MyApplication.mApplication.getTokenuser() + "&Introduction=" + Util.encode(content);
				Internet.internet_updateuser("http://api.example/e/extend/android/?", handler, 1, data);
			} else {
				Util.Toast.makeText(this, "您还没有填写内容哟", Toast.LENGTH_SHORT).show();
				// Empty text returns early, so no request is sent, no result is set and the screen
				// stays open.
				return;
			}
			break;
		}
		// Reached after a save and also for any other handled id, such as release_jianjiebv, whose
		// case only breaks.
		Intent in = new Intent();
		in.putExtra("content", release_jianjie.getText().toString().trim());
		setResult(0, in);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the current text even if it was never saved, and returning true consumes
		// the key so the default handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			Intent in = new Intent();
			in.putExtra("content", release_jianjie.getText().toString().trim());
			setResult(0, in);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Log.d("jin", msg.obj.toString());
			}
		};
	};
}
