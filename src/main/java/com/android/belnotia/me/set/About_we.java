/*
 * Shows the about screen: it sets the title, writes a client label ending in the application's
 * getVisoncode value plus ".0", and closes when the title image is tapped.
 */
package com.android.belnotia.me.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.R;

public class About_we extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_we);
		init();
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.titles);
		title.setText("关于我们");
		ImageView titles_img = (ImageView) findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);
		TextView kehuduan=(TextView) findViewById(R.id.kehuduan);
		// If getVisoncode returns 3, the label ends in 3.0.
		kehuduan.setText("隔壁老师"+"客户端"+BelnotiaApplication.mApplication.getVisoncode()+".0");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titles_img:
			finish();
			break;
		}

	}

}
