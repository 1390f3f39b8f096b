package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import com.obvavel.utils.TextProgressBar;
import com.obvavel.utils.TextViewCountdown;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The countdown and the time progress bar, drawn as a screen draws them, with the clock standing still. */
public class ControlsTest extends AppTest {

	/** Now plus the given seconds. */
	private static Time at(long seconds) {
		Time t = new Time();
		t.setToNow();
		t.set(t.toMillis(false) + seconds * 1000);
		return t;
	}

	/** Draws the view, which starts its timer, and runs the timer's ticks on the main looper until done. */
	private static void draw(View v, BooleanSupplier done) throws InterruptedException {
		v.setLayoutParams(new ViewGroup.LayoutParams(200, 40));
		v.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theCountdownShowsTimeLeftOrPastAndTheBarFillsBetweenItsTimes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TextViewCountdown left = new TextViewCountdown(context);
		left.setTimeFinish(at(3725));
		draw(left, () -> left.getText().length() > 0);
		assertEquals("1h 02m 05s", left.getText().toString());

		TextViewCountdown late = new TextViewCountdown(context);
		late.setTimeFinish(at(-65));
		draw(late, () -> late.getText().length() > 0);
		assertEquals("+0h 01m 05s", late.getText().toString());

		// A quarter of the way from start to finish; then past the finish, full.
		TextProgressBar bar = new TextProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setTimeStart(at(-1000));
		bar.setTimeFinish(at(3000));
		draw(bar, () -> bar.getProgress() > 0);
		assertEquals(25, bar.getProgress());

		TextProgressBar done = new TextProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		done.setTimeStart(at(-2000));
		done.setTimeFinish(at(-1000));
		draw(done, () -> done.getProgress() > 0);
		assertEquals(100, done.getProgress());
	}
}
