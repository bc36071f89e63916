/*
 * Fetches the subject catalogue with t=kemu. When the reply carries sccuess, it replaces the
 * app-wide BelnotiaApplication.sonClassList with one Sonclass per entry of the sonclass array.
 */
package com.android.belnotia.volley;

import android.util.Log;

import com.android.belnotia.BelnotiaApplication;
import com.android.belnotia.entity.Sonclass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetKemuRequest extends RequestArgs {

	public GetKemuRequest()
	{
		super.url="t=kemu";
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
			
			    if(responesData.isNull("sonclass")==false)
			    {
			    	JSONArray array=responesData.optJSONArray("sonclass");
				    // A new list is assigned instead of clearing the old one, so code still
				    // holding the old list keeps its entries; this runs on the worker thread
				    // started by ArgsJsonObjectRequest.
				    BelnotiaApplication.sonClassList=new ArrayList<Sonclass>();
				    for(int i=0;i<array.length();i++)
				    {
				    	BelnotiaApplication.sonClassList.add(Sonclass.fromJSON(array.optJSONObject(i)));
				    }
			    }
			    // Success is returned even when sonclass is missing, and the previous list is then
			    // left in place.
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
