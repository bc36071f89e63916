// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), which no registry serves:
// how a Platform reports the outcome of an action (action 8 is showUser).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
