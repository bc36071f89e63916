/*
 * Checks the update screen that start() opens when the test server publishes a newer version. It
 * checks the offered title and notes, a download that ends in a package-install intent whose file
 * matches what the server serves, and a download that fails. Each test publishes version 2 and
 * restores version 1 in a finally block, so later tests sharing the server see no offer.
 */
package com.android.belnotia.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.android.belnotia.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class UpdateTest extends MeTestBase {
	@Test
	public void newerVersionOfferedAndDownloaded() throws Exception {
		server.store.publishVersion(2, "修复了登录问题");
		try {
			start();
			Update update = next(main, Update.class);
			assertEquals("当前可用更新2.0", text(update, R.id.update_title));
			assertEquals("修复了登录问题", text(update, R.id.update_content));
			click(update, R.id.updatelink);
			Intent[] install = new Intent[1];
			// Polls until the download ends and the screen starts the installer. The one-slot
			// array lets the lambda hand the intent out.
			waitFor(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			byte[] served;
			// Fetches the same URL the app got in its version list, so it can be compared byte for
			// byte with the file the intent points to.
			try (InputStream in = new URL(app.getVisonlist().get(0).get("appurl").toString()).openStream()) {
				served = in.readAllBytes();
			}
			assertArrayEquals(served, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
			ProgressBar bar = (ProgressBar) update.findViewById(R.id.updatebar);
			assertEquals(View.VISIBLE, bar.getVisibility());
			// The bar's max and its progress both equal the file length, so progress is counted in
			// bytes.
			assertEquals(served.length, bar.getMax());
			assertEquals(served.length, bar.getProgress());
			assertTrue(update.isFinishing());
		} finally {
			server.store.publishVersion(1, "首个版本");
		}
	}

	@Test
	public void failedDownloadInstallsNothingAndSameVersionOffersNothing() throws Exception {
		server.store.publishVersion(2, "修复了登录问题");
		Update update;
		try {
			start();
			update = next(main, Update.class);
		} finally {
			// The version is restored as soon as the offer is open, so the second start() finds
			// nothing new.
			server.store.publishVersion(1, "首个版本");
		}
		// The network goes down before 更新.
		offline(() -> {
			click(update, R.id.updatelink);
			waitFor(() -> "更新失败，请检查网络连接".equals(toast()));
		});
		// After the failure no installer was started and the screen stays open.
		assertNull(shadowOf(update).getNextStartedActivity());
		assertFalse(update.isFinishing());

		start();
		// With version 1 published again, a fresh start opens no Update screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
