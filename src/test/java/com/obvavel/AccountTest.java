/*
 * Robolectric tests of the signed-in customer's screens in MainActivity, each driven through the
 * drawer list and checked both on screen and against what the shop recorded. entry taps a drawer
 * position and returns whatever content_frame then holds. send treats a toast as the end of a
 * request to the shop. The code uses fixed positions: 2 for orders, 3 for account, 4 for
 * assistance and 5 for sign out.
 */
package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.Customer;
import com.obvavel.magento.customer.ds.AddressItemDS;
import com.obvavel.unlock_lib.DashboardFragment;
import com.obvavel.unlock_lib.Intro;
import com.obvavel.unlock_lib.LoginActivity;
import com.obvavel.unlock_lib.MainActivity;
import com.obvavel.unlock_lib.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in customer's screens in MainActivity: account (16), assistance (17), sign out (18),
 * session expiry (19), and the drawer's entries for a guest (7). */
public class AccountTest extends AppTest {

	private MainActivity main;

	private Fragment entry(int position) {
		// The click goes through the list's item listener with no view. Idling the main looper
		// lets the fragment transaction commit before content_frame is read.
		main.listview.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void type(View v, int field, String text) {
		((TextView) v.findViewById(field)).setText(text);
	}

	private static CharSequence error(View v, int field) {
		return ((TextView) v.findViewById(field)).getError();
	}

	/** Taps the button and waits for the message that ends the exchange with the shop. */
	private static void send(View v, int button) {
		// The toast record is cleared first, so the wait stops at the toast from this click and
		// not at an earlier one.
		ShadowToast.reset();
		v.findViewById(button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void theCustomerChangesTheirNameButNotWithAWrongPasswordOrAnEmptyLastName() throws Exception {
		// signIn runs before the activity is built, so MainActivity starts with the customer
		// already logged in.
		signIn();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		View v = entry(3).getView();
		assertEquals("Jane", ((TextView) v.findViewById(R.id.firstname)).getText().toString());
		type(v, R.id.lastname, "");
		// The empty last name is rejected in the form before any request, so the error is there at
		// once with no waiting.
		v.findViewById(R.id.sign_up_button).performClick();
		assertEquals(main.getString(R.string.error_field_required), error(v, R.id.lastname));

		type(v, R.id.firstname, "Janet");
		type(v, R.id.lastname, "Smith");
		send(v, R.id.sign_up_button);
		assertEquals(main.getString(R.string.accountupdate_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Janet", shop.customer("jane@example.com").get("firstname"));
		assertEquals("Smith", shop.customer("jane@example.com").get("lastname"));

		// The toggle shows the password fields; tapping it again further down hides them, so the
		// last save changes only the name.
		v.findViewById(R.id.togglePassword).performClick();
		type(v, R.id.password, "not-mine");
		type(v, R.id.newpassword, "newsecret");
		send(v, R.id.sign_up_button);
		assertEquals("The current password is wrong.", ShadowToast.getTextOfLatestToast());

		// The screen turns while a save runs: the shop gets it, and no progress is left behind.
		v.findViewById(R.id.togglePassword).performClick();
		type(v, R.id.firstname, "Jan");
		v.findViewById(R.id.sign_up_button).performClick();
		// recreate destroys and rebuilds the activity while the request is still running. The wait
		// then polls the app's customer, which outlives the activity.
		c.recreate();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "Jan".equals(MagentoidApp.getInstance().getCustomer().ds.getFirstname()));
		// The short sleep and idle let any work still posted to the main looper finish before the
		// shop's copy is checked.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Jan", shop.customer("jane@example.com").get("firstname"));
	}

	@Test
	public void anAddressBookWithoutDefaultsShowsTheAddAddressPrompt() {
		Customer c = signIn().getCustomer();
		AddressItemDS a = c.getBillingAddress();
		// The shop keeps the address, but no longer as a default one.
		assertEquals("success", c.saveAddress(Long.valueOf(a.getEntity_id()), a.getfirstname(), a.getlastname(), null, a.getcountry_id(),
				null, Long.valueOf(a.getregion_id()), a.getcity(), a.getstreet1(), null, a.getpostcode(), a.gettelephone(), false, false).getStatus());
		// The refetch brings the app's copy in line with the shop: an address exists, but neither
		// default is set.
		c.fetchCustomerAddress();
		assertTrue(c.hasAddress());
		assertFalse(c.hasDifferentShippingAddress());
		// The activity is built only after the addresses change, so the account screen starts from
		// the refetched state.
		main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, entry(3).getView().findViewById(R.id.noaddress).getVisibility());
	}

	@Test
	public void theTicketReachesTheShopAndTheDashboardReturns() {
		signIn();
		main = Robolectric.setupActivity(MainActivity.class);
		View v = entry(4).getView();
		type(v, R.id.name, "Jane Doe");
		type(v, R.id.email, "jane@example.com");
		type(v, R.id.issue, "No signal");
		v.findViewById(R.id.send_button).performClick();
		// The description is the only field left empty, and sending stops there.
		assertEquals(main.getString(R.string.error_field_required), error(v, R.id.issue_desc));

		type(v, R.id.issue_desc, "The phone shows no network.");
		v.findViewById(R.id.send_button).performClick();
		// Success shows as the dashboard replacing the assistance screen.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
		Map<String, String> ticket = new HashMap<String, String>();
		ticket.put("name", "Jane Doe");
		ticket.put("subject", "No signal");
		ticket.put("comment", "The phone shows no network.");
		ticket.put("email", "jane@example.com");
		assertEquals(ticket, shop.tickets().get(0));
		// Sending a ticket leaves the customer signed in.
		assertEquals("1", MagentoidApp.getInstance().getCustomer().ds.getIsLoggined());
	}

	/** Taps Sign out and checks that Intro opens and the shop has signed the customer out. */
	static void signOut(MainActivity main) {
		// Position 5 is sign out. The wait covers the sign-out request, which ends with the
		// activity finishing.
		main.listview.performItemClick(null, 5, 5);
		waitFor(main::isFinishing);
		assertEquals(Intro.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A fresh Customer asks the shop itself, so this checks the shop's session and not the
		// app's cached flag.
		assertEquals("0", new Customer().fetchCustomerIsLoggined().getIsLoggined());
	}

	@Test
	public void signingOutSignsAnEmailOrFacebookCustomerOutAtTheShopAndAGuestGoesToIntro() {
		// With no one signed in, the sign-out entry only opens Intro and finishes.
		main = Robolectric.setupActivity(MainActivity.class);
		entry(5);
		assertEquals(Intro.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		SignInTest.type(login, R.id.email, "jane@example.com");
		SignInTest.type(login, R.id.password, "secret123");
		SignInTest.send(login, R.id.sign_in_button);
		signOut(Robolectric.setupActivity(MainActivity.class));

		shop.acceptFacebookToken("fb-token", "jane@example.com", "Jane", "Doe");
		// The Facebook sign-in goes through the app's Customer directly. An open session is then
		// set up so that sign out has one to close.
		MagentoidApp.getInstance().getCustomer().FacebookLogin("fb-token");
		MagentoidApp.getInstance().getCustomer().fetchCustomerIsLoggined();
		SignInTest.openFacebookSession("fb-token");
		signOut(Robolectric.setupActivity(MainActivity.class));
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void whenTheShopEndsTheSessionTheNextCallShowsItAndOpensIntro() {
		signIn();
		main = Robolectric.setupActivity(MainActivity.class);
		View v = entry(3).getView();
		// The shop ends its sessions only after the screen is built, so the next save is the first
		// call to find out.
		shop.endSessions();
		type(v, R.id.firstname, "Janet");
		send(v, R.id.sign_up_button);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.session_expired)));
		Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intro.class.getName(), next.getComponent().getClassName());
		// The CLEAR_TASK flag makes Intro replace the whole task.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void aGuestsOrdersAndAccountEntriesAreDisabledAndSayToSignIn() {
		main = Robolectric.setupActivity(MainActivity.class);
		for (int position = 2; position <= 3; position++) {
			// The adapter marks the entry's view disabled, yet a click still reaches the listener,
			// which keeps the dashboard and shows the not-logged-in toast.
			assertFalse(main.listview.getAdapter().getView(position, null, main.listview).isEnabled());
			ShadowToast.reset();
			assertTrue(entry(position) instanceof DashboardFragment);
			assertEquals(main.getString(R.string.menu_notloggedin), ShadowToast.getTextOfLatestToast());
		}
	}
}
