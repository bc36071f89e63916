/*
 * Stops the stub server so the splash screen finds no network, then checks the dialog it shows and
 * that its positive button opens the wireless settings.
 */
package com.android.belnotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class SplashOfflineTest extends StandInTest {
	@Test
	public void startWithoutNetworkOffersTheNetworkSettings() throws Exception {
		server.stop();
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("网络连接不可用,是否进行设置?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			// Intents the splash started before the click are skipped; running out of them leaves
			// null and fails the assertion.
			do {
				started = shadowOf(splash).getNextStartedActivity();
			} while (started != null && !Settings.ACTION_WIRELESS_SETTINGS.equals(started.getAction()));
			assertNotNull(started);
		} finally {
			// The server is restarted with StubServer.start(80) alone, not with the old store as
			// offline does.
			server = StubServer.start(80);
		}
	}
}
