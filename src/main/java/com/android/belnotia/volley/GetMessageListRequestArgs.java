/*
 * Builds the t=my query with the encoded session token. Both process methods return 0 without
 * reading the reply, a value outside the RequestArgs codes.
 */
package com.android.belnotia.volley;

import com.android.belnotia.BelnotiaApplication;

import com.garrozo.belnotia.util.Util;

import org.json.JSONObject;

public class GetMessageListRequestArgs extends RequestArgs{

	public static final int GETMESSAGELIST_SUCESS=2017;
	
	public GetMessageListRequestArgs()
	{
		super.url="t=my&token="+Util.encode(BelnotiaApplication.token);
	}
	@Override
	public JSONObject prepareRequestEntry() {
		return null;
	}

	@Override
	public int processSuccessed() {
		return 0;
	}

	@Override
	public int processFailed() {
		return 0;
	}

	
}
