/*
 * Registers with an encoded phone, code yzm and password. Any non-null reply returns the messageID
 * passed in, so each caller picks its own Handler what code, while isSuccess and message carry the
 * server's verdict.
 */
package com.android.belnotia.volley;

import android.util.Log;

import com.garrozo.belnotia.util.Util;

import org.json.JSONObject;

public class RegistRequestArgs extends RequestArgs {

	/**
	 * Returned as-is from processSuccessed; it should differ from 1000 to 1002 so handlers can
	 * tell it apart from the shared codes.
	 */
	public int messageID;
	
	public RegistRequestArgs(String phoneNumber,String yzm,String password,int messageID)
	{
		super.url="t=reg&phone="+Util.encode(phoneNumber)+"&yzm="+Util.encode(yzm)+"&password="+Util.encode(password);
		this.messageID=messageID;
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
			
			if(responesData.isNull("message")==false)
			{
				message=responesData.optString("message");
			}
			
			result = messageID;
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}

}
