// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ), which no registry serves: its name, by
// which ShareSDK.getPlatform hands out the platform.
package cn.sharesdk.tencent.qq;

/**
 * ShareSDK's QQ is itself a Platform; here only its name is kept.
 */
public class QQ {
	public static final String NAME = "QQ";
}
