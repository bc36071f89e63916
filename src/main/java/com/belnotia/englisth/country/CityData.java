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
		String [] count = con.split(",");
		for (int i = 0; i < count.length; i++) {
			String str = count[i];
			String strhash = PinYin.getPinYin(str);
			CityItem item = new CityItem(str, strhash);
			mlist.add(item);
		}
		return mlist;
	}
	
}
