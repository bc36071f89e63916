// Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), which no registry serves. The
// real one signs the user in through the platform's service and reports the account to the
// listener; that service is not here, so showUser reports onError, from a background thread as
// the SDK does, and the account data stays empty.
package cn.sharesdk.framework;

public class Platform {
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Asks the platform for the signed-in user (account null: the one signing in now). */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				l.onError(Platform.this, 8, new IllegalStateException(name + " sign-in service unavailable"));
			}
		}.start();
	}

	public PlatformDb getDb() {
		return db;
	}
}
