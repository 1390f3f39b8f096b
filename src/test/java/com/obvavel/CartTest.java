/*
 * Drives the cart screen of the main activity through Robolectric, with the cart filled through
 * the app's own Cart object before the screen opens. openCart adds two unlock items and waits for
 * the cart fragment to resume. Each test then reads labels by view id, taps links, confirms their
 * dialogs through tapAndConfirm and waits for the cart task to reload the screen. The instance
 * helpers read from the activity held in main, so openCart(boolean) must run first in every test.
 * Guests get a sign-in prompt dialog from the coupon, SMS and address links. Its buttons start the
 * login or sign-up screen for a result, which is then fed back to the main activity by hand.
 */
package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.magento.cart.ds.CartDS;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.unlock_lib.CartFragment;
import com.obvavel.unlock_lib.CartListAdapter;
import com.obvavel.unlock_lib.LoginActivity;
import com.obvavel.unlock_lib.MainActivity;
import com.obvavel.unlock_lib.R;
import com.obvavel.unlock_lib.RegisterActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

/**
 * The cart: toolbar total, cart button, items and remove, coupon, SMS delivery and
 * the sign-in prompt for guests.
 */
public class CartTest extends AppTest {

	/**
	 * Two 15-digit IMEIs, shown on screen in groups of 2, 6, 6 and 1 digits. CheckoutTest also
	 * uses them and expects the placed order to list them in this order.
	 */
	static final String IMEI1 = "490154203237518", IMEI2 = "356938035643809";

	/**
	 * Set by openCart(boolean); every helper that reads views goes through it.
	 */
	private MainActivity main;

	/**
	 * Adds Express (19.99) and Standard (15.00) unlock for an Alpha One, then opens the main screen
	 * (whose background tasks share the one HTTP connection) and the cart.
	 */
	static MainActivity openCart() {
		// Both items share the same three trailing ids and differ in product id and IMEI. They are
		// added before the activity starts, so the first cart fetch already sees both.
		MagentoidApp.getInstance().getCart().Add(1001L, IMEI1, 11L, 101L, 1L);
		MagentoidApp.getInstance().getCart().Add(1002L, IMEI2, 11L, 101L, 1L);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Until the cart is fetched the toolbar shows the empty-cart label.
		assertEquals("Cart empty", text(main, R.id.carttext));
		// The tap replaces the content frame with a cart fragment, and the fetch and transaction
		// finish after the click returns. The wait polls until that fragment exists and has
		// resumed.
		main.findViewById(R.id.cart).performClick();
		waitFor(() -> cartOf(main) != null && cartOf(main).isResumed());
		return main;
	}

	/**
	 * Returns null whenever the content frame is empty or holds another screen, so callers can
	 * poll it before the cart opens.
	 */
	static CartFragment cartOf(MainActivity main) {
		Object f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return f instanceof CartFragment ? (CartFragment) f : null;
	}

	/**
	 * Signing in happens before the activity is built, so the cart screen loads in the signed-in
	 * state.
	 */
	private void openCart(boolean signedIn) {
		if (signedIn)
			signIn();
		main = openCart();
	}

	private CartFragment cart() {
		return cartOf(main);
	}

	private String toolbar() {
		return text(main, R.id.carttext);
	}

