/*
 * Robolectric tests sign in, sign up and recover a password through the login, register and
 * recover screens against the shop, then check the shared customer record. type fills a field and
 * error reads its error text. send taps a button and waits for either outcome of a shop request:
 * the screen finishing or a toast. assertSignedIn reads MagentoidApp's customer MessageDS.
 * Facebook sign-in needs openFacebookSession called first, so that an active session holds the
 * token the button sends.
 */
package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.magento.customer.Customer;
import com.obvavel.unlock_lib.LoginActivity;
import com.obvavel.unlock_lib.R;
import com.obvavel.unlock_lib.RecoverpassActivity;
import com.obvavel.unlock_lib.RegisterActivity;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, with Facebook, sign up and password recovery. */
public class SignInTest extends AppTest {

	static void type(Activity a, int field, String text) {
		((TextView) a.findViewById(field)).setText(text);
	}

	static CharSequence error(Activity a, int field) {
		return ((TextView) a.findViewById(field)).getError();
	}

	/** Taps the button and waits for the shop's answer: the screen closes or a message shows. */
	static void send(final Activity a, int button) {
		// Resetting toasts first makes the wait end on this request's toast rather than one left
		// over from an earlier send.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// Either outcome ends the wait, so callers assert which one happened.
		waitFor(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
	}

	static void assertSignedIn(String firstname, String email) {
		MessageDS ds = MagentoidApp.getInstance().getCustomer().ds;
		// The signed-in flag is kept as the string "1", not as a boolean.
		assertEquals("1", ds.getIsLoggined());
		assertEquals(firstname, ds.getFirstname());
		assertEquals(email, ds.getEmail());
	}

	/** Opens the active Facebook session with a token, as Facebook's login would. */
	static void openFacebookSession(String token) {
		// The token expires one hour (3,600,000 ms) from now, so the session is still valid when
		// the button reads it. Its refresh time is now, and no permissions are granted.
		AccessToken t = AccessToken.createFromExistingAccessToken(token, new Date(System.currentTimeMillis() + 3600000L), new Date(),
				AccessTokenSource.TEST_USER, Collections.<String>emptyList());
		// Opened on the app context, this becomes the active session the Facebook button reads its
		// token from.
		Session.openActiveSessionWithAccessToken(MagentoidApp.getInstance(), t, null);
	}

	@Test
	public void aKnownCustomerSignsInAndAWrongPasswordShowsTheShopsText() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.email, "jane@example.com");
		type(login, R.id.password, "wrong-one");
		send(login, R.id.sign_in_button);
		// A refused login leaves the screen open and shows the shop's own message as a toast.
		assertEquals("Invalid login or password.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		type(login, R.id.password, "secret123");
		send(login, R.id.sign_in_button);
		assertTrue(login.isFinishing());
		// The right password finishes LoginActivity with RESULT_OK and fills the customer record.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertSignedIn("Jane", "jane@example.com");
	}

	@Test
	public void withTheShopGoneASignInAndTheAccountReportFailure() {
		Customer guest = new Customer();
		// While the shop runs, fetchCustomerIsLoggined succeeds. Once it stops, Login returns null
		// and getAccountInfo reports the status "error", with no exception in either case.
		assertEquals("success", guest.fetchCustomerIsLoggined().getStatus());
		shop.stop();
		assertNull(guest.Login("jane@example.com", "secret123"));
		assertEquals("error", new Customer().getAccountInfo().getStatus());
	}

	@Test
	public void aBadEmailSendsNothingAndTheForgotLinkRecoversWithTheTypedEmail() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.password, "secret123");
		// With no email, the click sets the required error. An address without an at sign sets the
		// invalid error. Neither case opens a dialog, so nothing is sent.
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals(login.getString(R.string.error_field_required), error(login, R.id.email));
		type(login, R.id.email, "jane.example.com");
		login.findViewById(R.id.sign_in_button).performClick();
		assertEquals(login.getString(R.string.error_invalid_email), error(login, R.id.email));
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.email, "jane@example.com");
		// The forgot link passes the typed email on to the recover screen, which shows it in its
		// own field.
		login.findViewById(R.id.forgot_button).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		ActivityController<RecoverpassActivity> c = Robolectric.buildActivity(RecoverpassActivity.class, next).setup();
		RecoverpassActivity recover = c.get();
		assertEquals("jane@example.com", ((TextView) recover.findViewById(R.id.email)).getText().toString());
		// The screen turns while the request runs: the new one shows the confirmation.
		recover.findViewById(R.id.recover_button).performClick();
		// recreate rebuilds the activity while the request runs. The wait holds until the new
		// instance shows its confirmation screen, and the old progress dialog must be closed by
		// then.
		c.recreate();
		waitFor(() -> c.get().findViewById(R.id.confirmation_screen).isShown());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		recover = c.get();

		type(recover, R.id.email, "nobody");
		// The recover screen checks the email before sending, as login does.
		recover.findViewById(R.id.recover_button).performClick();
		assertEquals(recover.getString(R.string.error_invalid_email), error(recover, R.id.email));
	}

	@Test
	public void theFacebookButtonSignsInWithTheOpenSessionsTokenAndAnUnknownOneIsRefused() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The shop does not know this token, so it refuses it and the message shows as a toast.
		openFacebookSession("unknown-token");
		send(login, R.id.facebook_button);
		assertEquals("Facebook did not confirm this sign-in.", ShadowToast.getTextOfLatestToast());

		// After acceptFacebookToken the shop maps this token to Fred, so the same button now
		// finishes the screen and signs him in.
		shop.acceptFacebookToken("fb-token", "fred@example.com", "Fred", "Book");
		openFacebookSession("fb-token");
		send(login, R.id.facebook_button);
		assertTrue(login.isFinishing());
		assertSignedIn("Fred", "fred@example.com");
	}

	@Test
	public void aNewCustomerSignsUpAndIsSignedInButAKnownEmailIsRefused() {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		type(register, R.id.firstname, "Ann");
		type(register, R.id.lastname, "Lee");
		type(register, R.id.email, "jane@example.com");
		type(register, R.id.password, "pass1234");
		send(register, R.id.sign_up_button);
		// An email that an existing customer already holds is refused with the shop's message
		// naming it.
		assertEquals("There is already an account with the email jane@example.com.", ShadowToast.getTextOfLatestToast());

		type(register, R.id.email, "ann@example.com");
		// A new email creates the customer at the shop with all typed fields and signs them in.
		send(register, R.id.sign_up_button);
		assertTrue(register.isFinishing());
		assertEquals("Lee", shop.customer("ann@example.com").get("lastname"));
		assertSignedIn("Ann", "ann@example.com");
	}
}
