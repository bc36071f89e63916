/*
 * Turns a JSON user profile into a UserInfo by copying seven string keys, each only when present
 * and non-null, so any absent field reads as the empty string.
 */
package com.android.belnotia.entity;

import org.json.JSONObject;

public class UserInfo {
	public String birthday = "";
	public String sex = "";
	public String phone = "";
	public String address = "";
	public String userpic = "";
	public String fullname = "";
	public String name = "";

	/**
	 * json must not be null; keys are lower-case and matched exactly, and a numeric birthday value
	 * is stored as its text by optString.
	 */
	public static UserInfo fromJSON(JSONObject json) {
		UserInfo userInfo = new UserInfo();
		if (!json.isNull("birthday")) {
			userInfo.birthday = json.optString("birthday");
		}
		if (!json.isNull("sex")) {
			userInfo.sex = json.optString("sex");
		}
		if (!json.isNull("phone")) {
			userInfo.phone = json.optString("phone");
		}
		if (!json.isNull("address")) {
			userInfo.address = json.optString("address");
		}
		if (!json.isNull("userpic")) {
			userInfo.userpic = json.optString("userpic");
		}
		if (!json.isNull("fullname")) {
			userInfo.fullname = json.optString("fullname");
		}
		if (!json.isNull("name")) {
			userInfo.name = json.optString("name");
		}

		return userInfo;

	}
}
