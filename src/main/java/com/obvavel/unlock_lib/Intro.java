/*
 * Shows a full-screen, three-page image slideshow whose caption block slides in step with page
 * swipes and whose text is loaded by page index from string resources. A timer auto-advances the
 * pager every 2.5 seconds, wrapping after the last page, but pauses after any touch and while the
 * pager is moving. Sign-in and sign-up open their screens for a result; a successful result starts
 * a background login check that opens the main screen if the shop reports the customer as logged
 * in. Skip opens the main screen directly, and tapping the content area opens the website string
 * in a browser.
 */
package com.obvavel.unlock_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.utils.CirclePageIndicator;
import com.obvavel.utils.PageIndicator;
import com.obvavel.utils.Toaster;

import java.util.Timer;
import java.util.TimerTask;

public class Intro extends Activity {
	PageIndicator mIndicator;
	ViewPager viewPager;
	Timer timer = null;
	int viewPagerCurrentItem = 0;
	MagentoidApp mApp = MagentoidApp.getInstance();
	private CheckUserLoggedTask mAuthTask = null;
	/**
	 * Set each time the adapter builds a page view, and cleared only in the timer's reset branch;
	 * nothing else reads it.
	 */
	boolean dirty = false;
	/**
	 * Timer ticks since the last touch; the slideshow moves only once this exceeds 3. Starting at
	 * 2 means the first advance comes on the third tick, about 5 seconds after start.
	 */
	int humaninputindex = 2;
	/**
	 * Page whose captions are shown; -1 forces the first refreshText call to fill the captions.
	 */
	int oldCurrentItem = -1;

	/**
	 * Page the pager last settled on, used to tell whether the caption is leaving or arriving.
	 */
	int pagerCurrentPos = 0;
	/**
	 * True while the pager is dragging or settling, so the timer does not change pages in
	 * mid-swipe.
	 */
	boolean pagerUserInteraction = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(0);

