/*
 * Fetches one page of teachers for course kcid, ten per page as fixed by line=10, and turns the
 * teacherlist array into TeacherData items that callers read through getTeacherList.
 */
package com.android.belnotia.volley;

import android.util.Log;

import com.android.belnotia.entity.TeacherData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherListRequestArgs extends RequestArgs{

	private ArrayList<TeacherData> teacherList=null;
	public TeacherListRequestArgs(int kcid,int page)
	{
		// For example, kcid 3 and page 2 give t=teacherlist&kcid=3&line=10&page=2.
		super.url="t=teacherlist&kcid="+kcid+"&line=10&page="+page;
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
				JSONArray array=responesData.optJSONArray("teacherlist");
				// A fresh list replaces any earlier one even when the array is missing or empty,
				// so a reply with sccuess always leaves a non-null list; without sccuess the old
				// value, null at first, stays.
				teacherList=new ArrayList<TeacherData>();
				if(array!=null&&array.length()>0)
				{
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						teacherList.add(TeacherData.fromJson(obj));
					}
				}
			    result = GET_DATA_SUCCESS;
			}
			
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}

	public ArrayList<TeacherData> getTeacherList()
	{
		return teacherList;
	}
}
