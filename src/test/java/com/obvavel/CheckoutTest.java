/*
 * Exercises checkout through the payment web view, and the Cart's quote and order calls, against
 * the test shop held by the base class. pay taps checkout and takes the token from the intent that
 * starts WebviewActivity. It then has that page's WebViewClient intercept a shop URL built from
 * the token, and forwards the page's result to the main activity. The @Before method signs in
 * first, so orders carry the signed-in email and saved addresses.
 */
package com.obvavel;

import static com.obvavel.CartTest.IMEI1;
import static com.obvavel.CartTest.IMEI2;
import static com.obvavel.CartTest.shown;
import static com.obvavel.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.obvavel.magento.cart.Cart;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.unlock_lib.MainActivity;
import com.obvavel.unlock_lib.R;
import com.obvavel.unlock_lib.WebviewActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Checkout through the payment web view, and the quote and order calls.
 */
public class CheckoutTest extends AppTest {

	private MainActivity main;

	@Before
	public void signInJane() {
		signIn();
	}

	/** Taps checkout, opens the payment page it asks for and has the page send the web view to the url; returns the result. */
	private int pay(String urlAfterToken) {
		// The payment start runs in the background, so the test waits for the started-activity
		// record before taking it.
		main.findViewById(R.id.checkout_button).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WebviewActivity.class.getName(), started.intent.getComponent().getClassName());
		String token = started.intent.getStringExtra("token");
		// The page must carry the same token the shop issued for this checkout.
		assertEquals(shop.paypalToken(), token);

		final WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, started.intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView1);
		// "TOKEN" in the path is replaced by the real token. A path without that placeholder is
		// sent exactly as written.
		String url = shop.getUrl() + urlAfterToken.replace("TOKEN", token);
		// True means the client handled the URL itself instead of letting the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		waitFor(page::isFinishing);
		int result = shadowOf(page).getResultCode();
		// The page's result code and data are handed to the main activity by hand, as the system
		// would do on return.
		shadowOf(main).receiveResult(started.intent, result, shadowOf(page).getResultIntent());
		return result;
	}

	@Test
	public void theReturnUrlPlacesTheOrderShowsTheCompletedPanelAndEmptiesTheCart() {
		main = CartTest.openCart();
		assertEquals("USD 34.99", text(main, R.id.carttext));
		pay("/xmlconnect/paypal_mecl/return/?token=TOKEN");

		Map<String, String> order = shop.orders().get(0);
		assertEquals("jane@example.com", order.get("email"));
		// The order lists both IMEIs, comma-separated, in the order they were added.
		assertEquals(IMEI1 + "," + IMEI2, order.get("imeis"));
		assertEquals("34.99", order.get("grand_total"));
		assertTrue(shown(main, R.id.completed));
		assertEquals("Thank you! A confirmation has been sent to jane@example.com.", text(main, R.id.order_complete_desc));
		// The toolbar label empties after the completed panel shows, so the test waits for it.
		waitFor(() -> "Cart empty".equals(text(main, R.id.carttext)));
	}

	@Test
	public void theCancelUrlAndAnUnknownTokenEndWithoutAnOrder() {
		main = CartTest.openCart();
		assertEquals(Activity.RESULT_CANCELED, pay("/xmlconnect/paypal_mecl/cancel"));
		assertEquals("Payment canceled.", ShadowToast.getTextOfLatestToast());
		assertNull(shop.paypalToken());

		// EC-FORGED matches no issued token, so the return fails and the page finishes with
		// RESULT_ERROR. No order is made and the cart keeps its 34.99.
		assertEquals(WebviewActivity.RESULT_ERROR, pay("/xmlconnect/paypal_mecl/return/?token=EC-FORGED"));
		assertEquals("Payment failed. Please try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.orders().isEmpty());
		assertFalse(shown(main, R.id.completed));
		assertEquals("USD 34.99", text(main, R.id.carttext));
	}

	@Test
	public void inactivatingTheQuoteEmptiesTheCart() {
		Cart cart = MagentoidApp.getInstance().getCart();
		cart.Add(1001L, IMEI1, 11L, 101L, 1L);
		assertEquals("USD 19.99", cart.getCartInfo().getGrandTotal().toString());
		// Inactivating the quote empties its products and brings the grand total to zero.
		assertEquals("success", cart.inactivateCart().getStatus());
		assertTrue(cart.getCartInfo().getProducts().isEmpty());
		assertTrue(cart.CartDs.getGrandTotal().isZero());
	}

	@Test
	public void savingAnOrderWithAPaymentMethodReachesTheShopAndReportsItsStatus() {
		Cart cart = MagentoidApp.getInstance().getCart();
		cart.Add(1001L, IMEI1, 11L, 101L, 1L);
		// An unknown first id of 99 gets the shop's address error back as an error message.
		MessageDS bad = cart.saveOrder(99L, 1L, "checkmo");
		assertEquals("error", bad.getStatus());
		assertEquals("Please choose billing and shipping addresses from your address book.", bad.getText());
		// A null first id returns null rather than a message.
		assertNull(cart.saveOrder(null, 1L, "checkmo"));

		MessageDS saved = cart.saveOrder(1L, 1L, "checkmo");
		assertEquals("success", saved.getStatus());
		assertEquals("Order #100000001 was saved.", saved.getText());
		Map<String, String> order = shop.orders().get(0);
		assertEquals("checkmo", order.get("payment"));
		assertTrue(order.get("billing").contains("1 Main Street"));
		// A saved order also leaves the cart empty.
		assertTrue(cart.getCartInfo().getProducts().isEmpty());
	}
}
