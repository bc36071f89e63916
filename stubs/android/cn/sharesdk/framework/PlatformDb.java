// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), which no registry serves: the account
// a platform signed in. Nobody signs in through the stand-in, so every value stays null.
package cn.sharesdk.framework;

public class PlatformDb {
	private String token, userGender, userIcon, userName, userId;

	public String getToken() {
		return token;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}
}
