// Stand-in for Umeng's social SDK logger (com.umeng.socialize.utils.Log), which no registry
// serves: it writes to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}
}
