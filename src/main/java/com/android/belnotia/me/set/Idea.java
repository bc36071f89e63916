/*
 * Sends user feedback: tapping save checks that both the feedback text and the contact field are
 * filled, then posts them with the user token through Internet.internet_updateuser. The reply
 * comes back to handler as what 200; its message is shown as a toast and both fields are cleared.
 */
package com.android.belnotia.me.set;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;
import com.android.belnotia.internet.Internet;
import com.android.belnotia.json.Myjson;

public class Idea extends Activity implements View.OnClickListener {
	private EditText idea_content, idea_lianxi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idea);
		init();
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.titles);
		title.setText("意见反馈");
		TextView save = (TextView) findViewById(R.id.save);
		// The title bar's save view is made visible and relabelled here so it works as the submit
		// button.
		save.setVisibility(View.VISIBLE);
		save.setText("提交");
		save.setOnClickListener(this);
		ImageView titles_img = (ImageView) findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);
		idea_content = (EditText) findViewById(R.id.idea_content);
		idea_lianxi = (EditText) findViewById(R.id.idea_lianxi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titles_img:
			finish();
			break;
		case R.id.save:
			String content = idea_content.getText().toString().trim();
			String lianxi = idea_lianxi.getText().toString().trim();
			// Both fields are required; an empty feedback text is reported before an empty contact
			// field.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "您还没有对我们的产品经理吐槽哟！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(lianxi)) {
				Toast.makeText(this, "您还没有留下您的宝贵的联系方式哟！", Toast.LENGTH_SHORT).show();
				return;
			}
			String httppath = "http://www.school-app.example/e/extend/android/?";
			String data = "t=fankui&token=" + BelnotiaApplication.mApplication.getTokenuser() + "&saytext=" + content
					+ "&contact=" + lianxi;
			// The base path and the form string go as separate arguments, and the reply is
			// delivered to handler with what 200.
			Internet.internet_updateuser(httppath, handler, 200, data);
			break;
		}

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				String json = msg.obj.toString();
				if (json != null) {
					// The server message is shown and both fields are emptied on any reply,
					// because the success flag is never read.
					String conten = Myjson.jsonMessage(json);
					Toast.makeText(Idea.this, conten, Toast.LENGTH_SHORT).show();
					idea_content.setText("");
					idea_lianxi.setText("");
					Log.d("jin", json);
				}

			}
		};
	};
}
