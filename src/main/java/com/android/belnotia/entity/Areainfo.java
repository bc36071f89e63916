/*
 * A district from the area list: an id used for ordering, a display name and its place names.
 */
package com.android.belnotia.entity;

import java.util.List;

/**
 * One district of the area list (getarea.php): its numeric key, its name and the names of the
 * places inside it. Lists of districts sort by key.
 */
public class Areainfo implements Comparable<Areainfo> {
	private int id;
	private String areaname;
	private List<String> data;

	public Areainfo(int id, String areaname, List<String> data) {
		this.id = id;
		this.areaname = areaname;
		this.data = data;
	}

	public String getAreaname() {
		return areaname;
	}

	public List<String> getData() {
		return data;
	}

	@Override
	public int compareTo(Areainfo another) {
		// Compares instead of subtracting, so very large or very negative ids cannot overflow into
		// the wrong sign.
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}

	@Override
	public String toString() {
		// Prints like 3:Name[a, b], with the list's own toString appended.
		return id + ":" + areaname + data;
	}
}
