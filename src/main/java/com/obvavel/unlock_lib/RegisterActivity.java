/*
 * attemptRegister checks four fields and, when they pass and a network is up, starts
 * UserRegisterTask, which blocks the screen with a progress dialog. In the background it sends the
 * registration and, only on a success reply, loads the login state and the account. onPostExecute
 * then reads the status in mApp.getCustomer().ds to finish with RESULT_OK or to show the shop's
 * error text. mAuthTask guards against a second registration while one runs.
 */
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.utils.NetworkState;
import com.obvavel.utils.Toaster;

/**
 * Creates a customer account. The shop signs the new customer in, so on success the customer is
 * loaded as after LoginActivity and RESULT_OK goes back to the caller.
 */
public class RegisterActivity extends SherlockActivity {

	/**
	 * The app singleton; its getCustomer() sends the registration and exposes the ds read after
	 * the task.
	 */
	MagentoidApp mApp = MagentoidApp.getInstance();
	/**
	 * Non-null while a registration runs; attemptRegister returns early then, and the task clears
	 * it when it ends or is cancelled.
	 */
	private UserRegisterTask mAuthTask = null;
	private ProgressDialog progress;

	// UI references.
	private EditText mFirstnameView;
	private EditText mLastnameView;
	private EditText mEmailView;
	private EditText mPasswordView;
	/**
	 * Copied from the fields on the UI thread in attemptRegister and read by the background task,
	 * so edits during a request have no effect on it.
	 */
	private String mFirstname, mLastname, mEmail, mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// As the Facebook SDK's screens do, keep an active session, which MainActivity's sign out needs.
		if (Session.getActiveSession() == null)
			Session.setActiveSession(new Session(this));
		// Reports a screen view to the app's analytics tracker under a fixed screen name.
		Tracker t = ((MagentoidApp) getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
		t.setScreenName("com.obvavel.imei_unlocker.RegisterActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		mFirstnameView = (EditText) findViewById(R.id.firstname);
		mLastnameView = (EditText) findViewById(R.id.lastname);
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));

		// Runs after the four field references are set, since it applies the light typeface to
		// them.
		overrideFonts();

		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// The login action id or a plain Enter on the password field submits; other
				// actions return false so the default handling applies.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptRegister();
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptRegister();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up closes the screen with the default RESULT_CANCELED.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Validates the form and, if it is valid and a network is available, starts one background
	 * registration. Form errors are shown on the fields and no request is made.
	 */
	public void attemptRegister() {
		// Dropped while a registration is already running.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mFirstnameView.setError(null);
		mLastnameView.setError(null);
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the registration attempt.
		mFirstname = mFirstnameView.getText().toString();
		mLastname = mLastnameView.getText().toString();
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		// Every failing field shows its error, but focusView is overwritten by each later check,
		// e.g. with an empty first name and a bad email both show errors and the first name gets
		// the focus.
		boolean cancel = false;
		View focusView = null;

		// Checked from the bottom up, so the topmost wrong field gets the focus.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		} else if (mPassword.length() < 4) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!mEmail.contains("@")) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}

		// Names are only checked for being empty, so a name of spaces passes.
		if (TextUtils.isEmpty(mLastname)) {
			mLastnameView.setError(getString(R.string.error_field_required));
			focusView = mLastnameView;
			cancel = true;
		}
		if (TextUtils.isEmpty(mFirstname)) {
			mFirstnameView.setError(getString(R.string.error_field_required));
			focusView = mFirstnameView;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			// Offline, an alert is shown and mAuthTask stays null, so the user can retry.
			if (NetworkState.isNetworkAvailable(this)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);

				mAuthTask = new UserRegisterTask();
				// The Void cast selects the varargs call with a single null, which doInBackground
				// ignores.
				mAuthTask.execute((Void) null);
			} else
				NetworkState.noInternetAlert(this);
		}
	}

	/**
	 * Registers the customer and, when the shop accepts, loads the login state and the account as
	 * LoginActivity does. The result is read from the shared ds in onPostExecute.
	 */
	public class UserRegisterTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the back key does not close it; onPostExecute or onCancelled
			// dismisses it.
			progress = new ProgressDialog(RegisterActivity.this);
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.pleasewait));
			progress.setTitle(getString(R.string.register_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The shop calls run here, off the UI thread; a null reply or any status other than
			// success, compared without case, skips loading the customer.
			MessageDS reply = mApp.getCustomer().register(mEmail, mPassword, mFirstname, mLastname);
			if (reply != null && "success".equalsIgnoreCase(reply.getStatus())) {
				mApp.getCustomer().fetchCustomerIsLoggined();
				mApp.getCustomer().getAccountInfo();
			}
			// Always true; the outcome is read from mApp.getCustomer().ds, not from this value.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Dismissing the dialog and clearing the guard first lets the user retry when the
			// result keeps the screen open.
			progress.dismiss();
			mAuthTask = null;

			// A null ds or status throws NullPointerException, caught below to show the generic
			// server error; statuses other than success and error also get that toast.
			try {
				if (mApp.getCustomer().ds.getStatus().equalsIgnoreCase("success")) {
					Toaster.log(getApplicationContext(), "Registration Successfull");
					setResult(RESULT_OK);
					finish();
				} else if (mApp.getCustomer().ds.getStatus().equalsIgnoreCase("error")) {
					Toaster.log(getApplicationContext(), "Registration Failed");
					Toast.makeText(RegisterActivity.this, mApp.getCustomer().ds.getText(), Toast.LENGTH_LONG).show();
				} else {
					Toaster.log(getApplicationContext(), "Some other error occured");
					Toast.makeText(RegisterActivity.this, getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
				}
			} catch (NullPointerException e) {
				Toaster.log(getApplicationContext(), "error connecting to server");
				Toast.makeText(RegisterActivity.this, getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			// Cancel resets the guard and the dialog without showing any result.
			mAuthTask = null;
			progress.dismiss();
		}
	}

	private void overrideFonts() {
		// Regular typeface for the button and the action bar title, light for the title view and
		// the four inputs.
		Typeface font = Typeface.createFromAsset(getAssets(), "Ubuntu-R.ttf");
		Typeface font_lite = Typeface.createFromAsset(getAssets(), "Ubuntu-L.ttf");

		// The search starts at the content view's parent, so it visits the views beside the
		// content while skipping the content subtree.
		final ViewParent v = this.findViewById(android.R.id.content).getParent();
		setCustomFontToActionBarTab(v, "Ubuntu-R.ttf");

		((TextView) findViewById(R.id.title)).setTypeface(font_lite);
		mFirstnameView.setTypeface(font_lite);
		mLastnameView.setTypeface(font_lite);
		mEmailView.setTypeface(font_lite);
		mPasswordView.setTypeface(font_lite);
		((Button) findViewById(R.id.sign_up_button)).setTypeface(font);
	}

	/**
	 * Depth-first search that sets the font on the first TextView found and returns true to stop
	 * there. The android.R.id.content subtree is skipped, so form views are never changed.
	 */
	private boolean setCustomFontToActionBarTab(Object root, String font) {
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
			// Children are tried in order and the first match stops the loop; a root that is
			// neither a TextView nor a ViewGroup returns false.
			for (int i = 0; i < group.getChildCount(); ++i) {
				if (setCustomFontToActionBarTab(group.getChildAt(i), font)) {
					return true;
				}
			}
		}
		return false;
	}
}
