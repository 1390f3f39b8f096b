package com.obvavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvavel.magento.configuration.Configuration;
import com.obvavel.magento.core.Client;
import com.obvavel.magento.core.MagentoidApp;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: resets the app's statics after each test and waits for background
 * work while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@After
	public void resetApp() {
		MagentoidApp.mApp = null;
		MagentoidApp.dirty = false;
		MagentoidApp.client.httpClient.getCookieStore().clear();
		Configuration.lastcheckUTC = 0L;
		System.clearProperty(Client.URL_PROPERTY);
	}

	/** Runs the main looper, with the clock moving, until the condition holds (at most 20 s). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
