package com.obvavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.obvavel.magento.configuration.Configuration;
import com.obvavel.magento.core.Client;
import com.obvavel.magento.core.MagentoidApp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.shop.ShopStandIn;

/**
 * Base of the app's tests: points the app at a fresh shop stand-in, resets the app's statics (and
 * the active Facebook session) after each test and waits for background work while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ShopStandIn shop;

	/** Screens and adapters that keep the app in a static field, set when their class loads. */
	private static final String[] STATIC_APP_HOLDERS = { "AssistanceFragment", "CartListAdapter", "CompletedListAdapter",
			"OrderItemsAdapter", "OrderListAdapter", "OrdersFragment", "ProgressListAdapter", "ServicesListAdapter" };

	@Before
	public void startShop() throws Exception {
		shop = new ShopStandIn().start(0);
		System.setProperty(Client.URL_PROPERTY, shop.getUrl());
		// One app per process in a real run; here each test has its own, so point them at it.
		for (String name : STATIC_APP_HOLDERS) {
			Field app = Class.forName("com.obvavel.unlock_lib." + name).getDeclaredField("mApp");
			app.setAccessible(true);
			app.set(null, MagentoidApp.getInstance());
		}
	}

	@After
	public void resetApp() {
		shop.stop();
		MagentoidApp.mApp = null;
		MagentoidApp.dirty = false;
		MagentoidApp.client.httpClient.getCookieStore().clear();
		Configuration.lastcheckUTC = 0L;
		Session.setActiveSession(null);
		System.clearProperty(Client.URL_PROPERTY);
	}

	/** Signs the shop's seeded customer in through the app's own calls, as LoginActivity does. */
	protected static MagentoidApp signIn() {
		MagentoidApp app = MagentoidApp.getInstance();
		app.getCustomer().Login("jane@example.com", "secret123");
		app.getCustomer().fetchCustomerIsLoggined();
		app.getCustomer().getAccountInfo();
		return app;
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
