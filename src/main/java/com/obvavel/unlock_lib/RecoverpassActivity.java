package com.obvavel.unlock_lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.utils.NetworkState;
import com.obvavel.utils.Toaster;

/**
 * A screen that requests a password recovery for an email address.
 */
public class RecoverpassActivity extends SherlockActivity{

	MagentoidApp mApp = MagentoidApp.getInstance();
	private RecoverTask mRecoverTask = null;
	private ProgressDialog progress;

	// UI references.
	private EditText mEmailView;
	private View mConfirmationView;
	private String mEmail, mPassword;
	public static final String EXTRA_EMAIL = "com.obvavel.imei_unlocker.extra.EMAIL";

	/**
	 * Carried across configuration changes through onRetainNonConfigurationInstance, so the
	 * confirmation stays shown after rotation.
	 */
	public Boolean mConfirmationVisible = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recoverpass);
		Tracker t = ((MagentoidApp) getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
		t.setScreenName("com.obvavel.imei_unlocker.RecoverpassActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		// Set up the recovery form.

		
		mConfirmationView = findViewById(R.id.confirmation_screen);
		mEmailView = (EditText) findViewById(R.id.email);

		// The retained object is the previous activity itself. Its confirmation flag is copied
		// over, and a request it left running reports to this instance, with its progress here.
		RecoverpassActivity prevActivity = (RecoverpassActivity) getLastNonConfigurationInstance();
		if (prevActivity != null) {
			mConfirmationVisible = prevActivity.mConfirmationVisible;
			if (mConfirmationVisible) {
				mConfirmationView.setVisibility(View.VISIBLE);
				// Keeps the keyboard hidden while the confirmation is on screen.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			mRecoverTask = prevActivity.mRecoverTask;
			if (mRecoverTask != null) {
				mRecoverTask.owner = this;
				mRecoverTask.onPreExecute();
			}
		}
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));

		overrideFonts();
		// Prefills the email passed by the caller. A missing extra leaves the field empty.
		mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
		mEmailView.setText(mEmail);
		mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView textView, final int id, final KeyEvent keyEvent) {
				// Both the IME action with id login and a plain Enter (IME_NULL) submit the form.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptRecover();
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.recover_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				attemptRecover();
			}
		});
		findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				finish();
			}
		});

	}

	private void overrideFonts() {

		Typeface font = Typeface.createFromAsset(getAssets(), "Ubuntu-R.ttf");
		Typeface font_bold = Typeface.createFromAsset(getAssets(), "Ubuntu-B.ttf");
		Typeface font_lite = Typeface.createFromAsset(getAssets(), "Ubuntu-L.ttf");

		// The parent of the content view also holds the action bar. The search from there sets the
		// font on its title text.
		final ViewParent v = this.findViewById(android.R.id.content).getParent();
		setCustomFontToActionBarTab(v, "Ubuntu-R.ttf");

		Button recover_button = (Button) findViewById(R.id.recover_button);
		recover_button.setTypeface(font);
		
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(font);
		EditText email = (EditText) findViewById(R.id.email);
		email.setTypeface(font_lite);

		TextView conf_title = (TextView) findViewById(R.id.conf_title);
		conf_title.setTypeface(font_bold);		
		TextView conf_desc = (TextView) findViewById(R.id.conf_desc);
		conf_desc.setTypeface(font);
		TextView conf_spam = (TextView) findViewById(R.id.conf_spam);
		conf_spam.setTypeface(font);
		Button okbutton = (Button) findViewById(R.id.okbutton);
		okbutton.setTypeface(font);
	}



	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Validates the email field and, if it is valid and a network is available, starts the password recovery
	 * request. Form errors are shown on the field and no request is made.
	 */
	public void attemptRecover() {
		// Allows only one request at a time. The field is cleared again in onPostExecute and
		// onCancelled.
		if (mRecoverTask != null) {
			return;
		}

		// Reset errors.
		mEmailView.setError(null);

		// Store values at the time of the recovery attempt.
		mEmail = mEmailView.getText().toString();
		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!mEmail.contains("@")) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't send the request and focus the
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Hide the keyboard and kick off a background task to
			// send the recovery request.
			if (NetworkState.isNetworkAvailable(this)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);

				mRecoverTask = new RecoverTask();
				// mEmail was captured above, before the task starts. The background thread reads
				// that field rather than the view.
				mRecoverTask.execute((Void) null);
			} else
				NetworkState.noInternetAlert(this);

		}
	}

	/**
	 * The progress belongs to this screen; a request still running shows it again on the next.
	 */
	@Override
	protected void onDestroy() {
		if (progress != null)
			progress.dismiss();
		super.onDestroy();
	}

	/**
	 * Sends the password recovery request in the background.
	 */
	public class RecoverTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The screen the request reports to: the one that started it, or the one that took its
		 * place.
		 */
		RecoverpassActivity owner = RecoverpassActivity.this;

		/**
		 * Always returns true. onPostExecute decides the outcome from the customer ds status.
		 */
		@Override
		protected Boolean doInBackground(final Void... params) {
			// request a password reset from the server.
			mApp.getConfiguration();
			mApp.getCustomer().forgotPassword(mEmail);

			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			owner.progress = new ProgressDialog(owner);
			owner.progress.setCancelable(false);
			owner.progress.setMessage(getString(R.string.pleasewait));
			owner.progress.setTitle(getString(R.string.recover_progress));
			owner.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			owner.progress.show();

		}

		
		
		@Override
		protected void onPostExecute(final Boolean success) {
			owner.progress.dismiss();
			owner.mRecoverTask = null;

			// "success" reveals the confirmation and sets the flag so it survives rotation.
			// "error" shows the server's text, and any other status shows a generic message.
			if (mApp.getCustomer().ds.getStatus().equalsIgnoreCase("success")) {
				Toaster.log(getApplicationContext(), "Password Recovery Successfull");
				Toast.makeText(owner, getString(R.string.recoverpass_success), Toast.LENGTH_LONG)
						.show();

				owner.mConfirmationView.setVisibility(View.VISIBLE);

				owner.mConfirmationVisible = true;

			} else if (mApp.getCustomer().ds.getStatus().equalsIgnoreCase("error")) {
				Toaster.log(getApplicationContext(), "Password Recovery Failed");
				Toast.makeText(owner, mApp.getCustomer().ds.getText(), Toast.LENGTH_LONG).show();
			} else {
				Toaster.log(getApplicationContext(), "Some other error occured");
				Toast.makeText(owner, getString(R.string.error_generic_srv), Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onCancelled() {
			owner.mRecoverTask = null;
			owner.progress.dismiss();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns this activity so the next instance can read mConfirmationVisible in onCreate.
		return this;
	}

	/**
	 * Depth-first search that sets the font on the first TextView found and returns true to stop
	 * there. The android.R.id.content subtree is skipped, so form views are never changed.
	 */
	private boolean setCustomFontToActionBarTab(final Object root, final String font) {
		if (root instanceof TextView) {

			TextView actionBarTitle = (TextView) root;
			Typeface tf = Typeface.createFromAsset(getAssets(), font);
			actionBarTitle.setTypeface(tf);

			return true;
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			if (group.getId() == android.R.id.content) {
				return false;
			}
			for (int i = 0; i < group.getChildCount(); ++i) {
				Object child = group.getChildAt(i);

				if (setCustomFontToActionBarTab(child, font)) {

					return true;
				}
			}
		}
		return false;
	}
}
