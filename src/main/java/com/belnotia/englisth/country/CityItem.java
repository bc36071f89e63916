/*
 * Holds one country's display name and its pinyin, handing the pinyin to the adapter for indexing
 * and the name for its row.
 */
package com.belnotia.englisth.country;

/**
 * One country of the list: its name as shown (nickName) and the pinyin of that name (fullName),
 * which indexes and sorts the list and which the search matches.
 */
public class CityItem implements ContactItemInterface {
	private String nickName;
	private String fullName;

	public CityItem(String nickName, String fullName) {
		this.nickName = nickName;
		this.fullName = fullName;
	}

	@Override
	public String getItemForIndex() {
		// A null or empty value puts the item in CityAdapter's "#" section.
		return fullName;
	}

	@Override
	public String getDisplayInfo() {
		return nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFullName() {
		return fullName;
	}
}
