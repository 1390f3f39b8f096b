/*
 * Two paths lead to one sign-in: attemptLogin validates the form and runs UserLoginTask, while the
 * Facebook button opens the active session, whose callback runs FacebookLoginTask with its access
 * token. Each task shows a blocking progress dialog, calls the shop in the background, runs
 * loadCustomer on the reply, and then showResult decides from the status in mApp.getCustomer().ds
 * whether to finish. The task fields act as guards, so a second sign-in of the same kind cannot
 * start while one runs, and they are cleared when the task ends or is cancelled.
 */
package com.obvavel.unlock_lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.facebook.SessionState;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.utils.NetworkState;
import com.obvavel.utils.Toaster;

/**
 * Sign in with email and password, or with a Facebook session. On success the customer is loaded
 * and RESULT_OK goes back to the caller.
 */
public class LoginActivity extends SherlockActivity {

	/**
	 * The app singleton; its getCustomer() performs the shop calls and exposes the ds whose status
	 * showResult reads.
	 */
	MagentoidApp mApp = MagentoidApp.getInstance();
	/**
	 * Non-null while a password sign-in runs; attemptLogin returns early then, and onPostExecute
	 * or onCancelled sets it back to null.
	 */
	private UserLoginTask mAuthTask = null;
	/**
	 * Non-null while a Facebook sign-in runs; the callback is registered both in onResume and
	 * through openActiveSession and may run several times for an open session, and this guard lets
	 * it start only one task.
	 */
	private FacebookLoginTask mFacebookTask = null;
	/**
	 * Shared by both tasks; showProgress replaces it each time a task starts, and the task's
	 * onPostExecute or onCancelled dismisses it.
	 */
	private ProgressDialog progress;

	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	/**
	 * Captured in attemptLogin on the UI thread and read by UserLoginTask, so edits to the fields
	 * during a request do not change it.
	 */
	private String mEmail, mPassword;

