/*
 * Builds a Case from a JSON object whose keys must match the field names exactly, capitals
 * included; a missing or null key leaves that field as the empty string.
 */
package com.android.belnotia.entity;

import org.json.JSONObject;

public class Case {
	public String title = "";
	public String Grade = "";//年级
	public String Discipline = "";//学科
	public String school = "";
	public String OldResults = "";//之前成绩
	public String NowResults = "";//辅导后成绩
	public String SmallText = "";//文字

	/**
	 * json must not be null. optString turns a present number into its text, so an OldResults
	 * value of 85 is stored as "85".
	 */
	public static Case fromJSON(JSONObject json) {
		Case case1 = new Case();

		if (!json.isNull("title")) {
			case1.title = json.optString("title");
		}
		if (!json.isNull("Grade")) {
			case1.Grade = json.optString("Grade");
		}
		if (!json.isNull("Discipline")) {
			case1.Discipline = json.optString("Discipline");
		}
		if (!json.isNull("school")) {
			case1.school = json.optString("school");
		}
		if (!json.isNull("OldResults")) {
			case1.OldResults = json.optString("OldResults");
		}
		if (!json.isNull("NowResults")) {
			case1.NowResults = json.optString("NowResults");
		}
		if (!json.isNull("SmallText")) {
			case1.SmallText = json.optString("SmallText");
		}

		return case1;
	}
}
