/*
 * Fetches the home payload with t=app. Whenever sccuess is present, true or false, the whole reply
 * object goes to HomeData.fromJSON.
 */
package com.android.belnotia.volley;

import android.util.Log;

import com.android.belnotia.entity.HomeData;

import org.json.JSONObject;

public class HomeRequestArgs extends RequestArgs {

	/**
	 * Read through getHomeData after GET_DATA_SUCCESS; it is null before that, or when the reply
	 * had no sccuess.
	 */
	private HomeData data=null;
	
	public HomeRequestArgs()
	{
		url="t=app";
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
				data=HomeData.fromJSON(responesData);
				result = GET_DATA_SUCCESS;
			}
			
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}

	public HomeData getHomeData()
	{
		return data;
	}
}
