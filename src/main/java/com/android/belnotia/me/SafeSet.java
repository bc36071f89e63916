/*
 * Presents the security settings screen with options to change the password or the phone number,
 * each opened for a result with request code 2. When either child finishes with result code 2,
 * this activity returns result 3 to its caller and closes, so the outcome passes one level up. Any
 * other result is left to the default handling.
 */
package com.android.belnotia.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.belnotia.R;
import com.android.belnotia.me.safeset.Update_password;
import com.android.belnotia.me.safeset.Update_phone;

public class SafeSet extends Activity implements View.OnClickListener {

	private TextView titles;
	private ImageView titles_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safeset);
		init();
	}

	private void init() {
		titles = (TextView) findViewById(R.id.titles);
		titles.setText("安全设置");
		titles_img = (ImageView) findViewById(R.id.titles_img);
		titles_img.setOnClickListener(this);
		
		TextView update_password=(TextView) findViewById(R.id.update_password);
		update_password.setOnClickListener(this);
		
		 TextView  update_phnoe=(TextView) findViewById(R.id.update_phnoe);
		 update_phnoe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titles_img:
			finish();
			break;
			
		case R.id.update_password:
			Intent intent = new Intent(SafeSet.this, Update_password.class);
			startActivityForResult(intent, 2);
			break;
			
		case R.id.update_phnoe:
			Intent update_phnoe = new Intent(SafeSet.this, Update_phone.class);
			startActivityForResult(update_phnoe, 2);
			break;
			
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 is acted on; requestCode is not checked, since both options share the
		// same one.
		if(resultCode==2){
			setResult(3);
			finish();
		}else{
		  super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
