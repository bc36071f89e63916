/*
 * Builds the selectable country list from one comma-separated string resource, pairing each name
 * with its PinYin form as a CityItem.
 */
package com.belnotia.englisth.country;

import android.content.Context;

import com.android.belnotia.R;

import java.util.ArrayList;
import java.util.List;

public class CityData {

	public static List<ContactItemInterface> getSampleContactList(Context context) {
		/*
		 * Build the list of CityItems from the comma-separated country resource
		 */
		List<ContactItemInterface> mlist = new ArrayList<ContactItemInterface>();
		String  con = context.getResources().getString(R.string.country);
		// An empty resource yields one empty-named item, since split returns the whole string.
		String [] countries = con.split(",");
		for (int i = 0; i < countries.length; i++) {
			String str = countries[i];
			// The PinYin form is stored beside the name and later searched by CityListActivity.
			String pinyin = PinYin.getPinYin(str);
			CityItem item = new CityItem(str, pinyin);
			mlist.add(item);
		}
		return mlist;
	}
	
}
