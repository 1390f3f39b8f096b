/*
 * Places orders through the Cart's own calls against the base class's test shop, then checks how
 * the orders list, order details and dashboard show them. order fills the app's service selection
 * and cart for each IMEI and optionally applies a coupon. It then runs the payment start, return
 * and place-order calls, asserting success at each step. The shop's helpers later complete, cancel
 * or refund items, and the screens are rebuilt or recreated to fetch the new state. details
 * fetches the newest order into the Customer before building OrderDetailsActivity.
 */
package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavel.magento.cart.Cart;
import com.obvavel.magento.configuration.ds.CountryDS;
import com.obvavel.magento.configuration.ds.ManufacturerDS;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.Customer;
import com.obvavel.unlock_lib.MainActivity;
import com.obvavel.unlock_lib.OrderDetailsActivity;
import com.obvavel.unlock_lib.R;

import java.time.Instant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Orders placed through the app's own calls, then followed on the orders, details and dashboard screens. */
public class OrdersTest extends AppTest {

	/**
	 * The same two IMEIs as the cart tests; each is listed in groups of 2, 6, 6 and 1 digits.
	 */
	static final String IMEI = "490154203237518", IMEI2 = "356938035643809";

	/** Pays for Express unlock (1001) on an Alpha One, Liberty Mobile, United States, for each IMEI. */
	private void order(MagentoidApp app, String coupon, String... imeis) {
		// Always picks the first manufacturer, its first model, the first country and that
		// country's first carrier, so every order is for the same model and network.
		ManufacturerDS alpha = app.getConfiguration().ds.getUnlock().getManufacturers().get(0);
		CountryDS us = app.getConfiguration().ds.getUnlock().getCountries().get(0);
		Cart cart = app.getCart();
		for (String imei : imeis) {
			app.getService().setService(alpha, alpha.getModels().get(0), us.getCarriers().get(0), us, imei);
			// The ids passed to Add are read back from the service selection just made rather than
			// taken from the lists directly.
			assertEquals("success", cart.Add(1001L, imei, Long.valueOf(app.getService().getModel().getId()),
					Long.valueOf(app.getService().getCarrier().getId()), Long.valueOf(app.getService().getCountry().getId())).getStatus());
		}
		if (coupon != null)
			assertEquals("success", cart.addCoupon(coupon).getStatus());
		// The return URL carries the token from paypalStart, so the return and place-order calls
		// act on this checkout.
		String token = cart.paypalStart().getToken();
		assertEquals("success", cart.paypalReturn(shop.getUrl() + "/xmlconnect/paypal_mecl/return/?token=" + token).getStatus());
		assertEquals("success", cart.paypalPlaceOrder().getStatus());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The rows an HListView shows (the stand-in holds them in one horizontal row). */
	private static ViewGroup rows(Activity a, int id) {
		View list = a.findViewById(id);
		// Returns null until the list view exists, so callers can poll it while the screen loads.
		return list == null ? null : (ViewGroup) ((ViewGroup) list).getChildAt(0);
	}

	private static void assertOpensDetails(Activity from, View button) {
		button.performClick();
		// Opening details starts the activity after a background step, so the wait is for the
		// started-activity record.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(OrderDetailsActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** The details screen as the list buttons open it: after fetching the order's details. */
	private static OrderDetailsActivity details(MagentoidApp app) {
		Customer c = app.getCustomer();
		// Page 0 lists the newest orders first, so item 0 is the order placed most recently.
		c.fetchOrderList(0, false);
		assertEquals("success", c.fetchOrderDetails(Long.valueOf(c.OrdersDs.getItems().get(0).getEntity_id())).getStatus());
		return Robolectric.buildActivity(OrderDetailsActivity.class).setup().get();
	}

	private static boolean asksForRating(Activity a) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A rating request is recognised as a showing alert dialog whose title is the rate_title
		// string.
		return d != null && d.isShowing() && a.getString(R.string.rate_title).equals(shadowOf(d).getTitle().toString());
	}

	@Test
	public void theOrdersScreenShowsCountsAndPagesAndOpensAnOrder() {
		MagentoidApp app = signIn();
		// Eleven orders for one IMEI is one more than a page of ten, so "load more" is needed.
		for (int i = 0; i < 11; i++)
			order(app, null, IMEI);
		// Completing the item leaves 10 pending and 1 completed out of 11, as the counts line
		// shows.
		shop.completeItem(IMEI, "Unlock code 12345678");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Drawer position 2 opens the orders screen.
		shadowOf(main.listview).performItemClick(2);
		waitFor(() -> main.findViewById(R.id.orderlist) != null && ((ViewGroup) main.findViewById(R.id.orderlist)).getChildCount() == 10);
		View screen = main.findViewById(R.id.orderlist).getRootView();
		ViewGroup list = (ViewGroup) main.findViewById(R.id.orderlist);
		assertEquals("11 Orders 10 1 1", text(screen, R.id.all) + " " + text(screen, R.id.all_caption) + " "
				+ text(screen, R.id.pending) + " " + text(screen, R.id.completed) + " " + text(screen, R.id.found));
		View first = list.getChildAt(0);
		// The list is newest first: the first row is order #100000011, at 19.99 for one Express
		// unlock.
		assertEquals("#100000011 USD 19.99 Complete", text(first, R.id.number) + " " + text(first, R.id.total) + " " + text(first, R.id.status));
		View more = main.findViewById(R.id.load_more);
		assertEquals(View.VISIBLE, more.getVisibility());

		more.performClick();
		waitFor(() -> list.getChildCount() == 11);
		assertEquals("#100000001", text(list.getChildAt(10), R.id.number));
		// With all 11 rows shown, the load-more button is hidden.
		assertEquals(View.GONE, more.getVisibility());

		assertOpensDetails(main, first.findViewById(R.id.servicebutton));

		// Turned, the screen draws both pages again on its new views and fetches nothing.
		c.recreate();
		ViewGroup turned = (ViewGroup) c.get().findViewById(R.id.orderlist);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Both pages, 11 rows in all, are restored on the new views.
		assertEquals(11, turned.getChildCount());
		assertOpensDetails(c.get(), turned.getChildAt(0).findViewById(R.id.servicebutton));
	}

	@Test
	public void orderDetailsShowTheOrderItsTotalsItemsAndCanceledOrRefundedItems() {
		MagentoidApp app = signIn();
		// Two Express unlocks at 19.99 with SAVE5: 39.98 minus 5.00 gives a grand total of 34.98.
		order(app, "SAVE5", IMEI, IMEI2);
		OrderDetailsActivity d = details(app);
		View screen = d.findViewById(R.id.items).getRootView();
		assertEquals("Order #100000001 - Pending", text(screen, R.id.order));
		// The date is checked by shape only (a three-letter month, the day and the year) because
		// it depends on when the order was placed.
		assertTrue(text(screen, R.id.date).matches("[A-Z][a-z]{2} \\d{1,2}, \\d{4}"));
		assertEquals(shop.orders().get(0).get("billing"), text(screen, R.id.billing));
		assertTrue(text(screen, R.id.shipping).contains("1 Main Street"));
		assertEquals("Subtotal:   USD 39.98", text(screen, R.id.subtotal));
		assertEquals("Shipping & Handling:     USD 0.00", text(screen, R.id.delivery));
		assertEquals("Discount (SAVE5):  USD -5.00", text(screen, R.id.discount));
		assertEquals(View.VISIBLE, d.findViewById(R.id.discount).getVisibility());
		assertEquals("Grand Total:    USD 34.98", text(screen, R.id.total));
		ViewGroup items = (ViewGroup) d.findViewById(R.id.items);
		assertEquals(2, items.getChildCount());
		View item = items.getChildAt(0);
		assertEquals("Express unlock|Alpha One|" + IMEI + "|1-4 hours|USD 19.99|Result: Pending",
				text(item, R.id.service) + "|" + text(item, R.id.model) + "|" + text(item, R.id.imei) + "|" + text(item, R.id.edt)
						+ "|" + text(item, R.id.price) + "|" + text(item, R.id.result));
		assertEquals(View.GONE, item.findViewById(R.id.refunded).getVisibility());
		View instructions = item.findViewById(R.id.instructions);
		assertEquals(View.GONE, instructions.getVisibility());
		// The toggle shows and hides the item's instructions on alternate taps.
		item.findViewById(R.id.toggleInstructions).performClick();
		assertEquals(View.VISIBLE, instructions.getVisibility());
		assertTrue(text(item, R.id.instructions).length() > 0);
		item.findViewById(R.id.toggleInstructions).performClick();
		assertEquals(View.GONE, instructions.getVisibility());

		// One item canceled, the other refunded: each shows its label.
		shop.cancelItem(IMEI);
		shop.refundItem(IMEI2);
		// details fetches again, so the rebuilt screen shows the new item states.
		items = (ViewGroup) details(app).findViewById(R.id.items);
		assertEquals("Canceled", text(items.getChildAt(0), R.id.refunded));
		assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.refunded).getVisibility());
		assertEquals("Refunded", text(items.getChildAt(1), R.id.refunded));

