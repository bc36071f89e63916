/*
 * Builds a Son from a JSON object's name and id, which default to "" and 0 when their key is
 * missing or null.
 */
package com.android.belnotia.entity;

import org.json.JSONObject;

public class Son {
	public String name = "";
	public int id = 0;
	
	public static Son fromJSON(JSONObject json){
		Son son = new Son();
		if (!json.isNull("name")) {
			son.name = json.optString("name");
		}
		if (!json.isNull("id")) {
			son.id = json.optInt("id");
		}

		return son;
		
	}
}
