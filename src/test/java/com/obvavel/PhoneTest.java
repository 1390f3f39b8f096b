/*
 * Robolectric tests drive the main screen's dashboard, its unlock-this-phone button and the phone
 * details screen against the shop that AppTest provides. The helpers are used together.
 * setDeviceId sets the id the emulated TelephonyManager reports. startMain builds MainActivity and
 * drains the main looper. fill picks a row in each picker dialog, in dependent order, and types
 * the IMEI. confirm taps confirm and waits until the check ends. Outcomes are read back from
 * MagentoidApp's shared Service, from the fragment shown in content_frame and from the
 * servicecache.xml file.
 */
package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.obvavel.magento.configuration.ds.UnlockDS;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.Customer;
import com.obvavel.unlock.Service;
import com.obvavel.unlock_lib.MainActivity;
import com.obvavel.unlock_lib.PhoneDetailsActivity;
import com.obvavel.unlock_lib.R;
import com.obvavel.unlock_lib.UnlockFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard's phone part and the phone details screen. */
public class PhoneTest extends AppTest {

	/**
	 * Two distinct IMEI strings. OTHER_IMEI marks a request that belongs to a different phone, so
	 * a test can tell which phone the service holds; UnlockTest imports both.
	 */
	static final String IMEI = "490154203237518", OTHER_IMEI = "356938035643809";

