/*
 * Holds one StubServer in a static field for the test classes, and a polling helper that
 * alternates a step, usually a run of the main looper, with a check until a ten-second deadline.
 */
package com.android.belnotia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Base of the app's tests: starts the server stand-in once (port 80 of this machine; the JVM's
 * hosts file maps the app's host names here) and waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The null check keeps a server that an earlier class already started, so port 80 is bound
		// only once.
		if (server == null) {
			server = StubServer.start(80);
		}
	}

	/** Runs the step while the server can't be reached (the network is down), then brings it back with its data. */
	protected static void offline(Runnable step) throws Exception {
		server.stop();
		try {
			step.run();
		} finally {
			// Passing server.store into the new server keeps the users, codes and orders made
			// before the outage.
			server = StubServer.start(80, server.store);
		}
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		repeatUntil(() -> shadowOf(Looper.getMainLooper()).idle(), condition);
	}

	/** Takes the step until the condition holds; fails after ten seconds. */
	static void repeatUntil(Runnable step, BooleanSupplier condition) {
		// The step always runs at least once, and the deadline is checked only after the condition
		// fails, so a condition met on the last try still passes; tries are 20 ms apart.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			step.run();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