		setContentView(R.layout.activity_intro);
		Tracker t = ((MagentoidApp) getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
		t.setScreenName("com.obvavel.imei_unlocker.IntroActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Runs after setContentView because it looks up views in the inflated layout.
		overrideFonts();
		timer = new Timer();

		viewPager = (ViewPager) findViewById(R.id.IntroView);
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		// Called after the adapter is set so the captions match page 0.
		refreshText();

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(viewPager);

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Exact offsets 0 and 1 are skipped; the idle state handler puts the caption back
				// at margin 0.
				if ((positionOffset != 1.0f) && (positionOffset != 0)) {
					refreshText();

					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					int width = display.getWidth();

					LinearLayout caption = (LinearLayout) findViewById(R.id.layer);

			        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) caption.getLayoutParams();
	
					// The pager has not yet switched its current item, so the caption is treated
					// as leaving.
					if (pagerCurrentPos == viewPager.getCurrentItem()) {
						//going out
						if (position >= pagerCurrentPos) {
							// The caption moves three times faster than the page, e.g. width 1080
							// at offset 0.2 gives margin -648, and it is fully off screen from
							// about offset 0.34.
							params.leftMargin = (int) (width * -1 * positionOffset * 3);
						} else {
							//coming backward
							params.leftMargin = (int) (width * (1.0f - positionOffset) * 3);
						}
					} else {
						//coming in
						if (position >= pagerCurrentPos) {
							// For the first third of the swipe the caption waits just off the
							// right edge, then follows the page, e.g. offset 0.5 with width 1080
							// gives margin 540.
							if (((positionOffset*3)<=1.0f)) {
								params.leftMargin = width;
							} else {
								params.leftMargin = width - (int)((width *(positionOffset)));
							}
						} else {
							if (((positionOffset*3)<=1.0f)) {
								// Arriving from the left over the first third, e.g. width 1080 at
								// offset 0.1 gives -1080 + 0.7 × 1080 = -324; past a third the
								// margin is left as it is.
								params.leftMargin = (int) (width* -1 + (1.0f - (positionOffset*3)) * (width));
							}
						}
					}

					caption.setLayoutParams(params);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once idle, record the settled page and put the caption back at margin 0.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					pagerCurrentPos = viewPager.getCurrentItem();
					
					pagerUserInteraction = false;

					LinearLayout caption = (LinearLayout) findViewById(R.id.layer);

			        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) caption.getLayoutParams();
					params.leftMargin = 0;
					caption.setLayoutParams(params);
				} else {
					pagerUserInteraction = true;
				}
			}

		});

		findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intro.this, LoginActivity.class);
				// Request code 0 for both sign-in and sign-up; onActivityResult does not check it.
				startActivityForResult(myIntent, 0);
			}
		});

		findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intro.this, RegisterActivity.class);
				startActivityForResult(myIntent, 0);
			}
		});

		findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intro.this, MainActivity.class);
				startActivity(myIntent);
				// Finishing means Back from the main screen does not return to the intro.
				finish();
			}
		});

		findViewById(R.id.fullscreen_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.website)));
				startActivity(browserIntent);
			}
		});

		slideshowtimer();
	}

	/**
	 * Back from a successful sign-in or sign-up: moves on to the main screen once the shop reports
	 * the login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null check keeps a second result from starting another login check while one is
		// running.
		if (resultCode == RESULT_OK && mAuthTask == null) {
			mAuthTask = new CheckUserLoggedTask();
			mAuthTask.execute((Void) null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Toaster.log(getApplicationContext(), "intro resumed");
	}

	/**
	 * The slideshow's timer thread ends with the screen.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch still reaches the views; resetting the counter holds off the slideshow for
		// four ticks, about 10 seconds. Returning true reports the event as handled whatever the
		// views did.
		super.dispatchTouchEvent(ev);
		humaninputindex = 0;
		return true;
	}

	private void refreshText() {
		// Captions are rebuilt only when the page changes, since this runs on every scroll
		// callback.
		if (viewPager.getCurrentItem() != this.oldCurrentItem) {
			this.oldCurrentItem = viewPager.getCurrentItem();

			TextView caption = (TextView) findViewById(R.id.caption);
			// Resource names are built from the page index, e.g. page 1 reads label_splash_title1
			// and label_splash_subtitle01 to label_splash_subtitle31; a missing name gives id 0
			// and getString throws Resources.NotFoundException.
			caption.setText(getResources().getString(getResources().getIdentifier("label_splash_title" + viewPager.getCurrentItem(), "string", getPackageName())));
			TextView caption1 = (TextView) findViewById(R.id.caption1);
			caption1.setText(getResources().getString(getResources().getIdentifier("label_splash_subtitle0" + viewPager.getCurrentItem(), "string", getPackageName())));
			TextView caption2 = (TextView) findViewById(R.id.caption2);
			caption2.setText(getResources().getString(getResources().getIdentifier("label_splash_subtitle1" + viewPager.getCurrentItem(), "string", getPackageName())));
			TextView caption3 = (TextView) findViewById(R.id.caption3);
			caption3.setText(getResources().getString(getResources().getIdentifier("label_splash_subtitle2" + viewPager.getCurrentItem(), "string", getPackageName())));
			TextView caption4 = (TextView) findViewById(R.id.caption4);
			caption4.setText(getResources().getString(getResources().getIdentifier("label_splash_subtitle3" + viewPager.getCurrentItem(), "string", getPackageName())));
		}
	}

	private void overrideFonts() {
		// The font files must exist in the assets folder, or createFromAsset fails.
		Typeface font = Typeface.createFromAsset(getAssets(), "Ubuntu-R.ttf");
		Typeface font_bold = Typeface.createFromAsset(getAssets(), "Ubuntu-B.ttf");
		Typeface font_light = Typeface.createFromAsset(getAssets(), "Ubuntu-L.ttf");

		Button signup_button = (Button) findViewById(R.id.signup_button);
		signup_button.setTypeface(font);

		Button signin_button = (Button) findViewById(R.id.signin_button);
		signin_button.setTypeface(font);

		Button skip_button = (Button) findViewById(R.id.skip_button);
		skip_button.setTypeface(font);

		TextView caption1 = (TextView) findViewById(R.id.caption1);
		caption1.setTypeface(font);
		TextView caption = (TextView) findViewById(R.id.caption);
		caption.setTypeface(font_bold);
		TextView caption2 = (TextView) findViewById(R.id.caption2);
		caption2.setTypeface(font);
		TextView caption3 = (TextView) findViewById(R.id.caption3);
		caption3.setTypeface(font);
		TextView caption4 = (TextView) findViewById(R.id.caption4);
		caption4.setTypeface(font);
	}

	/**
	 * Runs the configuration and customer calls off the UI thread, then decides on the UI thread
	 * whether to leave the intro.
	 */
	public class CheckUserLoggedTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			mApp.getConfiguration();
			mApp.getCustomer().fetchCustomerIsLoggined();
			mApp.getCustomer().getAccountInfo();

			// Always true, so onPostExecute reads the customer's login flag rather than this
			// result.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first so a later sign-in result can start a new check.
			mAuthTask = null;
			try {
				// The flag must equal "1", ignoring case; a null customer or flag lands in the
				// catch below and is reported as a connection error.
				if (mApp.getCustomer().ds.getIsLoggined().equalsIgnoreCase("1")) {
					// user has logged in
					Toaster.log(getApplicationContext(), "user is authenticated");
					Intent myIntent = new Intent(Intro.this, MainActivity.class);
					startActivity(myIntent);
					finish();
				} else {
					// user has not logged in
					Toaster.log(getApplicationContext(), "user is not authenticated");
				}
			} catch (NullPointerException e) {
				Toaster.log(getApplicationContext(), "error connecting to server");
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private int[] mImages = new int[] { R.drawable.intro1, R.drawable.intro2, R.drawable.intro3 };

		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so identity is enough to match a page
			// to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = Intro.this;
			ImageView imageView = new ImageView(Intro.this);
			int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
			imageView.setPadding(0, 0, 0, 0);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(mImages[position]);
			// Each image view is added at index 0 and removed by identity in destroyItem.
			container.addView(imageView, 0);
			dirty = true;
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		}

	}

	public void slideshowtimer() {

		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {

						// Pages move only after more than three quiet ticks and never during a
						// drag or settle.
						if (humaninputindex > 3) {
							if (!pagerUserInteraction) {

								if (viewPagerCurrentItem == -1) {
									viewPagerCurrentItem = 0;
									dirty = false;
								} else {
									viewPagerCurrentItem = viewPager.getCurrentItem();
									// Page 2 is the last of the three images, so -1 here becomes 0
									// after the increment and the show wraps to the first page.
									if (viewPagerCurrentItem == 2) {
										viewPagerCurrentItem = -1;
									}
									viewPager.setCurrentItem(++viewPagerCurrentItem);
								}
							}
						} else {
							// Counts quiet ticks back up toward the threshold after a touch.
							humaninputindex++;
						}
					}
				});
			}
		}, 0, 2500);// Advance the slideshow every 2.5 seconds
	}
}
