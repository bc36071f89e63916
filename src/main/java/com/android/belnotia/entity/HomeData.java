/*
 * Parses a home payload into two lists: the "ad" array becomes AD_Entity objects and the
 * "teacherlist" array becomes TeacherHomeEntity objects, each element handed to that class's
 * parser in array order.
 */
package com.android.belnotia.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeData {
	/**
	 * Both lists stay null when their key is absent or null, while an empty array gives an empty
	 * list, so callers must check for null before iterating.
	 */
	public ArrayList<AD_Entity> AD_EntityList = null;
	public ArrayList<TeacherHomeEntity> TeacherHomeEntityList = null;

	public static HomeData fromJSON(JSONObject json) {
		HomeData homeData = new HomeData();
		if (!json.isNull("ad")) {
			homeData.AD_EntityList = new ArrayList<AD_Entity>();
			// A present "ad" value must be a JSON array whose elements are objects.
			JSONArray arr = json.optJSONArray("ad");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject ad = arr.optJSONObject(i);
				AD_Entity adEntity = AD_Entity.formJson(ad);
				homeData.AD_EntityList.add(adEntity);
			}
		}
		
		if (!json.isNull("teacherlist")) {
			homeData.TeacherHomeEntityList = new ArrayList<TeacherHomeEntity>();
			JSONArray arr = json.optJSONArray("teacherlist");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject teacher = arr.optJSONObject(i);
				TeacherHomeEntity teacherEntity = TeacherHomeEntity.fromJson(teacher);
				homeData.TeacherHomeEntityList.add(teacherEntity);
			}
		}

		return homeData;

	}
}
