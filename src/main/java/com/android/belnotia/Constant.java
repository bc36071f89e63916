/*
 * Shared integer message codes, 333 to 335, for startup-data results.
 */
package com.android.belnotia;

public class Constant {
	public static final int GET_STARTUP_DATA_SUCCESS = 333;
	public static final int GET_STARTUP_DATA_FAILED = 334;
	public static final int GET_STARTUP_DATA_EMPTY = 335;
}
