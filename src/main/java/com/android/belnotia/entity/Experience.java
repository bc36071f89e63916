/*
 * Reads StartTime, EndTime and SmallText from a JSON object into an Experience, storing each as
 * the text optString returns and leaving "" where a key is missing or null.
 */
package com.android.belnotia.entity;

import org.json.JSONObject;

public class Experience {
	public String StartTime = "";//开始时间
	public String EndTime = "";//结束时间
	public String SmallText = "";//文本

	public static Experience fromJSON(JSONObject json) {
		Experience experience = new Experience();

		if (!json.isNull("StartTime")) {
			experience.StartTime = json.optString("StartTime");
		}
		if (!json.isNull("EndTime")) {
			experience.EndTime = json.optString("EndTime");
		}
		if (!json.isNull("SmallText")) {
			experience.SmallText = json.optString("SmallText");
		}

		return experience;

	}
}
