package com.android.belnotia;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
