/*
 * Logs in with encoded phone and password. On any non-null reply it copies token and data into the
 * app-wide BelnotiaApplication.token and userInfo, which later requests such as ClassOrderRequest
 * read when building their URLs. GET_DATA_SUCCESS is returned even when sccuess is false, so
 * callers must check isSuccess.
 */
package com.android.belnotia.volley;

import android.util.Log;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.entity.UserInfo;

import com.garrozo.belnotia.util.Util;

import org.json.JSONObject;

public class LoginRequestArgs extends RequestArgs{

	public String token="";
	
	public LoginRequestArgs(String phoneNumber,String password)
	{
		super.url="t=login&phone="+Util.encode(phoneNumber)+"&password="+Util.encode(password);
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
			Log.d("------", "responesData"+responesData.toString());
			if(responesData.isNull("sccuess")==false)
			{
				isSuccess=responesData.optBoolean("sccuess");
			}
			
			// A reply without a token leaves the previous session token in place.
			if(responesData.isNull("token")==false)
			{
				BelnotiaApplication.token=responesData.optString("token");
				Log.d("------token-----", "token received");
			}
			
			if(responesData.isNull("data")==false)
			{
				BelnotiaApplication.userInfo=UserInfo.fromJSON(responesData.optJSONObject("data"));
			}
			
			if(responesData.isNull("message")==false)
			{
				message=responesData.optString("message");
			}
			
			result = GET_DATA_SUCCESS;
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}
}
