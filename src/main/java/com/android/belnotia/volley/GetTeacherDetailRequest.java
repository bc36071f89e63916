/*
 * Fetches one teacher's detail page by tid. When sccuess is present, the data object is parsed
 * into a TeacherDetail, which callers read through GetTeacherDetail after the handler receives
 * GET_DATA_SUCCESS.
 */
package com.android.belnotia.volley;

import android.util.Log;

import com.android.belnotia.entity.TeacherDetail;

import org.json.JSONObject;

public class GetTeacherDetailRequest extends RequestArgs{
	
	public GetTeacherDetailRequest(int tid)
	{
		url="t=teacherhome&tid="+tid;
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
			    teacherDetail=TeacherDetail.fromJSON(responesData.optJSONObject("data"));
			    result = GET_DATA_SUCCESS;
			}
			
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}
	
	/**
	 * Null until a reply with sccuess arrives, and it stays null after a failure.
	 */
	private TeacherDetail teacherDetail;
	public TeacherDetail GetTeacherDetail()
	{
		return teacherDetail;
	}

}
