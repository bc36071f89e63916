/*
 * Rounds floats to ints with Math.round, which rounds negative halves up as well: -1.5 gives -1.
 */
package com.garrozo.belnotia.util;

/**
 * Number conversions for the layout scaling.
 */
public class NumberUtil {

	/**
	 * Rounds to the nearest int, halves up: 149.5 gives 150, 0.4 gives 0.
	 */
	public static int convertFloatToInt(float value) {
		return Math.round(value);
	}
}
