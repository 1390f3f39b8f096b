/*
 * Robolectric tests cover the unlock screen for a chosen phone: the services the shop lists for
 * it, adding one to the cart, registering an unlock request and restoring the phone at the next
 * start. A phone is chosen in one of two ways. One is through PhoneDetailsActivity with
 * PhoneTest's fill and confirm. The other is chooseAlphaOne, which sets MagentoidApp's Service
 * from the configuration's first entries. openUnlock opens the unlock screen and returns its
 * services list, and row builds a single row from that list's adapter.
 */
package com.obvavel;

import static com.obvavel.PhoneTest.IMEI;
import static com.obvavel.PhoneTest.OTHER_IMEI;
import static com.obvavel.PhoneTest.shown;
import static com.obvavel.PhoneTest.startMain;
import static com.obvavel.PhoneTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obvavel.magento.configuration.ds.UnlockDS;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.unlock.Service;
import com.obvavel.unlock_lib.CartFragment;
import com.obvavel.unlock_lib.MainActivity;
import com.obvavel.unlock_lib.PhoneDetailsActivity;
import com.obvavel.unlock_lib.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Unlock services for the chosen phone, the unlock request and the service cache. */
public class UnlockTest extends AppTest {

	/**
	 * Set before each test to the MagentoidApp instance the screens themselves use, so changes
	 * made through it are what they see.
	 */
	MagentoidApp app;

	@Before
	public void useThisApp() {
		app = MagentoidApp.getInstance();
	}

	/** Alpha One (11), Liberty Mobile (101), United States (1): the catalogue's first of each. */
	private Service chooseAlphaOne(String imei) {
		UnlockDS unlock = app.getConfiguration().ds.getUnlock();
		app.getService().setService(unlock.getManufacturers().get(0), unlock.getManufacturers().get(0).getModels().get(0),
				unlock.getCountries().get(0).getCarriers().get(0), unlock.getCountries().get(0), imei);
		// Returns the Service the app holds after setService, so callers can check fields on it
		// later.
		return app.getService();
	}

	private static ListView openUnlock(MainActivity main) {
		// Row 1 of the main menu opens the unlock screen. shown commits that transaction before
		// serviceslist is looked up.
		main.listview.performItemClick(null, 1, 1);
		shown(main);
		return (ListView) main.findViewById(R.id.serviceslist);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter with no recycled view, so the test can read and
		// click it without any list layout.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theUnlockScreenListsTheServicesForTheChosenPhoneAndAddsOneToTheCart() {
		MainActivity main = startMain();
		ListView list = openUnlock(main);
		// With no phone chosen yet, the nophone view is visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.nophone).getVisibility());
		main.findViewById(R.id.phonedetails_button).performClick();
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		PhoneDetailsActivity details = Robolectric.buildActivity(PhoneDetailsActivity.class, asked).setup().get();
		PhoneTest.fill(details, 0, 1, 1, 0, IMEI);
		assertTrue(PhoneTest.confirm(details).isFinishing());
		// The test delivers the details screen's result itself, as RESULT_CANCELED. The unlock
		// screen still shows the chosen phone, so what it shows comes from the shared Service and
		// not from that result.
		shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);

		View screen = main.findViewById(R.id.phone);
		assertEquals("Alpha Alpha Two", text(screen, R.id.txtmodel));
		assertEquals("IMEI: " + IMEI, text(screen, R.id.txtimei));
		assertEquals("Locked to Eagle Wireless (United States)", text(screen, R.id.txtnetwork));
		// Dearest first, with the special price and the delivery time.
		assertEquals(2, list.getAdapter().getCount());
		View premium = row(list, 0), express = row(list, 1);
		assertEquals("Premium unlock", text(premium, R.id.title));
		assertEquals("USD 35.00", text(premium, R.id.serviceprice));
		assertEquals("2-5 days", text(premium, R.id.edt));
		assertEquals("Express unlock", text(express, R.id.title));
		assertEquals("USD 19.99", text(express, R.id.serviceprice));
		assertEquals("1-4 hours", text(express, R.id.edt));

		// Tapping a price adds that service to the cart with the IMEI as an option, then shows
		// CartFragment. The chosen model is cleared.
		express.findViewById(R.id.serviceprice).performClick();
		waitFor(() -> shown(main) instanceof CartFragment);
		assertEquals(1, app.getCart().CartDs.getProducts().size());
		assertEquals(IMEI, app.getCart().CartDs.getProducts().get(0).getOptionByLabel("imei").getText());
		assertNull(app.getService().getModel());
	}

	@Test
	public void aPhoneTheShopDoesNotServeGetsNoServicesAndAnImeiInTheCartIsNotAddedTwice() {
		// Beta Mini has no service: the shop refuses the check (not a server error) and the phone is not kept.
		PhoneDetailsActivity details = Robolectric.setupActivity(PhoneDetailsActivity.class);
		// Manufacturer row 1 with model row 0 is the phone the comment above calls unserved. The
		// shop refuses the check, the screen stays open and no model is kept.
		PhoneTest.fill(details, 1, 0, 1, 0, IMEI);
		assertFalse(PhoneTest.confirm(details).isFinishing());
		assertNull(app.getService().getModel());
		assertNotEquals("Server error. Please try again later.", ShadowToast.getTextOfLatestToast());
		MainActivity main = startMain();
		// With no phone kept, the services list is gone and nophone is visible.
		assertEquals(View.GONE, openUnlock(main).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.nophone).getVisibility());

		// Puts a product in the cart for IMEI with ids 11, 101 and 1, the same phone that
		// chooseAlphaOne then picks. getCartInfo loads the cart before the tap compares against
		// it.
		app.getCart().Add(1002L, IMEI, 11L, 101L, 1L);
		app.getCart().getCartInfo();
		chooseAlphaOne(IMEI);
		// Tapping the first service finds the IMEI already in the cart. It asks "Already in cart"
		// with no progress dialog, and the cart still holds one product.
		row(openUnlock(main), 0).findViewById(R.id.serviceprice).performClick();
		assertEquals("Already in cart", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(1, app.getCart().getCartInfo().getProducts().size());
	}

	@Test
	public void registerRecordsTheUnlockRequestAtTheShop() {
		Service service = chooseAlphaOne(IMEI);
		// Register sends the request and marks the service as registered. The shop records the
		// IMEI and the model, network and country ids.
		service.Register();
		assertTrue(service.getIsRegistered());
		Map<String, String> request = shop.unlockRequests().get(0);
		assertEquals(IMEI + " 11 101 1", request.get("imei") + " " + request.get("model") + " " + request.get("network") + " "
				+ request.get("country"));

		// A newly chosen phone is not registered yet.
		chooseAlphaOne(OTHER_IMEI);
		assertFalse(service.getIsRegistered());
		assertEquals(1, shop.unlockRequests().size());
	}

	@Test
	public void theChosenPhoneComesBackAtTheNextStart() {
		chooseAlphaOne(IMEI);
		// Clearing mApp and the service and then calling onCreate replays a start, and the app
		// restores the service it stored.
		MagentoidApp.mApp = null;
		app.setService(null);
		app.onCreate();
		Service service = app.getService();
		assertEquals(IMEI, service.getIMEI());
		assertEquals("Alpha One", service.getModel().getName());
		assertEquals("Liberty Mobile", service.getCarrier().getName());
		assertEquals("United States", service.getCountry().getName());
		// Its services come back with it.
		assertEquals(2, openUnlock(startMain()).getAdapter().getCount());
	}
}
