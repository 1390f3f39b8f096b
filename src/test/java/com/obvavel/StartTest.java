package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvavel.magento.core.Client;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.unlock_lib.Intro;
import com.obvavel.unlock_lib.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void withNoShopTheSplashMovesOnToIntro() {
		System.setProperty(Client.URL_PROPERTY, "http://127.0.0.1:1");
		assertSame(RuntimeEnvironment.getApplication(), MagentoidApp.getInstance());

		final SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intro.class.getName(), next.getComponent().getClassName());
	}
}