	/**
	 * Builds the drawer row at that position straight from the adapter, so it works even though
	 * the drawer is never opened. Position 5 reads "Sign in" for a guest and "Sign out" once
	 * signed in.
	 */
	private String drawerEntry(int position) {
		ListView drawer = (ListView) main.findViewById(R.id.listview_drawer);
		View row = drawer.getAdapter().getView(position, null, drawer);
		return text(row, R.id.title);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps a cart link whose confirmation dialog (optionally with a typed code) is accepted, and waits for the cart task. */
	private void tapAndConfirm(int id, String typed) {
		main.findViewById(id).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is taken to be the EditText itself. Passing null skips typing
		// for confirmations that have no field.
		if (typed != null)
			((EditText) shadowOf(d).getView()).setText(typed);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm starts the cart task, so the test waits until the most recently created
		// dialog closes before reading the reloaded screen.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theCartButtonShowsItemsAndTotalsAndRemovingAnItemReloadsTheCart() {
		openCart(true);
		// 19.99 plus 15.00 gives the toolbar total of 34.99.
		assertEquals("USD 34.99", toolbar());
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.cartlist2);
		assertEquals(2, rows.getChildCount());
		View first = rows.getChildAt(0);
		assertEquals("Express unlock", text(first, R.id.service));
		assertEquals("Alpha One", text(first, R.id.address1));
		assertEquals("49 015420 323751 8", text(first, R.id.address2));
		assertEquals("USD 19.99", text(first, R.id.serviceprice));
		assertEquals("USD 34.99", text(main, R.id.valueSubtotal));
		assertEquals("USD 34.99", text(main, R.id.valueTotal));
		assertEquals("Pay USD 34.99", text(main, R.id.checkout_button));
		assertFalse(shown(main, R.id.emptycart));

		// Removing an item swaps in a new cart fragment, so the wait compares against this
		// instance rather than checking isResumed alone.
		final CartFragment before = cart();
		first.findViewById(R.id.remove).performClick();
		waitFor(() -> cart() != before && cart() != null && cart().isResumed());
		rows = (ViewGroup) main.findViewById(R.id.cartlist2);
		// Only the Standard item remains, so the total and the toolbar both drop to 15.00.
		assertEquals(1, rows.getChildCount());
		assertEquals("Standard unlock", text(rows.getChildAt(0), R.id.service));
		assertEquals("USD 15.00", text(main, R.id.valueTotal));
		assertEquals("USD 15.00", toolbar());
	}

	@Test
	public void aCartScreenRestoredBeforeAnyCartIsFetchedShowsItEmpty() {
		openCart(true);
		Bundle saved = new Bundle();
		// The saved state keeps the cart fragment, so the rebuilt activity restores the cart
		// screen without the cart button being tapped.
		new Instrumentation().callActivityOnSaveInstanceState(main, saved);
		// A new process: no cart has been fetched yet.
		MagentoidApp.getInstance().setCart(null);
		// Restoring with no fetched cart must not fail: the fragment resumes with the empty-cart
		// view, and the toolbar falls back to its empty label.
		main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		assertTrue(cart().isResumed());
		assertTrue(shown(main, R.id.emptycart));
		assertEquals("Cart empty", toolbar());
	}

