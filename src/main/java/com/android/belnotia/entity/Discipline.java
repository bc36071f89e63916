/*
 * Copies six string keys from a JSON object into a Discipline, keeping "" for any key that is
 * missing or null; Serializable lets instances go through Java serialization.
 */
package com.android.belnotia.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Discipline implements Serializable{
	public String title = "";
	public String lssm = "";
	public String xssm = "";
	public String xsdd = "";
	public String zxjx = "";
	public String InfoId = "";

	/**
	 * Keys are matched case-sensitively, so InfoId must be spelled exactly that way; a numeric
	 * InfoId such as 12 is stored as the text "12".
	 */
	public static Discipline fromJSON(JSONObject json) {
		Discipline discipline = new Discipline();
		if (!json.isNull("title")) {
			discipline.title = json.optString("title");
		}
		if (!json.isNull("lssm")) {
			discipline.lssm = json.optString("lssm");
		}
		if (!json.isNull("xssm")) {
			discipline.xssm = json.optString("xssm");
		}
		if (!json.isNull("xsdd")) {
			discipline.xsdd = json.optString("xsdd");
		}
		if (!json.isNull("zxjx")) {
			discipline.zxjx = json.optString("zxjx");
		}
		if (!json.isNull("InfoId")) {
			discipline.InfoId = json.optString("InfoId");
		}

		return discipline;
	}
}
