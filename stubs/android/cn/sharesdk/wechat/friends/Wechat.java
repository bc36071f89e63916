// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat), which no registry serves: its name, by
// which ShareSDK.getPlatform hands out the platform.
package cn.sharesdk.wechat.friends;

/**
 * ShareSDK's Wechat is itself a Platform; here only its name is kept.
 */
public class Wechat {
	public static final String NAME = "Wechat";
}