	@Test
	public void anImeiTooShortToGroupIsShownAsItIs() throws Exception {
		openCart(true);
		// Replaces the fetched cart data with a parsed XML cart holding one item whose IMEI option
		// has only five digits.
		MagentoidApp.getInstance().getCart().CartDs = new Persister().read(CartDS.class, "<cart><products><item><item_id>9</item_id>"
				+ "<name>Express unlock</name><price_list><prices id='price'><price label='Price' value='19.99'/></prices></price_list>"
				+ "<options><option label='imei' text='12345'/></options></item></products></cart>");
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.cartlist2);
		// A fresh adapter reads the replaced data. "12345" is too short for the 2-6-6-1 grouping,
		// so it comes back unchanged.
		assertEquals("12345", text(new CartListAdapter(main).getView(0, null, rows), R.id.address2));
	}

	@Test
	public void aGuestGetsTheSignInPromptAndSigningInFromItShowsTheAddresses() {
		openCart(false);
		assertEquals("Sign in", drawerEntry(5));
		// Each guarded link opens the same sign-in prompt. The prompt is dismissed so that the
		// next tap's dialog is the latest one.
		for (int link : new int[] {R.id.tapcoupon, R.id.tapsms}) {
			main.findViewById(link).performClick();
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertNotNull(prompt.findViewById(R.id.signin_button));
			prompt.dismiss();
		}
		// A guest has no address, so checkout marks the "add address" link first and starts nothing.
		main.findViewById(R.id.checkout_button).performClick();
		assertEquals("Please add a billing address first.", ((TextView) main.findViewById(R.id.noaddress_tap)).getError().toString());
		// getNextStartedActivity returns null, which means the checkout tap started nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.addressdetails).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// The address link shows the prompt itself and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		prompt.findViewById(R.id.signin_button).performClick();
		// The login screen is started for a result, so its outcome can come back to the cart.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode & 0xffff); // the fragment's own code, under the activity's fragment index
		Intent login = started.intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// The login activity is built from the very intent the prompt started, so its result
		// matches that request.
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((TextView) la.findViewById(R.id.email)).setText("jane@example.com");
		((TextView) la.findViewById(R.id.password)).setText("secret123");
		la.findViewById(R.id.sign_in_button).performClick();
		waitFor(la::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());
		// Robolectric does not route the result on its own. Handing RESULT_OK to the main activity
		// with the same intent is what runs the cart's sign-in handling.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);

		// After the result the prompt closes, the drawer entry switches to "Sign out", and the
		// billing card is filled from the signed-in account.
		assertFalse(prompt.isShowing());
		assertEquals("Sign out", drawerEntry(5));
		assertTrue(shown(main, R.id.addressbilling));
		View billing = main.findViewById(R.id.addressbilling);
		assertEquals("Jane Doe", text(billing, R.id.phone));
		assertEquals("United States California", text(billing, R.id.address2));
	}

	@Test
	public void aGuestWhoSignsUpFromThePromptIsSignedInAndCanSignOut() {
		openCart(false);
		main.findViewById(R.id.tapcoupon).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Sign-up takes the same route as sign-in: the register screen is started for a result,
		// and its result code is passed back unchanged.
		prompt.findViewById(R.id.signup_button).performClick();
		Intent signup = shadowOf(main).getNextStartedActivityForResult().intent;
		RegisterActivity ra = Robolectric.buildActivity(RegisterActivity.class, signup).setup().get();
		SignInTest.type(ra, R.id.firstname, "Ann");
		SignInTest.type(ra, R.id.lastname, "Lee");
		SignInTest.type(ra, R.id.email, "ann@example.com");
		SignInTest.type(ra, R.id.password, "pass1234");
		SignInTest.send(ra, R.id.sign_up_button);
		shadowOf(main).receiveResult(signup, shadowOf(ra).getResultCode(), null);

		assertFalse(prompt.isShowing());
		assertEquals("Sign out", drawerEntry(5));
		// Ends by signing out through the shared AccountTest helper, which shows that the session
		// made by sign-up can be ended.
		AccountTest.signOut(main);
	}

	@Test
	public void aKnownCouponAddsTheDiscountAnUnknownOneShowsTheShopsErrorAndRemovingItTakesItAway() {
		openCart(true);
		assertFalse(shown(main, R.id.valueDiscount));
		tapAndConfirm(R.id.tapcoupon, "SAVE5");
		assertEquals("Discount (SAVE5)", text(main, R.id.captionDiscount));
		// SAVE5 takes 5.00 off, so 34.99 minus 5.00 leaves 29.99.
		assertEquals("USD -5.00", text(main, R.id.valueDiscount));
		assertEquals("USD 29.99", text(main, R.id.valueTotal));
		assertTrue(shown(main, R.id.tapremovecoupon));

		tapAndConfirm(R.id.tapcoupon, "NOPE");
		// The shop's rejection appears as a toast. The total stays 29.99 because SAVE5 remains
		// applied.
		assertEquals("The coupon code \"NOPE\" is not valid.", ShadowToast.getTextOfLatestToast());
		assertEquals("USD 29.99", text(main, R.id.valueTotal));

		// Removing the coupon has no field to fill, so null skips typing, and the total returns to
		// 34.99.
		tapAndConfirm(R.id.tapremovecoupon, null);
		assertFalse(shown(main, R.id.valueDiscount));
		assertFalse(shown(main, R.id.tapremovecoupon));
		assertEquals("USD 34.99", text(main, R.id.valueTotal));
	}

	@Test
	public void smsDeliveryAddsItsRateAndRemovingItTakesItAway() {
		openCart(true);
		assertTrue(shown(main, R.id.smssection));
		assertFalse(shown(main, R.id.valueDelivery));
		tapAndConfirm(R.id.tapsms, null);
		// The SMS rate is added on top: 34.99 plus 1.99 gives 36.98.
		assertEquals("USD 1.99", text(main, R.id.valueDelivery));
		assertEquals("USD 36.98", text(main, R.id.valueTotal));
		assertTrue(shown(main, R.id.tapremovesms));
		// Only one of the add and remove SMS links shows at a time.
		assertFalse(shown(main, R.id.tapsms));

		tapAndConfirm(R.id.tapremovesms, null);
		assertFalse(shown(main, R.id.valueDelivery));
		assertTrue(shown(main, R.id.tapsms));
		assertEquals("USD 34.99", text(main, R.id.valueTotal));
	}
}
