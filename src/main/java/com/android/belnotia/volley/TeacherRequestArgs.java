/*
 * Builds a paged t=TeacherList query from Line and page, and returns GET_DATA_SUCCESS for any
 * non-null reply without parsing it.
 */
package com.android.belnotia.volley;

import android.util.Log;

import com.android.belnotia.entity.TeacherInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class TeacherRequestArgs extends RequestArgs{

	private ArrayList<TeacherInfo> teacherList;
	public TeacherRequestArgs(int Line,int page)
	{
		super.url="t=TeacherList&Line="+Line+"&page="+page;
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
			result = GET_DATA_SUCCESS;
		}
		return result;
	}

	@Override
	public int processFailed() {
		return GET_DATA_FAILED;
	}

	public ArrayList<TeacherInfo> getTeacherList()
	{
		return teacherList;
	}
}
