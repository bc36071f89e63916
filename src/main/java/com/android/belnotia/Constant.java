package com.android.belnotia;

public class Constant {
	public static final int GET_START_UPDATASUDATADA_SUCCESS = 333;
	public static final int GET_START_UPDATASUDATADA_FAILED = 334;
	public static final int GET_START_UPDATASUDATADA_EMPTY = 335;
}
