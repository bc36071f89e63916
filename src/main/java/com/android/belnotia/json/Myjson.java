/*
 * Parses server reply strings into plain values, maps or Areainfo lists for the screens that call
 * it. Every method builds a fresh JSONObject from its argument and keeps no state. A JSONException
 * is printed and swallowed, so callers get null or an empty result instead of an exception.
 */
package com.android.belnotia.json;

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
	 * 收访问网络的json
	 * 
	 * @param client
	 */
	public static String jsonMessage(String client) {
		// Stays null when the text is not a JSON object or has no "message" string, because the
		// exception is caught below.
		String message = null;
		try {
			JSONObject json=new JSONObject(client);
			message=json.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return message;
		
	}
	public static String jsonToken(String client) {
		String message = null;
		try {
			JSONObject json=new JSONObject(client);
			message=json.getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return message;
		
	}
	public static Boolean jsonSccues(String client) {
		// Boxed Boolean, so a failed parse returns null rather than false; Login compares with
		// Boolean.TRUE so that null counts as failure.
		Boolean message = null;
		try {
			JSONObject json=new JSONObject(client);
			message=json.getBoolean("sccuess");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
		
	}
	public static List<Map<String, Object>> jsondata(String client) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			JSONObject jsonobjectclient;
			Map<String, Object> map = null;
			try {
				jsonobjectclient = new JSONObject(client);
				JSONObject message=(JSONObject)jsonobjectclient.get("data");
				
				// The map is added to the list before it is filled, so the list holds at most one
				// map. If "data" is absent, the exception fires earlier and the list stays empty.
				map = new HashMap<String, Object>();
			data.add(map);
			Iterator<String> it = message.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				Object value = message.get(key);
				map.put(key, value);
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		return data;
		
	}
	
	public static List<Areainfo> jsonarea(String client) {
		List<Areainfo> data = new ArrayList<Areainfo>();
			JSONObject jsonobjectclient;
			try {
				jsonobjectclient = new JSONObject(client);
				
				// Only the entry under key "2" is read. Its "son" object maps integer keys to
				// districts, each with a "name" and a "son" array of sub-area strings.
				JSONObject jsonob=(JSONObject)jsonobjectclient.get("2");
				jsonob.getString("name");
				JSONObject son=(JSONObject)jsonob.get("son");
				
				Iterator<String> it = son.keys();
			while (it.hasNext()) {
				
				String key = (String) it.next();
				
				Log.d("jin", key+":shi");
				
				JSONObject c= (JSONObject)son.get(key);
				
				JSONArray j= (JSONArray) c.get("son");
				String areaname=(String) c.get("name");
				List<String> date=new ArrayList<String>();
				for(int i=0;i<j.length();i++){
					date.add(j.get(i).toString());
				}
				// Integer.valueOf turns the key into the Areainfo id, so a non-integer key throws
				// NumberFormatException, which the JSONException handler does not catch.
				Areainfo area=new Areainfo(Integer.valueOf(key), areaname, date);
				
				data.add(area);
				//排序
	             Collections.sort(data);  
	            
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		return data;
		
	}
	
	
	public static List<Map<String, Object>> jsonvison(String client) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = null;
			try {
				map = new HashMap<String, Object>();
				JSONObject js=new JSONObject(client);
				// All three fields are required: the map is added only after every read succeeds,
				// so a missing field leaves the returned list empty.
				String visoncode=js.getString("appver");
				String appurl=js.getString("appurl");
				String appcontent=js.getString("appcontent");
				map.put("visoncode", visoncode);
				map.put("appurl", appurl);
				map.put("appcontent", appcontent);
				data.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		return data;
		
	}
}
