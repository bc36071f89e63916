/*
 * Parses one entry of the teacherlist array into a TeacherHomeEntity, copying four strings and the
 * integer userid, each only when its key is present and non-null.
 */
package com.android.belnotia.entity;

import org.json.JSONObject;

public class TeacherHomeEntity {
	public String userpic = "";
	public String name = "";
	public String kcstr = "";//二年级语文
	public String price = "";//￥99-￥30
	/**
	 * userid stays 0 when absent; optInt converts a numeric string such as "15" into 15.
	 */
	public int userid = 0;

	public static TeacherHomeEntity fromJson(JSONObject json) {
		TeacherHomeEntity teacherHomeEntity = new TeacherHomeEntity();

		if (!json.isNull("userpic")) {
			teacherHomeEntity.userpic = json.optString("userpic");
		}
		if (!json.isNull("name")) {
			teacherHomeEntity.name = json.optString("name");
		}
		if (!json.isNull("kcstr")) {
			teacherHomeEntity.kcstr = json.optString("kcstr");
		}
		if (!json.isNull("price")) {
			teacherHomeEntity.price = json.optString("price");
		}
		if (!json.isNull("userid")) {
			teacherHomeEntity.userid = json.optInt("userid");
		}

		return teacherHomeEntity;

	}
}
