/*
 * Builds the full teacher profile from one JSON object. Scalar keys are copied as strings and the
 * four cert flags as booleans. Six array keys become lists: Experience, Case and Discipline
 * elements go through those classes' own parsers, and Photo, Promise and ToAddress elements are
 * kept as plain strings. Keys are matched case-sensitively, so Phone and Address must be
 * capitalised. Every key is optional, and a missing or null key leaves its field at the default.
 */
package com.android.belnotia.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherDetail {
	public String Phone = "";
	public String userpic = "";
	public String name = "";
	public String sex = "";
	public String xingzuo = "";//星座
	/**
	 * star is text here, so a numeric 4 in the JSON is stored as "4".
	 */
	public String star = "";//星级
	public String smallprice = "";//学费
	public String maxprice = "";//学费大
	public String smalltext = "";//简要
	/**
	 * studentnum and hoursum are stored as text, so counting or summing them needs parsing first.
	 */
	public String studentnum = "";//学生数
	public String hoursum = "";//总小时
	public String comment = "";//评论字
	/**
	 * The cert flags default to false; optBoolean maps true or the string "true" in any case to
	 * true, and anything else, such as 1, to false.
	 */
	public boolean cert_a = false;//证书A
	public boolean cert_b = false;//证书B
	public boolean cert_c = false;//证书C
	public boolean cert_d = false;//证书D
	public String Address = "";
	public String Course = "";
	public String Schoolage = "";
	public String Style = "";
	public String Area = "";
	public String Education = "";
	/**
	 * Each list below stays null when its key is absent or null and is empty when the array is
	 * empty, so readers must handle both cases.
	 */
	public ArrayList<Experience> experienceList = null;
	public ArrayList<Case> caseList = null;
	public ArrayList<String> photoList = null;
	public ArrayList<String> PromiseList = null;
	public ArrayList<Discipline> disciplineList = null;
	public ArrayList<String> ToAddress = null;
	public String NewsText = "";

	/**
	 * json must not be null. Scalars are filled first, then the lists, then NewsText; each key is
	 * read on its own, so this order does not change the result.
	 */
	public static TeacherDetail fromJSON(JSONObject json) {
		TeacherDetail teacherDetail = new TeacherDetail();
		if (!json.isNull("Phone")) {
			teacherDetail.Phone = json.optString("Phone");
		}
		if (!json.isNull("userpic")) {
			teacherDetail.userpic = json.optString("userpic");
		}
		if (!json.isNull("name")) {
			teacherDetail.name = json.optString("name");
		}
		if (!json.isNull("sex")) {
			teacherDetail.sex = json.optString("sex");
		}
		if (!json.isNull("xingzuo")) {
			teacherDetail.xingzuo = json.optString("xingzuo");
		}
		if (!json.isNull("star")) {
			teacherDetail.star = json.optString("star");
		}
		if (!json.isNull("smallprice")) {
			teacherDetail.smallprice = json.optString("smallprice");
		}
		if (!json.isNull("maxprice")) {
			teacherDetail.maxprice = json.optString("maxprice");
		}
		if (!json.isNull("smalltext")) {
			teacherDetail.smalltext = json.optString("smalltext");
		}
		if (!json.isNull("studentnum")) {
			teacherDetail.studentnum = json.optString("studentnum");
		}
		if (!json.isNull("hoursum")) {
			teacherDetail.hoursum = json.optString("hoursum");
		}
		if (!json.isNull("comment")) {
			teacherDetail.comment = json.optString("comment");
		}
		if (!json.isNull("cert_a")) {
			teacherDetail.cert_a = json.optBoolean("cert_a");
		}
		if (!json.isNull("cert_b")) {
			teacherDetail.cert_b = json.optBoolean("cert_b");
		}
		if (!json.isNull("cert_c")) {
			teacherDetail.cert_c = json.optBoolean("cert_c");
		}
		if (!json.isNull("cert_d")) {
			teacherDetail.cert_d = json.optBoolean("cert_d");
		}
		if (!json.isNull("Address")) {
			teacherDetail.Address = json.optString("Address");
		}
		if (!json.isNull("Course")) {
			teacherDetail.Course = json.optString("Course");
		}
		if (!json.isNull("Schoolage")) {
			teacherDetail.Schoolage = json.optString("Schoolage");
		}
		if (!json.isNull("Style")) {
			teacherDetail.Style = json.optString("Style");
		}
		if (!json.isNull("Area")) {
			teacherDetail.Area = json.optString("Area");
		}
		if (!json.isNull("Education")) {
			teacherDetail.Education = json.optString("Education");
		}
		if (!json.isNull("Experience")) {
			// A present Experience value must be an array of objects; each element is parsed by
			// Experience.fromJSON and appended in array order.
			JSONArray arr = json.optJSONArray("Experience");
			teacherDetail.experienceList = new ArrayList<Experience>();
			for (int i = 0; i < arr.length(); i++) {
				teacherDetail.experienceList.add(Experience.fromJSON(arr
						.optJSONObject(i)));
			}
		}
		if (!json.isNull("Case")) {
			JSONArray arr = json.optJSONArray("Case");
			teacherDetail.caseList = new ArrayList<Case>();
			for (int i = 0; i < arr.length(); i++) {
				teacherDetail.caseList
						.add(Case.fromJSON(arr.optJSONObject(i)));
			}
		}

		if (!json.isNull("Photo")) {
			JSONArray arr = json.optJSONArray("Photo");
			teacherDetail.photoList = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				// optString gives non-string elements as text, so a numeric entry 7 becomes "7";
				// Promise and ToAddress are copied the same way.
				String pic = arr.optString(i);
				teacherDetail.photoList.add(pic);
			}
		}

		if (!json.isNull("Promise")) {
			JSONArray arr = json.optJSONArray("Promise");
			teacherDetail.PromiseList = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				String promise = arr.optString(i);
				teacherDetail.PromiseList.add(promise);
			}
		}
		if (!json.isNull("Discipline")) {
			JSONArray arr = json.optJSONArray("Discipline");
			// Each element becomes a Discipline through Discipline.fromJSON, and the list keeps
			// array order.
			teacherDetail.disciplineList = new ArrayList<Discipline>();
			for (int i = 0; i < arr.length(); i++) {
				teacherDetail.disciplineList.add(Discipline.fromJSON(arr
						.optJSONObject(i)));
			}
		}
		if (!json.isNull("ToAddress")) {
			JSONArray arr = json.optJSONArray("ToAddress");
			teacherDetail.ToAddress = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				String address = arr.optString(i);
				teacherDetail.ToAddress.add(address);
			}
		}
		if (!json.isNull("NewsText")) {
			teacherDetail.NewsText = json.optString("NewsText");
		}

		return teacherDetail;
	}
}
