/*
 * Requests t=orderlist and returns GET_DATA_SUCCESS whenever sccuess is present, reading nothing
 * else from the reply.
 */
package com.android.belnotia.volley;

import android.util.Log;

import org.json.JSONObject;

public class OrderRequestArgs extends RequestArgs{

	public OrderRequestArgs() {
		super.url="t=orderlist";
	}
	
	@Override
	public JSONObject prepareRequestEntry() {
		return null;
	}

	@Override
	public int processSuccessed() {
		int result=GET_DATA_NONE;
		
		Log.d("---responesData---", "responesData="+responesData.toString());
		
		if(responesData!=null)
		{
			if(responesData.isNull("sccuess")==false)
			{
				isSuccess=responesData.optBoolean("sccuess");
				// Success depends only on the key being present, so a false sccuess still yields
				// 1001, with isSuccess false.
				result = GET_DATA_SUCCESS;
			}
			
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}

}
