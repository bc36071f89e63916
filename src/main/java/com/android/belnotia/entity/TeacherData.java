/*
 * Maps a flat JSON teacher object onto TeacherData, reading tid and star as integers and the other
 * ten keys as strings; every key is optional, and a missing or null key keeps the field's default.
 */
package com.android.belnotia.entity;

import org.json.JSONObject;

public class TeacherData {
	public int tid = 0;
	public String userpic = "";
	public String name = "";
	public String age = "";
	public String smalltext = "";
	public String address = "";
	/**
	 * price is kept as text, so a value of 120 arrives as "120" and any arithmetic on it needs
	 * parsing first.
	 */
	public String price = "";
	/**
	 * star stays 0 when absent; optInt turns a numeric string such as "4" into 4 and any
	 * non-numeric value into 0.
	 */
	public int star = 0;
	public String xlrz = "";
	public String jszg = "";
	public String zyzg = "";
	public String sfrz = "";

	public static TeacherData fromJson(JSONObject json) {
		TeacherData teacherData = new TeacherData();

		if (!json.isNull("tid")) {
			teacherData.tid = json.optInt("tid");
		}
		if (!json.isNull("star")) {
			teacherData.star = json.optInt("star");
		}
		if (!json.isNull("userpic")) {
			teacherData.userpic = json.optString("userpic");
		}
		if (!json.isNull("name")) {
			teacherData.name = json.optString("name");
		}
		if (!json.isNull("age")) {
			teacherData.age = json.optString("age");
		}
		if (!json.isNull("smalltext")) {
			teacherData.smalltext = json.optString("smalltext");
		}
		if (!json.isNull("address")) {
			teacherData.address = json.optString("address");
		}
		if (!json.isNull("price")) {
			teacherData.price = json.optString("price");
		}
		if (!json.isNull("xlrz")) {
			teacherData.xlrz = json.optString("xlrz");
		}
		if (!json.isNull("jszg")) {
			teacherData.jszg = json.optString("jszg");
		}
		if (!json.isNull("zyzg")) {
			teacherData.zyzg = json.optString("zyzg");
		}
		if (!json.isNull("sfrz")) {
			teacherData.sfrz = json.optString("sfrz");
		}

		return teacherData;

	}
}