	/**
	 * Sets the id that the shadowed TelephonyManager returns. Call it before the screen or button
	 * that reads the id: the dashboard shows it when built, and unlock this phone reads it at tap
	 * time.
	 */
	static void setDeviceId(String id) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(id);
	}

	/**
	 * setup() runs create, start and resume. Idling the main looper afterwards runs the work those
	 * steps posted, so the dashboard's views and first fragment are in place before the test reads
	 * them.
	 */
	static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Idles first so that a fragment transaction queued by a click is committed. The result is
	 * whatever fragment sits in content_frame, or null if there is none.
	 */
	static Object shown(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Casts the found view to TextView. A missing id ends in a NullPointerException, and a view of
	 * another kind ends in a ClassCastException.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the picker behind the view and picks the row. */
	static void pick(PhoneDetailsActivity details, int picker, int row) {
		// The click opens an AlertDialog list, and performItemClick on the latest one picks the
		// row. Each pick must therefore follow its own click, or it lands on the previous picker's
		// dialog.
		details.findViewById(picker).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, 0);
	}

	/** Fills the phone details screen: manufacturer, model, country and carrier rows, then the IMEI. */
	static void fill(PhoneDetailsActivity details, int manufacturer, int model, int country, int carrier, String imei) {
		// The order matters: models stay locked until a manufacturer is picked, and carriers until
		// a country is, as the toasts in choosingThePhoneChecksItsAvailabilityAndKeepsIt show.
		pick(details, R.id.spb_manufacturers, manufacturer);
		pick(details, R.id.spb_models, model);
		pick(details, R.id.spb_countries, country);
		pick(details, R.id.spb_carriers, carrier);
		((TextView) details.findViewById(R.id.address2)).setText(imei);
	}

	/**
	 * The wait ends in one of two ways. If the check passes, the screen is finishing. If it fails,
	 * the latest dialog is no longer showing. Callers tell the two apart with isFinishing on the
	 * returned activity.
	 */
	static PhoneDetailsActivity confirm(PhoneDetailsActivity details) {
		details.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> details.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
		return details;
	}

	/** Picasso with a fresh singleton (an earlier test's one has lost its threads) that notes each picture asked for. */
	static List<Uri> picturesAsked() throws Exception {
		// Picasso keeps its instance in a private static field, and setSingletonInstance refuses
		// while one is set. Clearing the field by reflection first lets the new instance in.
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		// A CopyOnWriteArrayList, because Picasso consults request handlers off the main thread
		// while the test thread polls this list through waitFor.
		List<Uri> asked = new CopyOnWriteArrayList<>();
		Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
			public boolean canHandleRequest(Request request) {
				// add always returns true for a list, so this handler records every URI and then
				// declines it. The request is left to Picasso's own handlers.
				return asked.add(request.uri) && false;
			}

			// Never reached, since canHandleRequest always returns false.
			public Result load(Request request, int networkPolicy) {
				return null;
			}
		}).build());
		return asked;
	}

	@Test
	public void theDashboardShowsThisPhoneAndUnlockThisPhoneTakesItsImei() throws Exception {
		setDeviceId(IMEI);
		List<Uri> asked = picturesAsked();
		// Timer threads before and after the start are compared. Exactly one new thread must
		// appear, the dashboard's refresh timer, and assertEnded later expects it to stop once the
		// dashboard's view goes.
		Set<Thread> before = timerThreads();
		MainActivity main = startMain();
		Set<Thread> refreshing = timerThreads();
		refreshing.removeAll(before);
		assertEquals(1, refreshing.size());
		// The configuration's picture for this model (Build.MODEL) is asked for.
		waitFor(() -> asked.contains(Uri.parse(shop.getUrl() + "/pictures/robolectric.png")));
		View dashboard = main.getWindow().getDecorView();
		assertEquals(IMEI, text(dashboard, R.id.txtimei));
		assertEquals(Build.MODEL, text(dashboard, R.id.txtmodel));
		assertEquals("Guest", text(dashboard, R.id.txtname));

		// The tap opens UnlockFragment, copies the reported IMEI into the Service and checks row 1
		// of the menu list, the same row openUnlock clicks elsewhere.
		main.findViewById(R.id.unlock_thisphone_button).performClick();
		assertTrue(shown(main) instanceof UnlockFragment);
		assertEquals(IMEI, MagentoidApp.getInstance().getService().getIMEI());
		assertEquals(1, main.listview.getCheckedItemPosition());
		// The dashboard's refresh timer has ended with its view.
		assertEnded(refreshing);
	}

	@Test
	public void unlockThisPhoneSkipsANonImeiAndAsksBeforeReplacingAnotherPhonesRequest() {
		// Logging in through the shop before the start makes the dashboard greet the customer by
		// name instead of Guest.
		new Customer().Login("jane@example.com", "secret123");
		MagentoidApp app = MagentoidApp.getInstance();
		// A five-digit id is not taken as an IMEI. The fragment still opens, but the service
		// stores no IMEI.
		setDeviceId("12345");
		MainActivity main = startMain();
		assertEquals("Jane Doe", text(main.getWindow().getDecorView(), R.id.txtname));
		main.findViewById(R.id.unlock_thisphone_button).performClick();
		assertTrue(shown(main) instanceof UnlockFragment);
		assertNull(app.getService().getIMEI());

		// The service holds another phone: Cancel keeps it, OK replaces it with this phone.
		UnlockDS unlock = app.getConfiguration().ds.getUnlock();
		// Puts a different phone into the service, with OTHER_IMEI: the first manufacturer's first
		// model and the first country and carrier. The next tap must therefore ask before
		// replacing it.
		app.getService().setService(unlock.getManufacturers().get(0), unlock.getManufacturers().get(0).getModels().get(0),
				unlock.getCountries().get(0).getCarriers().get(0), unlock.getCountries().get(0), OTHER_IMEI);
		Service other = app.getService();
		setDeviceId(IMEI);
		// Row 0 brings the dashboard back, so its button can be tapped again.
		main.listview.performItemClick(null, 0, 0);
		shown(main);
		main.findViewById(R.id.unlock_thisphone_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains(OTHER_IMEI));
		// The negative button leaves the dashboard showing and keeps the very same Service
		// instance.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(shown(main) instanceof UnlockFragment);
		assertSame(other, app.getService());
		main.findViewById(R.id.unlock_thisphone_button).performClick();
		// The positive button replaces the Service with a new instance that holds only this
		// phone's IMEI and no model.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(shown(main) instanceof UnlockFragment);
		assertNotSame(other, app.getService());
		assertEquals(IMEI, app.getService().getIMEI());
		assertNull(app.getService().getModel());
	}

	@Test
	public void choosingThePhoneChecksItsAvailabilityAndKeepsIt() throws Exception {
		MainActivity main = startMain();
		// Row 1 opens the unlock screen. Its phone details button starts PhoneDetailsActivity for
		// a result, and the test builds that activity from the captured intent.
		main.listview.performItemClick(null, 1, 1);
		shown(main);
		main.findViewById(R.id.phonedetails_button).performClick();
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		PhoneDetailsActivity details = Robolectric.buildActivity(PhoneDetailsActivity.class, next).setup().get();

		// Model and carrier wait for manufacturer and country. Every list is sorted by name, so
		// rows 0, 1, 1, 0 are Alpha, Alpha Two, United States, Eagle Wireless.
		details.findViewById(R.id.spb_models).performClick();
		assertEquals("Please choose a manufacturer first.", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.spb_carriers).performClick();
		assertEquals("Please choose a country first.", ShadowToast.getTextOfLatestToast());
		fill(details, 0, 1, 1, 0, IMEI);

		// A passing check finishes the screen, fills the shared Service with the picked rows and
		// the IMEI, and writes servicecache.xml in the cache directory.
		assertTrue(confirm(details).isFinishing());
		Service service = MagentoidApp.getInstance().getService();
		assertEquals("Alpha Two", service.getModel().getName());
		assertEquals("Eagle Wireless", service.getCarrier().getName());
		assertEquals("United States", service.getCountry().getName());
		assertEquals(IMEI, service.getIMEI());
		String cached = new String(Files.readAllBytes(new java.io.File(details.getCacheDir(), "servicecache.xml").toPath()));
		assertTrue(cached.contains(IMEI) && cached.contains("Alpha Two"));
	}

	@Test
	public void badOrMissingDetailsSendNothingAndLeavingWithChangesAsks() {
		PhoneDetailsActivity details = Robolectric.setupActivity(PhoneDetailsActivity.class);
		// Confirming with nothing filled puts the required error on the manufacturer, country and
		// IMEI fields. No ProgressDialog opens, so nothing is sent.
		details.findViewById(R.id.confirm_button).performClick();
		String required = "This field is required";
		assertEquals(required, ((TextView) details.findViewById(R.id.spb_man_name)).getError());
		assertEquals(required, ((TextView) details.findViewById(R.id.spb_cou_name)).getError());
		assertEquals(required, ((TextView) details.findViewById(R.id.address2)).getError());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// This IMEI differs from IMEI only in its last digit and is rejected on the device. The
		// latest dialog is not a progress dialog, and the availability status stays null.
		fill(details, 0, 1, 1, 0, "490154203237519");
		details.findViewById(R.id.confirm_button).performClick();
		assertEquals("This IMEI is invalid", ((TextView) details.findViewById(R.id.address2)).getError());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertNull(MagentoidApp.getInstance().getService().getAvailability().getStatus());

		// Back after changes asks first. Its positive button discards the changes and finishes the
		// screen.
		details.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(details.isFinishing());

		// Editing the kept phone: unchanged it closes at once, changed it asks.
		fill(details = Robolectric.setupActivity(PhoneDetailsActivity.class), 0, 1, 1, 0, IMEI);
		// Confirming stores the phone, so the next PhoneDetailsActivity opens filled in with it,
		// and back compares the fields against that kept phone.
		confirm(details);
		details = Robolectric.setupActivity(PhoneDetailsActivity.class);
		assertEquals(IMEI, text(details.getWindow().getDecorView(), R.id.address2));
		((TextView) details.findViewById(R.id.address2)).setText(OTHER_IMEI);
		// A changed IMEI makes back ask and keeps the screen open. Once the IMEI is set back to
		// the kept value, back closes at once.
		details.onBackPressed();
		assertEquals("Discard changes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(details.isFinishing());
		((TextView) details.findViewById(R.id.address2)).setText(IMEI);
		details.onBackPressed();
		assertTrue(details.isFinishing());

		// A manufacturer or country picked away and back has lost its model or carrier: it asks.
		for (int[] awayAndBack : new int[][] { { R.id.spb_manufacturers, 1, 0 }, { R.id.spb_countries, 0, 1 } }) {
			// Each entry is a picker, a row to move away to and a row to move back to. The
			// manufacturer goes to 1 then 0, the country to 0 then 1, ending on the kept phone's
			// own rows. The dependent model or carrier has still been cleared, so back counts it
			// as a change.
			details = Robolectric.setupActivity(PhoneDetailsActivity.class);
			pick(details, awayAndBack[0], awayAndBack[1]);
			pick(details, awayAndBack[0], awayAndBack[2]);
			details.onBackPressed();
			assertEquals("Discard changes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	@Test
	public void withTheShopGoneTheCheckFailsAndNothingIsKept() {
		PhoneDetailsActivity details = Robolectric.setupActivity(PhoneDetailsActivity.class);
		// With the shop stopped before the fill, the check fails. The screen stays open and the
		// service keeps no IMEI.
		shop.stop();
		fill(details, 0, 1, 1, 0, IMEI);
		assertFalse(confirm(details).isFinishing());
		assertNull(MagentoidApp.getInstance().getService().getIMEI());
	}
}