		// An order without a discount shows none.
		order(app, null, IMEI);
		// details opens the newest order, this one placed without a coupon, and its discount line
		// is hidden.
		assertEquals(View.GONE, details(app).findViewById(R.id.discount).getVisibility());
	}

	@Test
	public void theDashboardListsPendingThenCompletedOrdersAndAsksForARating() {
		// The host's clock starts long ago; set it to the shop's (real) time, as a phone's is.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		MagentoidApp app = signIn();
		order(app, null, IMEI);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> rows(c.get(), R.id.lv_pending) != null && rows(c.get(), R.id.lv_pending).getChildCount() == 1);
		View row = rows(c.get(), R.id.lv_pending).getChildAt(0);
		assertEquals("49 015420 323751 8", text(row, R.id.imei));
		assertEquals("Alpha One", text(row, R.id.model));
		// The host draws no views: draw the countdown as the screen would.
		row.findViewById(R.id.timer).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		waitFor(() -> text(row, R.id.timer).length() > 0);
		// A fresh order's countdown reads 3 or 4 hours. The pattern allows either, so seconds that
		// pass before the tick do not fail the check, and the message shows the actual text.
		assertTrue(text(row, R.id.timer), text(row, R.id.timer).matches("[34]h \\d\\dm \\d\\ds"));
		assertEquals(View.GONE, c.get().findViewById(R.id.txtnopendingorders).getVisibility());
		assertOpensDetails(c.get(), row.findViewById(R.id.detailsbutton));

		// The supplier completes it: the next refresh lists it as completed and the rating is due.
		shop.completeItem(IMEI, "Unlock code 12345678");
		// Recreating the activity makes the dashboard fetch the orders again.
		c.recreate();
		waitFor(() -> rows(c.get(), R.id.lv_completed) != null && rows(c.get(), R.id.lv_completed).getChildCount() == 1);
		View done = rows(c.get(), R.id.lv_completed).getChildAt(0);
		assertEquals("49 015420 323751 8 Complete", text(done, R.id.imei) + " " + text(done, R.id.status));
		assertEquals(0, rows(c.get(), R.id.lv_pending).getChildCount());
		assertEquals(View.GONE, c.get().findViewById(R.id.txtcompletedorders).getVisibility());
		// The rating request is not shown on the refresh that first lists the completed order; it
		// appears on the next recreation.
		assertFalse(asksForRating(c.get()));
		assertOpensDetails(c.get(), done.findViewById(R.id.detailsbutton));

		c.recreate();
		assertTrue(asksForRating(c.get()));
	}
}
