// Stand-in for ShareSDK's Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo), which no registry serves: its name, by
// which ShareSDK.getPlatform hands out the platform.
package cn.sharesdk.sina.weibo;

/**
 * ShareSDK's SinaWeibo is itself a Platform; here only its name is kept.
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
