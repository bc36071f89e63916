/*
 * Parses a category object with an id, a name and a nested "son" array, turning each array element
 * into a Son through Son.fromJSON, in order.
 */
package com.android.belnotia.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sonclass {
	public int id = 0;
	public String name = "";
	/**
	 * Null when "son" is absent or null; an empty array gives an empty list.
	 */
	public ArrayList<Son> sonList =null ;
	
	public static Sonclass fromJSON(JSONObject json) {
		Sonclass sonclass = new Sonclass();
		if (!json.isNull("id")) {
			sonclass.id = json.optInt("id");
		}
		if (!json.isNull("name")) {
			sonclass.name = json.optString("name");
		}
		if (!json.isNull("son")) {
			JSONArray arr = json.optJSONArray("son");
			sonclass.sonList = new ArrayList<Son>();
			for (int i = 0; i < arr.length(); i++) {
				sonclass.sonList.add(Son.fromJSON(arr.optJSONObject(i)));
			}

		}
		return sonclass;
		
	}
}
