/*
 * Orders contact items by their index string, used for sorting list entries alphabetically.
 */
package com.belnotia.englisth.country;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {
	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		// If either key is null the result is -1, placing lhs first.
		if(lhs.getItemForIndex() != null && rhs.getItemForIndex() != null)
			return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
		else
			return -1;
	}
}
