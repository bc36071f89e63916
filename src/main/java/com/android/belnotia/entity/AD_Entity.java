/*
 * Maps one JSON ad object onto a new AD_Entity, copying each key only when it is present and
 * non-null; otherwise the field keeps its default.
 */
package com.android.belnotia.entity;

import org.json.JSONObject;

public class AD_Entity {
	public String url = "";
	public String picurl = "";
	public String title = "";
	/**
	 * -1 marks an absent or null adid; a present adid that isn't numeric becomes 0 through optInt.
	 */
	public int adid = -1;

	public static AD_Entity formJson(JSONObject json) {
		AD_Entity ad_entity = new AD_Entity();
		if (!json.isNull("url")) {
			ad_entity.url = json.optString("url");
		}
		if (!json.isNull("picurl")) {
			ad_entity.picurl = json.optString("picurl");
		}
		if (!json.isNull("title")) {
			ad_entity.title = json.optString("title");
		}
		if (!json.isNull("adid")) {
			ad_entity.adid = json.optInt("adid");
		}
		return ad_entity;
	}
}
