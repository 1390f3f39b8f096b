/*
 * Robolectric tests start the app as its manifest does: MagentoidApp first, then SplashScreen,
 * which syncs with the shop and starts the next screen. startApp waits for that next activity,
 * prints its short name and returns its full class name. The remaining tests check how the
 * configuration is fetched, cached in configcache.xml and read back. They also check when
 * Configuration.lastcheckUTC, the cache lifetime and MagentoidApp.dirty make it ask the shop
 * again.
 */
package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvavel.magento.configuration.Configuration;
import com.obvavel.magento.configuration.ds.ConfigurationDS;
import com.obvavel.magento.configuration.ds.UnlockDS;
import com.obvavel.magento.core.Client;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.Customer;
import com.obvavel.unlock_lib.Intro;
import com.obvavel.unlock_lib.MainActivity;
import com.obvavel.unlock_lib.SplashScreen;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start from its manifest: MagentoidApp, then the splash, which syncs with the shop.
 * `mvn test -Dtest=StartTest` runs the app against the shop stand-in and prints the screen reached.
 */
public class StartTest extends AppTest {

	private static String startApp() {
		final SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// The splash starts its next activity once its sync ends or fails. peek leaves the intent
		// in place for getNextStartedActivity to take.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("The app reached " + next.getComponent().getShortClassName());
		return next.getComponent().getClassName();
	}

	@Test
	public void withNoShopTheSplashMovesOnToIntro() {
		// Points the client at an address where no shop answers. The sync fails, yet the splash
		// still moves on to Intro.
		System.setProperty(Client.URL_PROPERTY, "http://127.0.0.1:1");
		assertSame(RuntimeEnvironment.getApplication(), MagentoidApp.getInstance());
		assertEquals(Intro.class.getName(), startApp());
	}

	@Test
	public void aGuestGetsTheConfigurationAndIntroAndTheNextStartReadsItWholeFromTheCache() {
		MagentoidApp app = MagentoidApp.getInstance();
		assertEquals(Intro.class.getName(), startApp());
		assertEquals("Alpha", app.getConfiguration().ds.getUnlock().getManufacturers().get(0).getName());
		// A guest start fetches the configuration and writes a non-empty configcache.xml in the
		// cache directory.
		assertTrue(new File(app.getCacheDir(), "configcache.xml").length() > 0);

		// The next start, with the shop gone, reads the configuration from the cache.
		shop.stop();
		// Clearing mApp and the configuration and then calling onCreate replays a fresh start on
		// the same object. With the shop stopped, the configuration can only come from the cache.
		MagentoidApp.mApp = null;
		app.setConfiguration(null);
		app.onCreate();
		ConfigurationDS cached = app.getConfiguration().ds;
		// The cached copy keeps its lifetime and the order of every nested list: manufacturers,
		// models, countries, carriers and regions. A country's empty region list comes back empty.
		assertEquals("3600", cached.getCacheLifetime());
		UnlockDS unlock = cached.getUnlock();
		assertEquals("Beta", unlock.getManufacturers().get(1).getName());
		assertEquals("Alpha Two", unlock.getManufacturers().get(0).getModels().get(1).getName());
		assertEquals("United Kingdom", unlock.getCountries().get(1).getName());
		assertEquals("Eagle Wireless", unlock.getCountries().get(0).getCarriers().get(1).getName());
		assertEquals("New York", cached.getCountries().get(0).getRegions().get(1).getName());
		assertEquals(0, cached.getCountries().get(1).getRegions().size());
	}

	@Test
	public void aSignedInSessionGoesToTheMainScreen() {
		new Customer().Login("jane@example.com", "secret123");
		assertEquals(MainActivity.class.getName(), startApp());
	}

	@Test
	public void theConfigurationReloadsAfterItsLifetimeOrWhenDirtyAndIsKeptOnNoChanges() throws Exception {
		MagentoidApp app = MagentoidApp.getInstance();
		ConfigurationDS first = app.getConfiguration().ds;
		long checked = Configuration.lastcheckUTC;
		// Sleeping 5 ms makes any new check record a larger lastcheckUTC, so an unchanged value
		// shows that no request was made.
		Thread.sleep(5);

		// Within its lifetime it is not asked for again.
		assertSame(first, app.getConfiguration().ds);
		assertEquals(checked, (long) Configuration.lastcheckUTC);

		// Marked dirty, it is asked for; the shop has no changes, so it is kept.
		MagentoidApp.dirty = true;
		assertSame(first, app.getConfiguration().ds);
		assertTrue(Configuration.lastcheckUTC > checked);
		assertFalse(MagentoidApp.dirty);

		// Once its lifetime (3600 s) has passed, a full reply replaces it.
		Configuration.lastcheckUTC = System.currentTimeMillis() - 3601 * 1000L;
		assertNotSame(first, app.getConfiguration().ds);
	}
}
