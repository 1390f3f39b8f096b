/*
 * Robolectric tests of the address editor opened from the cart. openEditor taps a cart panel,
 * checks the ADDRESS_TYPE extra (1 for billing, 2 for delivery) and builds AddressDetailsActivity
 * from the exact intent the cart started. saveAndReturn feeds the editor's result code back to the
 * cart as if the editor had returned, then waits for the cart's progress dialog to close. Results
 * are checked in the cart's views and in the Customer's refetched addresses.
 */
package com.obvavel;

import static com.obvavel.CartTest.shown;
import static com.obvavel.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.Customer;
import com.obvavel.magento.customer.ds.AddressItemDS;
import com.obvavel.unlock_lib.AddressDetailsActivity;
import com.obvavel.unlock_lib.MainActivity;
import com.obvavel.unlock_lib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Address editing from the cart: billing address with region picker or free region,
 * validation, save, and a separate delivery address.
 */
public class AddressTest extends AppTest {

	private MainActivity main;
	private AddressDetailsActivity editor;
	private IntentForResult started;


	/** Taps the cart's address panel and opens the editor it asks for. */
	private void openEditor(int panel, int addressType) {
		main.findViewById(panel).performClick();
		// getNextStartedActivityForResult removes the record it returns, so each panel tap is read
		// exactly once.
		started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(addressType, started.intent.getIntExtra("ADDRESS_TYPE", 0));
		editor = Robolectric.buildActivity(AddressDetailsActivity.class, started.intent).setup().get();
	}

	private void set(int id, String value) {
		((TextView) editor.findViewById(id)).setText(value);
	}

	private String error(int id) {
		CharSequence e = ((TextView) editor.findViewById(id)).getError();
		// Returns null when the field has no error.
		return e == null ? null : e.toString();
	}

	private void pick(int picker, int item) {
		editor.findViewById(picker).performClick();
		// The picker opens an AlertDialog list and the item is clicked by index, so the indexes
		// follow that dialog's order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Saves, waits for the editor to close and hands its end to the cart, which reloads. */
	private void saveAndReturn() {
		editor.findViewById(R.id.confirm_button).performClick();
		waitFor(editor::isFinishing);
		// The result intent is null, so the cart can act only on the request and the result code.
		shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
		// The dialog stays showing while the cart reloads, so its closing marks the end of the
		// reload.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNewBillingAddressIsCheckedSavedAndShownInTheCart() {
		Customer c = MagentoidApp.getInstance().getCustomer();
		// A new customer with no address is registered, so the cart starts out showing the
		// noaddress prompt.
		c.register("ann@example.com", "secret123", "Ann", "Lee");
		c.fetchCustomerIsLoggined();
		c.getAccountInfo();
		main = CartTest.openCart();
		assertTrue(shown(main, R.id.noaddress));
		openEditor(R.id.addressdetails, 1);
		assertEquals("Ann", text(editor, R.id.firstname));
		// Emptied before any country is chosen, the form closes without asking.
		set(R.id.firstname, "");
		set(R.id.lastname, "");
		// The form closes at once with no prompt, as isFinishing confirms right after.
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		openEditor(R.id.addressdetails, 1);

		pick(R.id.spb_countries, 0); // United Kingdom: free region field
		assertTrue(shown(editor, R.id.region));
		assertFalse(shown(editor, R.id.spb_region));
		pick(R.id.spb_countries, 1); // United States: region picker
		assertFalse(shown(editor, R.id.region));
		assertTrue(shown(editor, R.id.spb_region));
		pick(R.id.spb_region, 1);
		assertEquals("New York", text(editor, R.id.spb_region_name));

		set(R.id.address1, "5 Park Avenue");
		set(R.id.zip, "10001");
		set(R.id.phone, "call me");
		// The city is left empty and the phone is not a number, so validation keeps the editor
		// open.
		editor.findViewById(R.id.confirm_button).performClick();
		assertEquals("This field is required", error(R.id.city));
		assertEquals("This phone number is invalid", error(R.id.phone));
		assertNull(error(R.id.zip));
		assertFalse(editor.isFinishing());
		c.fetchCustomerAddress();
		// Nothing reached the shop: the refetched customer still has no address.
		assertFalse(c.hasAddress());

		set(R.id.city, "New York");
		set(R.id.phone, "2125550100");
		// The shop's delivery for the cart changes meanwhile: back in the cart, the reload shows it.
		MagentoidApp.getInstance().getCart().SetSMS(true);
		editor.findViewById(R.id.confirm_button).performClick();
		waitFor(editor::isFinishing);
		// The cart's reload runs on a paused executor, so it happens only at runAll, after the
		// result is delivered; idling the main looper then posts its results to the views.
		PausedExecutorService reload = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(reload);
		shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
		reload.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("USD 1.99", text(main, R.id.valueDelivery));
		assertEquals("USD 36.98", text(main, R.id.valueTotal));
		AddressItemDS saved = c.getBillingAddress();
		// The saved billing address keeps the id of the region picked, not its name.
		assertEquals("43", saved.getregion_id());
		assertEquals("5 Park Avenue", saved.getstreet1());
		View billing = main.findViewById(R.id.addressbilling);
		assertTrue(billing.isShown());
		assertEquals("Ann Lee", text(billing, R.id.phone));
		assertEquals("2125550100", text(billing, R.id.address1));
		assertEquals("United States New York", text(billing, R.id.address2));
		// Once a billing address exists, the cart offers a separate delivery address.
		assertTrue(shown(main, R.id.tapdelivery));
	}

	@Test
	public void aSeparateDeliveryAddressShowsTheDeliverySection() {
		signIn();
		main = CartTest.openCart();
		// The delivery section stays hidden until tapdelivery is tapped, after which the address
		// caption reads as billing.
		assertFalse(shown(main, R.id.deliverysection));
		main.findViewById(R.id.tapdelivery).performClick();
		assertTrue(shown(main, R.id.deliverysection));
		assertEquals("Billing address", text(main, R.id.captionaddress));

		openEditor(R.id.deliverydetails, 2);
		// Index 0 brings up the free region field, which is then filled in by hand.
		pick(R.id.spb_countries, 0);
		set(R.id.region, "Kent");
		set(R.id.city, "Canterbury");
		set(R.id.address1, "2 High Street");
		set(R.id.zip, "CT1 2AB");
		set(R.id.phone, "01227555000");
		saveAndReturn();

		View delivery = main.findViewById(R.id.addressshipping);
		assertTrue(delivery.isShown());
		assertEquals("Jane Doe", text(delivery, R.id.phone_d));
		assertEquals("United Kingdom Kent", text(delivery, R.id.address2_d));
		// Saving the delivery address leaves the billing address unchanged.
		assertEquals("United States California", text(main.findViewById(R.id.addressbilling), R.id.address2));

		// The stored UK address switched to a country with regions, then Back: the discard prompt.
		openEditor(R.id.deliverydetails, 2);
		pick(R.id.spb_countries, 1);
		editor.onBackPressed();
		// The title is compared with the editor's own string resource, and the editor stays open
		// while the prompt shows.
		assertEquals(editor.getString(R.string.discard_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(editor.isFinishing());
	}
}
