/*
 * Base for every request description. A subclass sets url in its constructor, and
 * ArgsJsonObjectRequest fills responesData, calls processSuccessed or processFailed on a worker
 * thread, then sends the returned int as Message.what with this object as obj.
 */
package com.android.belnotia.volley;

import org.json.JSONObject;

public abstract class RequestArgs {
	
	public String url;
	public static final int GET_DATA_NONE = 1000;
	public static final int GET_DATA_SUCCESS = 1001;
	public static final int GET_DATA_FAILED = 1002;
	
	public String errorString;
	public boolean isSuccess=false;
	public String message="";
	
	protected int mCustomSuccessCode;
	protected int mCustomFailCode;
	public JSONObject responesData;
	public abstract int processSuccessed();
	public abstract int processFailed();
	public abstract JSONObject prepareRequestEntry();

	
}
