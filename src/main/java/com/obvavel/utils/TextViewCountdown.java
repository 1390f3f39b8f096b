/*
 * Shows a live countdown to a finish time as the view's text, refreshed once a second. Drawing
 * starts the ticks: onDraw calls showProgress, which schedules a TimerTask every 1000 ms, and each
 * tick posts to the handler, which rewrites the text through setProgressText. Ticks stop when the
 * window is hidden, when a new finish is set, or once the finish passes. Clearing scanTask in
 * stopProgress lets the next draw start them again. Start and finish default lazily to the current
 * time.
 */
package com.obvavel.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obvavel.unlock_lib.R;

import java.util.Timer;
import java.util.TimerTask;

public class TextViewCountdown extends TextView
{
	/**
	 * Never shown; it is only compared with the finish to decide when ticks stop.
	 */
	private Time timeStart;
	private Time timeFinish;
	/**
	 * Bound to the looper of the thread that builds the view, so ticks from the Timer thread
	 * change the text there.
	 */
	final Handler handler = new Handler();
	/**
	 * Made for each run of ticks and cancelled when they stop, so no thread outlives them.
	 */
	Timer t;
	TimerTask scanTask;

	public TextViewCountdown(Context context)
	{
		super(context);
	}

	public TextViewCountdown(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setAttrs(attrs);
	}

	public TextViewCountdown(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setAttrs(attrs);
	}

	/**
	 * A null start becomes now, so callers never get null.
	 */
	public Time getTimeStart()
	{
		if (timeStart == null)
		{
			timeStart = new Time();
			timeStart.setToNow();
		}
		return timeStart;
	}

	/**
	 * Null resets to now; postInvalidate works from any thread.
	 */
	public synchronized void setTimeStart(Time TimeStart)
	{
		if (TimeStart != null)
		{
			timeStart = TimeStart;
		}
		else
		{
			timeStart = new Time();
			timeStart.setToNow();
		}
		postInvalidate();
	}

	public Time getTimeFinish()
	{
		if (timeFinish == null)
		{
			timeFinish = new Time();
			timeFinish.setToNow();
		}
		return timeFinish;
	}

	public synchronized void setTimeFinish(Time TimeFinish)
	{
		if (TimeFinish != null)
		{
			timeFinish = TimeFinish;
		}
		else
		{
			timeFinish = new Time();
			timeFinish.setToNow();
		}
		// Ticks that have stopped start again for the new finish on the next draw.
		stopProgress();
		postInvalidate();
	}

	@Override
	public void setTypeface(Typeface font)
	{
		getPaint().setTypeface(font);
	}

	private void setAttrs(AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextProgressBar, 0, 0);
			a.recycle();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		Log.v("onWindowVisibilityChanged textview", "visibility " + visibility);
		super.onWindowVisibilityChanged(visibility);
		// When the window is visible again, the next draw restarts the ticks.
		if (visibility != View.VISIBLE)
		{
			stopProgress();
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Log.v("Progress", "called");
		// Every draw, including those caused by setText on each tick, reaches here; a non-null
		// scanTask stops a second task from being scheduled.
		showProgress();
	}

	private void setProgressText()
	{
		Time currentTime = new Time();
		currentTime.setToNow();
		String diffTime = "";
		if (getTimeFinish().toMillis(false) > currentTime.toMillis(false))
		{
			// Example: 3725 s left gives hours 1, then 125 s, minutes 2, secs 5, so the text reads
			// "1h 02m 05s"; hours are neither padded nor split into days.
			int diff = (int) ((getTimeFinish().toMillis(false) - currentTime.toMillis(false)) / 1000);
			int hours = diff / (60 * 60);
			diff -= hours * 60 * 60;
			int minutes = diff / 60;
			diff -= minutes * 60;
			int secs = diff;
			diffTime = hours + "h " + (minutes < 10 ? "0" + minutes : minutes) + "m " + (secs < 10 ? "0" + secs : secs)
					+ "s";
		}
		else
		{
			// Past or equal to the finish, elapsed seconds are split the same way with a leading
			// "+", e.g. 65 s late gives "+0h 01m 05s".
			int diff = (int) ((currentTime.toMillis(false) - getTimeFinish().toMillis(false)) / 1000);
			int hours = diff / (60 * 60);
			diff -= hours * 60 * 60;
			int minutes = diff / 60;
			diff -= minutes * 60;
			int secs = diff;
			diffTime = "+" + hours + "h " + (minutes < 10 ? "0" + minutes : minutes) + "m "
					+ (secs < 10 ? "0" + secs : secs) + "s";
		}
		setText(diffTime);
	}

	public void showProgress()
	{
		if (scanTask == null)
		{
			Log.v("TIMER", "start task");
			scanTask = new TimerTask() {
				public void run()
				{
					handler.post(new Runnable() {
						public void run()
						{
							Time currentTime = new Time();
							currentTime.setToNow();
							Log.v("TIMER", "Timer runned");
							// Ticking stops once the finish time is reached or equals the start
							// time; the final text is still written first. The spent task is kept,
							// so further draws start no new ticks for this finish.
							if (getTimeFinish().toMillis(false) > currentTime.toMillis(false)
									&& getTimeFinish().toMillis(false) != getTimeStart().toMillis(false))
							{
								setProgressText();
							}
							else
							{
								setProgressText();
								t.cancel();
							}
						}
					});
				}
			};
			t = new Timer();
			// A delay of 0 shows the text at once, then again every 1000 ms.
			t.schedule(scanTask, 0, 1000);
		}
	}

	public void stopProgress()
	{
		if (scanTask != null)
		{
			Log.d("TIMER", "timer canceled");
			scanTask.cancel();
			// A new Timer is made on the next showProgress.
			t.cancel();
			// The next draw may start the ticks again.
			scanTask = null;
		}
	}
}
