/*
 * Base class of every test. startShop runs before each test: it records uncaught exceptions,
 * starts a local shop server, hands its URL to the client through a system property and gives the
 * classes holding a static app field the current app. resetApp undoes all of that after each test
 * and only then fails the test if any thread crashed. signIn, waitFor, timerThreads and
 * assertEnded are helpers for the subclasses.
 */
package com.obvavel;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.obvavel.magento.configuration.Configuration;
import com.obvavel.magento.core.Client;
import com.obvavel.magento.core.MagentoidApp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.shop.ShopStandIn;

/**
 * Base of the app's tests: points the app at a fresh shop stand-in, resets the app's statics (and
 * the active Facebook session) after each test, fails it when a background thread crashed, and
 * waits for background work while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ShopStandIn shop;

	/** What no thread caught: on a phone, each would have crashed the app. */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	/** Screens and adapters that keep the app in a static field, set when their class loads. */
	private static final String[] STATIC_APP_HOLDERS = { "AssistanceFragment", "CartListAdapter", "CompletedListAdapter",
			"OrderItemsAdapter", "OrderListAdapter", "OrdersFragment", "ProgressListAdapter", "ServicesListAdapter" };

	@Before
	public void startShop() throws Exception {
		// Installed first, so a crash in anything started later in the test is recorded.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		shop = new ShopStandIn().start(0);
		System.setProperty(Client.URL_PROPERTY, shop.getUrl());
		// One app per process in a real run; here each test has its own, so point them at it.
		for (String name : STATIC_APP_HOLDERS) {
			// Each listed class must have a static field named mApp. A rename makes Class.forName
			// or getDeclaredField throw, and then every test fails in setup.
			Field app = Class.forName("com.obvavel.unlock_lib." + name).getDeclaredField("mApp");
			app.setAccessible(true);
			app.set(null, MagentoidApp.getInstance());
		}
	}

	@After
	public void resetApp() {
		shop.stop();
		// These statics outlive a test because their classes stay loaded. They are reset so that
		// one test's sign-in, cookies and configuration check cannot carry into the next.
		MagentoidApp.mApp = null;
		MagentoidApp.dirty = false;
		MagentoidApp.client.httpClient.getCookieStore().clear();
		Configuration.lastcheckUTC = 0L;
		Session.setActiveSession(null);
		System.clearProperty(Client.URL_PROPERTY);
		Thread.setDefaultUncaughtExceptionHandler(null);
		// Checked last, after the cleanup, so even a failing test leaves the next one a reset app.
		if (!crashes.isEmpty())
			throw new AssertionError("a background thread crashed", crashes.get(0));
	}

	/** Signs the shop's seeded customer in through the app's own calls, as LoginActivity does. */
	protected static MagentoidApp signIn() {
		MagentoidApp app = MagentoidApp.getInstance();
		app.getCustomer().Login("jane@example.com", "secret123");
		app.getCustomer().fetchCustomerIsLoggined();
		app.getCustomer().getAccountInfo();
		return app;
	}

	/** The live threads of java.util.Timer, by the names it gives them. */
	protected static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-"))
				timers.add(t);
		return timers;
	}

	/** Fails unless each thread has ended within 5 s. */
	protected static void assertEnded(Set<Thread> threads) throws InterruptedException {
		for (Thread t : threads) {
			// Each join waits up to 5 s, so the total wait can reach 5 s per thread.
			t.join(5000);
			assertFalse(t.getName() + " still runs", t.isAlive());
		}
	}

	/** Runs the main looper, with the clock moving, until the condition holds (at most 20 s). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// idleFor advances the looper's clock by 50 ms and runs whatever falls due, so delayed
			// posts fire. The real sleep gives background threads time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
