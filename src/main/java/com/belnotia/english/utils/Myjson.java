/*
 * Static helpers that parse server JSON strings into single values, flat maps or area records.
 * Each one catches JSONException, prints its stack trace and returns a default instead of
 * throwing: 0 for the digg flag, null for strings and Booleans, and an empty or partly filled list
 * for the list methods.
 */
package com.belnotia.english.utils;

import android.util.Log;

import com.android.belnotia.entity.Areainfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myjson {
	/**
	 * A missing key and a real value of 0 give the same result.
	 */
	public static int jsonIsDiggTop(String json) {
		int isDiggTop = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			isDiggTop = jsonObject.getInt("IsDiggTop");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isDiggTop;

	}

	public static String jsonMessage(String json) {
		String message = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			message = jsonObject.getString("Message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;

	}

	public static String jsonToken(String json) {
		String token = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			token = jsonObject.getString("Token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return token;

	}

	/**
	 * Returns a boxed Boolean that is null on any parse failure, so callers that unbox it must
	 * check for null first.
	 */
	public static Boolean jsonSccuess(String json) {
		Boolean sccuess = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			sccuess = jsonObject.getBoolean("Sccuess");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sccuess;

	}

	public static Boolean jsonPerfect(String json) {
		Boolean Perfect = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			Perfect = jsonObject.getBoolean("Perfect");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Perfect;

	}

	// 可以用于list
	public static List<Map<String, Object>> jsondata(String json) {
		// The Data object is flattened into one map inside a one-element list. Because the map is
		// added before it is filled, a failure midway returns the keys read so far. A Data value
		// that is not an object throws ClassCastException, which is not caught here.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject js = (JSONObject) jsonObject.get("Data");
			Map<String, Object> map = new HashMap<String, Object>();
			data.add(map);
			Iterator<String> iterator = js.keys();
			while (iterator.hasNext()) {
				String string = iterator.next();

				map.put(string, js.get(string));
			}
			return data;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;

	}

	// 地区信息
	public static List<Areainfo> jsonarea(String json) {
		// Reads the object under key "2", then each entry of its "son" object; for example,
		// {"5":{"name":"A","son":["a1","a2"]}} becomes Areainfo(5, "A", [a1, a2]). Keys must be
		// numeric strings, because otherwise Integer.valueOf throws a NumberFormatException that
		// is not caught here.
		List<Areainfo> data = new ArrayList<Areainfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject js1 = (JSONObject) jsonObject.get("2");
			String daquyu = js1.getString("name");
			JSONObject js = (JSONObject) js1.get("son");
			Iterator<String> iterator = js.keys();
			while (iterator.hasNext()) {
				String fen_area = iterator.next();
				
				Log.d("jin", fen_area + ":shi");
				JSONObject js_each = (JSONObject) js.get(fen_area);
				JSONArray jsArray = (JSONArray) js_each.get("son");
				String areaname = (String) js_each.get("name");
				List<String> districts = new ArrayList<String>();
				for (int i = 0; i < jsArray.length(); i++) {
					districts.add(jsArray.get(i).toString());

					
				}
				Areainfo area = new Areainfo(Integer.valueOf(fen_area),
						areaname, districts);
	
				
				data.add(area);
				// Sorting after each add leaves the list in Areainfo's natural order at return, so
				// a failure partway returns the areas gathered so far in that order.
				Collections.sort(data);

			}

			return data;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;

	}

	// 版本信息
	public static List<Map<String, Object>> jsonvison(String json) {
		// The map is added only after all three keys are read, so any missing key gives an empty
		// list; appver is stored under the key visoncode.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		try {
			Map<String, Object> map = new HashMap<String, Object>();

			JSONObject js = new JSONObject(json);
			String visoncode = js.getString("appver");
			String appurl = js.getString("appurl");
			String appcontent = js.getString("appcontent");
			map.put("visoncode", visoncode);
			map.put("appurl", appurl);
			map.put("appcontent", appcontent);
			data.add(map);
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
