/*
 * Contract for list rows: a sort key and the text returned as the selection.
 */
package com.belnotia.englisth.country;

public interface ContactItemInterface  {
	String getItemForIndex();
	String getDisplayInfo();
}
