/*
 * Sends a phone-number request whose action is chosen by t. Any non-null reply gives
 * GET_DATA_SUCCESS, copying isSuccess and message when present, so the handler must read isSuccess
 * to learn what the server decided.
 */
package com.android.belnotia.volley;

import android.util.Log;

import org.json.JSONObject;

public class GetMessageRequestArgs extends RequestArgs{

	public GetMessageRequestArgs(String phoneNumber,String t)
	{
		// phoneNumber is inserted unencoded here, unlike the phone fields in the other requests of
		// this package.
		super.url="t="+t+"&phone="+phoneNumber;
		Log.d("---url---", "url=http://api.tutoring.example/e/extend/android/?"+super.url);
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
			
			result = GET_DATA_SUCCESS;
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}

	
}
