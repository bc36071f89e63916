/*
 * Places a class order. The query is built from the session token in BelnotiaApplication.token and
 * the booking form fields. A reply maps to GET_DATA_SUCCESS only when sccuess is true.
 */
package com.android.belnotia.volley;

import android.util.Log;

import com.android.belnotia.BelnotiaApplication;

import com.garrozo.belnotia.util.Util;

import org.json.JSONObject;

public class ClassOrderRequest extends RequestArgs{
	public ClassOrderRequest(String infoid,String style,String hour,String phone,String xingming,int benren,String smalltext,String tid)
	{
		// Only token, phone, xingming and smalltext go through Util.encode; infoid, style, hour
		// and tid are inserted as given, so they must already be URL-safe.
		super.url="t=actorder&token="+Util.encode(BelnotiaApplication.token)+"&infoid="+infoid+"&style="+style+"&hour="+hour
				+"&phone="+Util.encode(phone)+"&xingming="+Util.encode(xingming)+"&benren="+benren+"&smalltext="+Util.encode(smalltext)+"&tid="+tid;
	}

	@Override
	public JSONObject prepareRequestEntry() {
		return null;
	}

	@Override
	public int processSuccessed() {
		// GET_DATA_NONE comes back when sccuess is false or absent; message then holds the reply's
		// message text, or an empty string if there is none.
		int result=GET_DATA_NONE;
		
		Log.d("---responesData---", "responesData="+responesData.toString());
		
		if(responesData!=null)
		{

			if(responesData.isNull("sccuess")==false)
			{
				isSuccess=responesData.optBoolean("sccuess");
				if(isSuccess)
				{
					result = GET_DATA_SUCCESS;
				}
				else
				{
					message=responesData.optString("message");
				}
			}else{
				message=responesData.optString("message");
			}
			
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}
	
}