	/**
	 * Starts the shop sign-in once the Facebook session is open. It is registered on the active
	 * session in onResume, and handed to openActiveSession by the Facebook button.
	 */
	private final Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Other states, such as opening or closed, are ignored; only an open session has an
			// access token to hand to the shop.
			if (session.isOpened() && mFacebookTask == null) {
				mFacebookTask = new FacebookLoginTask();
				mFacebookTask.execute(session.getAccessToken());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// As the Facebook SDK's screens do, keep an active session, which MainActivity's sign out needs.
		if (Session.getActiveSession() == null)
			Session.setActiveSession(new Session(this));
		// Reports a screen view to the app's analytics tracker under a fixed screen name.
		Tracker t = ((MagentoidApp) getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
		t.setScreenName("com.obvavel.imei_unlocker.LoginActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));

		// Runs after the views are found, since it sets typefaces on mEmailView and mPasswordView.
		overrideFonts();

		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// The keyboard action with the login id or a plain Enter (IME_NULL) submits the
				// form; other actions return false so the default handling applies.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		// The typed email, even an empty one, is passed on to prefill the recovery form.
		findViewById(R.id.forgot_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(LoginActivity.this, RecoverpassActivity.class);
				i.putExtra(RecoverpassActivity.EXTRA_EMAIL, mEmailView.getText().toString());
				startActivity(i);
			}
		});

		findViewById(R.id.facebook_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens or reuses the active session; true allows the Facebook login UI to be
				// shown, whose result comes back through onActivityResult before mFacebookCallback
				// sees the open session.
				Session.openActiveSession(LoginActivity.this, true, mFacebookCallback);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-adds the callback each time the screen returns, so a session that became active after
		// onCreate also reports its state changes to mFacebookCallback.
		Session session = Session.getActiveSession();
		if (session != null)
			session.addCallback(mFacebookCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The active session is held statically and outlives this screen, so the callback is
		// removed to stop it reaching a destroyed activity.
		Session session = Session.getActiveSession();
		if (session != null)
			session.removeCallback(mFacebookCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login screen reports back here, and the session needs it to finish opening.
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button closes the screen without setting a result, so the caller receives
		// RESULT_CANCELED.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Validates the form and, if it is valid and a network is available, starts one background
	 * sign-in. Form errors are shown on the fields and no request is made.
	 */
	public void attemptLogin() {
		// A second tap or Enter while a request runs is dropped.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		// cancel records any failed check, and focusView ends on the last field checked that
		// failed, so the email field gets the focus when both fields are wrong.
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		} else if (mPassword.length() < 4) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid email address.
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
			focusView.requestFocus();
		} else {
			// Offline, an alert is shown and no task starts, so mAuthTask stays null and the user
			// can try again.
			if (NetworkState.isNetworkAvailable(this)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);

				mAuthTask = new UserLoginTask();
				// The cast selects the Void varargs call, passing one null argument that
				// doInBackground ignores.
				mAuthTask.execute((Void) null);
			} else
				NetworkState.noInternetAlert(this);
		}
	}

	/**
	 * Runs on a task's thread after a sign-in reply. Only a successful reply loads the login state
	 * and the account (with its addresses), as Intro's CheckUserLoggedTask does. The shared ds then
	 * holds the account status that showResult reads.
	 */
	private void loadCustomer(MessageDS reply) {
		// The status is compared without case, so SUCCESS also counts; a null reply or any other
		// status skips both loads.
		if (reply != null && "success".equalsIgnoreCase(reply.getStatus())) {
			// The login state is fetched before the account info, and both calls run on the task's
			// background thread.
			mApp.getCustomer().fetchCustomerIsLoggined();
			mApp.getCustomer().getAccountInfo();
		}
	}

	/**
	 * "success" returns RESULT_OK to the caller, "error" shows the shop's text and any other status
	 * the generic server error.
	 */
	private void showResult() {
		// A null ds or a null status throws NullPointerException, which the catch turns into the
		// generic server error toast; only success sets RESULT_OK and closes the screen.
		try {
			if (mApp.getCustomer().ds.getStatus().equalsIgnoreCase("success")) {
				Toaster.log(getApplicationContext(), "Login Successfull");
				setResult(RESULT_OK);
				finish();
			} else if (mApp.getCustomer().ds.getStatus().equalsIgnoreCase("error")) {
				Toaster.log(getApplicationContext(), "Login Failed");
				Toast.makeText(LoginActivity.this, mApp.getCustomer().ds.getText(), Toast.LENGTH_LONG).show();
			} else {
				Toaster.log(getApplicationContext(), "Some other error occured");
				Toast.makeText(LoginActivity.this, getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
			}
		} catch (NullPointerException e) {
			Toaster.log(getApplicationContext(), "error connecting to server");
			Toast.makeText(LoginActivity.this, getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Not cancelable, so the back key cannot dismiss it; only the task's onPostExecute or
	 * onCancelled closes it.
	 */
	private void showProgress() {
		progress = new ProgressDialog(LoginActivity.this);
		progress.setCancelable(false);
		progress.setMessage(getString(R.string.pleasewait));
		progress.setTitle(getString(R.string.login_progress));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
	}

	/**
	 * Signs in with the email and password captured in attemptLogin.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is up before the request
			// is sent.
			showProgress();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Always returns true, so the success flag carries nothing; the outcome is read from
			// mApp.getCustomer().ds afterwards.
			loadCustomer(mApp.getCustomer().Login(mEmail, mPassword));
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The dialog is dismissed and the guard cleared before showResult, so when the result
			// keeps the screen open another attempt is allowed.
			progress.dismiss();
			mAuthTask = null;
			showResult();
		}

		@Override
		protected void onCancelled() {
			// On cancel no result is shown; only the guard and the dialog are reset.
			mAuthTask = null;
			progress.dismiss();
		}
	}

	/**
	 * Signs in at the shop with the access token of the open Facebook session.
	 */
	public class FacebookLoginTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Boolean doInBackground(String... token) {
			// token[0] is the access token that mFacebookCallback passed to execute.
			loadCustomer(mApp.getCustomer().FacebookLogin(token[0]));
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			progress.dismiss();
			// Clearing the guard lets the session callback start a new Facebook sign-in after a
			// failed one.
			mFacebookTask = null;
			showResult();
		}

		@Override
		protected void onCancelled() {
			mFacebookTask = null;
			progress.dismiss();
		}
	}

	private void overrideFonts() {
		// Both typefaces come from the app's assets; the regular one goes to the buttons and the
		// action bar title, the light one to the title view and the inputs.
		Typeface font = Typeface.createFromAsset(getAssets(), "Ubuntu-R.ttf");
		Typeface font_lite = Typeface.createFromAsset(getAssets(), "Ubuntu-L.ttf");

		// The search starts at the content view's parent, so it reaches the views beside the
		// content while the content subtree itself is skipped.
		final ViewParent v = this.findViewById(android.R.id.content).getParent();
		setCustomFontToActionBarTab(v, "Ubuntu-R.ttf");

		((TextView) findViewById(R.id.title)).setTypeface(font_lite);
		mEmailView.setTypeface(font_lite);
		mPasswordView.setTypeface(font_lite);
		((Button) findViewById(R.id.sign_in_button)).setTypeface(font);
		((Button) findViewById(R.id.forgot_button)).setTypeface(font);
		((Button) findViewById(R.id.facebook_button)).setTypeface(font);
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
			// Children are tried in order and the first match in layout order wins; a root that is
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
