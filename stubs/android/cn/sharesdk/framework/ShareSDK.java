// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), the sign-in and sharing SDK, which no
// registry serves. QQ, WeChat and Weibo sign-in are remote services: the platforms it hands out
// sign nobody in (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here, whereas ShareSDK's initSDK sets the SDK up before any platform is used.
	 */
	public static void initSDK(Context context) {
	}

	/** The platform of that name (QQ.NAME, Wechat.NAME, SinaWeibo.NAME). */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
