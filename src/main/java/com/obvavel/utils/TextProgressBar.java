/*
 * A progress bar that draws two text labels over itself and fills by elapsed time between a start
 * and a finish. Each onDraw draws the labels and calls showProgress. When no task exists,
 * showProgress schedules a Timer whose ticks post to a Handler and set progress to the elapsed
 * share of the span. stopProgress, called when the finish changes or the window is hidden, cancels
 * the ticks and clears the task so the next draw starts them again. Unset start and finish times
 * become the moment they are first read.
 */
package com.obvavel.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.obvavel.unlock_lib.R;

import java.util.Timer;
import java.util.TimerTask;

public class TextProgressBar extends ProgressBar {

	
	/**
	 * Read only through getters that set them to now on first use, so an unset start is the time
	 * of the first tick.
	 */
	private Time timeStart;
	private Time timeFinish;
	private Rect bounds = new Rect();
	private Paint paint;
	private String text = "";
	private String textleft = "";

	private int textColor = Color.BLACK;
	private float textSize = 15;
	/**
	 * Created on the constructing thread; Timer ticks run on a background thread and post here, so
	 * setProgress runs on that thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Made for each run of ticks and cancelled when they stop, so no thread outlives them.
	 */
    Timer t;
    /**
     * Non-null while ticks are scheduled or after they have run out; showProgress schedules only
     * when it is null.
     */
    TimerTask scanTask;

	/**
	 * Without attributes the labels are empty, black and 15 px.
	 */
	public TextProgressBar(Context context) {
		super(context);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttrs(attrs);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttrs(attrs);
	}

	/**
	 * Built lazily because setAttrs calls setTextColor and setTextSize during construction, before
	 * any draw.
	 */
	private Paint getPaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
		}
		return paint;
	}

	public void setTypeface(Typeface font) {
		
		getPaint().setTypeface(font);
	}

	private void setAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = getContext()
					.obtainStyledAttributes(attrs, R.styleable.TextProgressBar, 0, 0);
			setText(typedArray.getString(R.styleable.TextProgressBar_text_right));
			setTextLeft(typedArray.getString(R.styleable.TextProgressBar_text_left));
			setTextColor(typedArray.getColor(R.styleable.TextProgressBar_textColor, Color.BLACK));
			setTextSize(typedArray.getDimension(R.styleable.TextProgressBar_textSize, 15.0f));
			typedArray.recycle();
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint textPaint = getPaint();

		textPaint.getTextBounds(text, 0, text.length(), bounds);
		int x = 10;
		// Text bounds are relative to the baseline, so centerY is negative and subtracting it
		// centres the text: height 40 with bounds top -11, bottom 0 gives centerY -6 and baseline
		// 26.
		int y = (getHeight() / 2) - bounds.centerY();
		canvas.drawText(text, x, y, textPaint);

		textPaint.getTextBounds(textleft, 0, textleft.length(), bounds);
		// text sits 10 px from the left, while textleft ends about 10 px from the right: width 200
		// with bounds left 1, right 61 gives centerX 31 and x = 200 - 62 - 10 = 128.
		x = getWidth() - bounds.centerX() * 2 - 10;
		canvas.drawText(textleft, x, y, textPaint);
		
			// Runs on every draw, but only a draw with no task schedules ticks.
			this.showProgress();
		
	}

	public String getText() {
		return text;
	}

	public synchronized void setText(String text) {
		// Null becomes empty so onDraw can measure it.
		if (text != null) {
			this.text = text;
		} else {
			this.text = "";
		}

		postInvalidate();
	}
	
	public String getTextLeft() {
		return textleft;
	}

	public Time getTimeStart() {
		if (timeStart == null) {
			timeStart = new Time();
			timeStart.setToNow();
		}
		
		return timeStart;
	}
	
	public synchronized void setTimeStart(Time TimeStart) {
		if (TimeStart != null) {
			this.timeStart = TimeStart;
		} else {
			this.timeStart = new Time();
			this.timeStart.setToNow();
		}

		postInvalidate();
	}
	
	public Time getTimeFinish() {
		if (timeFinish == null) {
			timeFinish = new Time();
			timeFinish.setToNow();
		}
		
		return timeFinish;
	}
	
	public synchronized void setTimeFinish(Time TimeFinish) {
			
		if (TimeFinish != null) {
			this.timeFinish = TimeFinish;
		} else {
			this.timeFinish = new Time();
			this.timeFinish.setToNow();
		}

		// Ticks that have stopped start again for the new finish on the next draw.
		stopProgress();
		postInvalidate();
	}
	
	public synchronized void setTextLeft(String text) {
		if (text != null) {
			this.textleft = text;
		} else {
			this.textleft = "";
		}

		postInvalidate();
	}

	public int getTextColor() {
		return textColor;
	}

	public synchronized void setTextColor(int textColor) {
		this.textColor = textColor;
		getPaint().setColor(textColor);
		postInvalidate();
	}

	public float getTextSize() {
		return textSize;
	}

	public synchronized void setTextSize(float textSize) {
		this.textSize = textSize;
		getPaint().setTextSize(textSize);
		postInvalidate();
	}
	
	@Override
	  protected void onWindowVisibilityChanged(int visibility) {
		Log.v("onWindowVisibilityChanged", "visibility " + visibility);
			super.onWindowVisibilityChanged(visibility);
	        // A hidden window stops the ticks; the next draw once visible starts them again.
	        if(visibility != View.VISIBLE) {//User not on screen
	        	this.stopProgress();
	        }
	    }
	
	// Updates the progress once a second from the start and finish times
	public void showProgress(){
		if(this.scanTask==null)
			{
				Log.v("TIMER", "start task");
		this.scanTask = new TimerTask() {
	        public void run() {
	          handler.post(new Runnable() {
	            public void run() {
	            	Time currentTime = new Time();
	        		currentTime.setToNow();
	        		Log.v("TIMER", "Timer pr runned");
	        		
	        		// Ticks only while the finish is ahead and the span is nonzero, which also
	        		// keeps the division below from dividing by zero.
	        		if(getTimeFinish().toMillis(false) > currentTime.toMillis(false) && (getTimeFinish().toMillis(false) != getTimeStart().toMillis(false))){
	        			currentTime.setToNow();
	        			// Multiplying by 100 before dividing, in long arithmetic, keeps the share:
	        			// start 0 s, finish 60 s and now 15 s give 100 * 15000 / 60000 = 25.
	        			int percent = (int) (100*(currentTime.toMillis(false) - getTimeStart().toMillis(false))/(getTimeFinish().toMillis(false) - getTimeStart().toMillis(false)));
	        			
	        			setProgress(percent);
	        		}
	        		else {
	        			// Past the finish, or with a zero span, the bar snaps to full and the
	        			// timer stops. The spent task is kept, so further draws start no new
	        			// ticks for this finish.
	        			setProgress(100);
	        			t.cancel();
	        		}
	        		
	            }
	            });
	        }};
	      t = new Timer();
	      // First tick at once, then every 1000 ms.
	      t.schedule(scanTask, 0, 1000);
		}
		}
	
	public void stopProgress(){
		if(this.scanTask!=null){
			Log.d("TIMER", "timer pr canceled");
		scanTask.cancel();
		t.cancel();
		// The next draw may start the ticks again.
		scanTask = null;
		}
	}

}
