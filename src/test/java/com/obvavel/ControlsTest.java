/*
 * Draws the countdown, the time progress bar and the rounded image view by hand, since Robolectric
 * draws no frames. Drawing a timed view starts its timer, and draw then idles the main looper
 * until the view reports its first update. timerThreads, from the base class, is compared before
 * and after a draw to find the timer a view started, and assertEnded checks that it stopped.
 */
package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvavel.utils.RoundedImageView1;
import com.obvavel.utils.TextProgressBar;
import com.obvavel.utils.TextViewCountdown;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The countdown, the time progress bar and the round picture, drawn as a screen draws them, with the clock standing still. */
public class ControlsTest extends AppTest {

	/** Now plus the given seconds. */
	private static Time at(long seconds) {
		// Reads the current time, then shifts it by the given seconds; negative seconds give a
		// time in the past.
		Time t = new Time();
		t.setToNow();
		t.set(t.toMillis(false) + seconds * 1000);
		return t;
	}

	/** Draws the view, which starts its timer, and runs the timer's ticks on the main looper until done. */
	private static void draw(View v, BooleanSupplier done) throws InterruptedException {
		v.setLayoutParams(new ViewGroup.LayoutParams(200, 40));
		// The 1x1 bitmap is only a drawing target, because the test reads the view's state rather
		// than its pixels.
		v.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		// Runs up to 500 rounds of 10 ms, about five seconds, and each round lets the timer's
		// posts to the main looper run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theCountdownShowsTimeLeftOrPastAndTheBarFillsBetweenItsTimes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Set<Thread> before = timerThreads();
		TextViewCountdown left = new TextViewCountdown(context);
		left.setTimeFinish(at(3725));
		draw(left, () -> left.getText().length() > 0);
		// 3725 seconds is 1 h, 2 min and 5 s.
		assertEquals("1h 02m 05s", left.getText().toString());

		// Off the screen its timer ends; a new finish counts again on the next draw.
		Set<Thread> ticking = timerThreads();
		ticking.removeAll(before);
		// Exactly one new timer thread started with the first draw.
		assertEquals(1, ticking.size());
		left.dispatchWindowVisibilityChanged(View.GONE);
		assertEnded(ticking);
		left.setTimeFinish(at(100));
		draw(left, () -> left.getText().toString().startsWith("0h"));
		// 100 seconds reads as 0h 01m 40s.
		assertEquals("0h 01m 40s", left.getText().toString());

		TextViewCountdown late = new TextViewCountdown(context);
		late.setTimeFinish(at(-65));
		draw(late, () -> late.getText().length() > 0);
		// A finish 65 seconds ago counts up with a leading plus: 1 min 5 s past.
		assertEquals("+0h 01m 05s", late.getText().toString());

		// A quarter of the way from start to finish; then past the finish, full.
		TextProgressBar bar = new TextProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setTimeStart(at(-1000));
		bar.setTimeFinish(at(3000));
		draw(bar, () -> bar.getProgress() > 0);
		// 1000 of the 4000 seconds from start to finish have passed, giving 25.
		assertEquals(25, bar.getProgress());

		TextProgressBar done = new TextProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		done.setTimeStart(at(-2000));
		done.setTimeFinish(at(-1000));
		draw(done, () -> done.getProgress() > 0);
		// Both times are in the past, so the bar is full.
		assertEquals(100, done.getProgress());

		// Done, then given new times: it fills again.
		done.setTimeStart(at(-3000));
		done.setTimeFinish(at(1000));
		draw(done, () -> done.getProgress() < 100);
		// 3000 of 4000 seconds have elapsed, giving 75. The wait is for a value below 100 because
		// the bar was full before.
		assertEquals(75, done.getProgress());
	}

	@Test
	public void theRoundPictureMasksTheImageAsItIsScaled() {
		RoundedImageView1 round = new RoundedImageView1(RuntimeEnvironment.getApplication());
		round.setCornerRadius(50);
		round.setScaleType(ImageView.ScaleType.CENTER_CROP);
		round.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// A 10 by 10 image, center-cropped into 100 by 100, is scaled by ten to fill the view.
		round.layout(0, 0, 100, 100);
		final RectF[] layer = new RectF[1];
		// The canvas records the bounds passed to saveLayer, the layer the round mask is drawn
		// through.
		round.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public int saveLayer(RectF bounds, Paint paint, int saveFlags) {
				layer[0] = new RectF(bounds);
				return super.saveLayer(bounds, paint, saveFlags);
			}
		});
		// The layer covers the whole scaled image, 0 to 100 on each side.
		assertEquals(new RectF(0, 0, 100, 100), layer[0]);
	}
}
