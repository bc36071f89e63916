/*
 * Lets a user ask for a registration SMS code for a phone number, then moves on to code entry once
 * the server accepts it. A button tap reads the trimmed phone field and passes it to the inherited
 * getMessage with the purpose "reg" and mHandler. The reply comes back as GET_DATA_SUCCESS, and
 * the outcome is read from the shared requestArgs field: on success the phone goes to
 * MessageAuthenticationActivity, otherwise the server message is toasted.
 */
package com.android.belnotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.belnotia.R;
import com.android.belnotia.activity.view.DButton;
import com.android.belnotia.activity.view.DEditText;
import com.android.belnotia.volley.RequestArgs;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private static final int GETMESSAGESUCCESS = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regiest);
		setTitleStr("注册");
		getControl();
		mQueue= getRequestQueue();
		
	}
	
	
	
	public void getControl() {
		
		
		DButton getMessageBtn = (DButton)findViewById(R.id.getMessageBtn);
		getMessageBtn.setOnClickListener(this);
		
		personalcenter_account_charge_input_et=(DEditText)findViewById(R.id.personalcenter_account_charge_input_et);

		
	}
	
	
	DEditText personalcenter_account_charge_input_et=null;
	String phone=null;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.getMessageBtn:
			// Kept in a field because the handler forwards this exact value to the next screen
			// when the reply arrives.
			phone = personalcenter_account_charge_input_et.getText().toString().trim();
			getMessage(phone,"reg",mHandler);
			break;

		default:
			break;
		}
	}

	
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RequestArgs.GET_DATA_SUCCESS:
				Log.d("----GETMESSAGESUCCESS----", "------");
				closeProgressBar();
				if(requestArgs.isSuccess){
					Intent in = new Intent(RegisterActivity.this,MessageAuthenticationActivity.class);
					in.putExtra("phone", phone);
					startActivity(in);
					// Finishing takes this screen off the back stack, so Back from code entry does
					// not return here.
					finish();
				}else{
					// An empty server message shows no toast at all.
					if(!requestArgs.message.equals("")){
						Toast.makeText(getApplicationContext(), requestArgs.message, Toast.LENGTH_SHORT).show();
					}
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	
}
