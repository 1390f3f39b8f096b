/*
 * Drives the Intro activity: its pager captions and page indicator, its buttons, and the move to
 * the main screen after a sign-in result. startIntro keeps the ActivityController in intro.
 * introField reads private fields from it by reflection, and the @After method uses it to cancel
 * the slideshow timer. Launches are checked through Robolectric's record of started activities,
 * and results are fed back by hand with receiveResult.
 */
package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obvavel.unlock_lib.Intro;
import com.obvavel.unlock_lib.LoginActivity;
import com.obvavel.unlock_lib.MainActivity;
import com.obvavel.unlock_lib.R;
import com.obvavel.unlock_lib.RegisterActivity;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Intro: the slideshow, its buttons, and moving on once the customer has signed in. */
public class IntroTest extends AppTest {

	private ActivityController<Intro> intro;

	private Intro startIntro() {
		intro = Robolectric.buildActivity(Intro.class).setup();
		return intro.get();
	}

	/**
	 * Reads a private field of the current Intro by name. A missing or unreadable field fails the
	 * test with an AssertionError.
	 */
	private Object introField(String name) {
		try {
			Field f = Intro.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(intro.get());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Intro's slideshow timer runs until the activity is destroyed; stopped so it does not reach later tests. */
	@After
	public void stopSlideshow() {
		((Timer) introField("timer")).cancel();
	}

	private static String opened(Intro a, int button) {
		a.findViewById(button).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The website button starts an implicit intent with no component, so its data string is
		// returned instead of a class name.
		return next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
	}

	/** Index of the filled circle the indicator draws. */
	private static int filledCircle(View indicator) {
		// n[0] counts the circles drawn so far and n[1] keeps the index of the filled one; -1
		// means none was filled.
		final int[] n = { 0, -1 };
		indicator.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				// The current page is taken to be the circle drawn with FILL style.
				if (paint.getStyle() == Paint.Style.FILL)
					n[1] = n[0];
				n[0]++;
			}
		});
		return n[1];
	}

	@Test
	public void captionsAndIndicatorFollowThePage() {
		final Intro a = startIntro();
		final TextView caption = (TextView) a.findViewById(R.id.caption);
		View indicator = a.findViewById(R.id.indicator);
		assertEquals(a.getString(R.string.label_splash_title0), caption.getText().toString());
		assertEquals(0, filledCircle(indicator));

		// The next page, as a swipe or the slideshow brings it; the host draws no frames, so the
		// test steps the pager's scroll as each frame would.
		final ViewPager pager = (ViewPager) a.findViewById(R.id.IntroView);
		// The smooth scroll advances only when computeScroll is called, so each poll calls it
		// until the caption changes.
		pager.setCurrentItem(1, true);
		waitFor(() -> {
			pager.computeScroll();
			return caption.getText().toString().equals(a.getString(R.string.label_splash_title1));
		});
		assertEquals(a.getString(R.string.label_splash_subtitle01), ((TextView) a.findViewById(R.id.caption1)).getText().toString());
		assertEquals(1, filledCircle(indicator));
	}

	@Test
	public void theButtonsOpenTheirScreensOnTheFirstTap() throws Exception {
		Set<Thread> before = timerThreads();
		Intro a = startIntro();
		Set<Thread> slideshow = timerThreads();
		slideshow.removeAll(before);
		// Starting Intro adds exactly one timer thread, the slideshow's.
		assertEquals(1, slideshow.size());
		assertEquals(LoginActivity.class.getName(), opened(a, R.id.signin_button));
		assertEquals(RegisterActivity.class.getName(), opened(a, R.id.signup_button));
		assertEquals(a.getString(R.string.website), opened(a, R.id.fullscreen_content));
		// The first three buttons leave Intro running, while skip starts the main screen and
		// finishes Intro.
		assertFalse(a.isFinishing());
		assertEquals(MainActivity.class.getName(), opened(a, R.id.skip_button));
		assertTrue(a.isFinishing());
		intro.destroy();
		// Destroying the activity ends the slideshow's thread.
		assertEnded(slideshow);
	}

	@Test
	public void afterSigningInIntroMovesOnToTheMainScreenAndAGuestStays() {
		final Intro a = startIntro();
		a.findViewById(R.id.signin_button).performClick();
		Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;

		// A guest leaves the sign-in screen without signing in: Intro stays.
		shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		// A cancelled result starts no sign-in task and leaves Intro open.
		assertNull(introField("mAuthTask"));
		assertFalse(a.isFinishing());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
		((TextView) login.findViewById(R.id.email)).setText("jane@example.com");
		((TextView) login.findViewById(R.id.password)).setText("secret123");
		login.findViewById(R.id.sign_in_button).performClick();
		waitFor(login::isFinishing);
		// The login screen's own result code and data go back to Intro, which then finishes and
		// starts the main screen.
		shadowOf(a).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
