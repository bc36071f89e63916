/*
 * Resets a password: the caller supplies the t action plus phone, code and new password, each
 * URL-encoded. Any non-null reply yields getForgotPasswordsucess, whatever sccuess says, so the
 * handler has to check isSuccess and message itself.
 */
package com.android.belnotia.volley;

import android.util.Log;

import com.garrozo.belnotia.util.Util;

import org.json.JSONObject;

public class ForgotPasswordRequestArgs extends RequestArgs{

	
	/**
	 * Lies outside 1000 to 1002, so a handler can tell this reply apart from the shared codes.
	 */
	public static final int getForgotPasswordsucess=2016;
	
	public ForgotPasswordRequestArgs(String t,String phoneNumber,String yzm,String newpassword)
	{
		super.url="t="+t+"&phone="+Util.encode(phoneNumber)+"&yzm="+Util.encode(yzm)+"&newpassword="+Util.encode(newpassword);
	}
	@Override
	public JSONObject prepareRequestEntry() {
		return null;
	}

	@Override
	public int processSuccessed() {
		int result=GET_DATA_NONE;
		if(responesData==null)
		{
			result = GET_DATA_NONE;
		}
		else
		{	

			if(responesData.isNull("sccuess")==false)
			{
				isSuccess=responesData.optBoolean("sccuess");
			}
			
			if(responesData.isNull("message")==false)
			{
				message=responesData.optString("message");
			}
			Log.d("------", "responesData"+responesData.toString());
			
			result = getForgotPasswordsucess;
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}
}
