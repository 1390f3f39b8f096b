/*
 * Collects a support request (name, email, issue title and description), checks it, and sends it
 * in the background through the current customer's ticketcreate call. onCreateView reports the
 * screen view, binds the fields, sets the fonts, fills in details for a logged-in customer and
 * wires the send button to attemptSave. attemptSave validates the fields, checks the network and
 * starts a SendTask. While it runs, the task shares mSendTask, progress and actionDS with the
 * fragment. On a "success" status it swaps a DashboardFragment into the content frame.
 */
package com.obvavel.unlock_lib;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.magento.customer.ds.AddressItemDS;
import com.obvavel.utils.NetworkState;
import com.obvavel.utils.Toaster;

public class AssistanceFragment extends SherlockFragment {

	private Message message;
	private ProgressDialog progress;
	/**
	 * Non-null while a send is running, so attemptSave returns at once. The task's onPostExecute
	 * or onCancelled sets it back to null.
	 */
	private SendTask mSendTask = null;
	static MagentoidApp mApp = MagentoidApp.getInstance();
	/**
	 * Server reply stored by SendTask in the background and read in onPostExecute: its text is
	 * shown and its status picks the outcome.
	 */
	private MessageDS actionDS = null;
	private EditText et_name;
	private EditText et_email;
	private EditText et_issue;
	private EditText et_issue_desc;

	AddressItemDS address_billing, address_shipping;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_assistance, container, false);

		// Sends an app-view hit to the analytics tracker each time the view is built.
		Tracker tr = ((MagentoidApp) getActivity().getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
		tr.setScreenName("com.obvavel.imei_unlocker.MainActivity.AssistanceFragment");
		tr.send(new HitBuilders.AppViewBuilder().build());

		et_name = (EditText) view.findViewById(R.id.name);
		et_email = (EditText) view.findViewById(R.id.email);
		et_issue = (EditText) view.findViewById(R.id.issue);
		et_issue_desc = (EditText) view.findViewById(R.id.issue_desc);

		// Both calls use the EditText fields, so the fields must be bound first.
		overrideFonts(view);
		setupUI(view);

		view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				attemptSave();
			}
		});

		return view;
	}

	private void setupUI(View view) {

		// A logged-in customer gets email and name filled in; the name is "first, last", so "Ann"
		// and "Lee" become "Ann, Lee".
		if (isLogined()) {
			et_email.setText(mApp.getCustomer().ds.getEmail());
			et_name.setText(mApp.getCustomer().ds.getFirstname() + ", " + mApp.getCustomer().ds.getLastname());

		}

	}

	/**
	 * True only when the login flag equals "1", ignoring case. A missing customer, data object or
	 * flag throws NullPointerException here, which gives false.
	 */
	private static Boolean isLogined() {
		try {
			if (mApp.getCustomer().ds.getIsLoggined().equalsIgnoreCase("1"))
				return true;

		}
		catch (NullPointerException e) {
			return false;
		}
		return false;

	}

	public void attemptSave() {

		boolean cancel = false;
		View focusView = null;
		if (mSendTask != null) {
			return;
		}

		// Reset errors
		et_name.setError(null);
		et_email.setError(null);
		et_issue.setError(null);
		et_issue_desc.setError(null);

		// Check required fields
		if (TextUtils.isEmpty(et_issue.getText())) {
			et_issue.setError(getString(R.string.error_field_required));
			cancel = true;
			focusView = et_issue;
		}

		if (TextUtils.isEmpty(et_issue_desc.getText())) {
			et_issue_desc.setError(getString(R.string.error_field_required));
			cancel = true;
			focusView = et_issue_desc;
		}

		if (TextUtils.isEmpty(et_name.getText())) {
			et_name.setError(getString(R.string.error_field_required));
			cancel = true;
			focusView = et_name;
		}

		if (TextUtils.isEmpty(et_email.getText())) {
			et_email.setError(getString(R.string.error_field_required));
			cancel = true;
			focusView = et_email;
		}
		else if (!et_email.getText().toString().contains("@")) {
			et_email.setError(getString(R.string.error_invalid_email));
			cancel = true;
			focusView = et_email;
		}

		if (cancel) {
			focusView.requestFocus();
		}
		else {
			// With no network nothing is started and an alert is shown instead; the soft keyboard
			// is hidden before the task starts.
			if (NetworkState.isNetworkAvailable(getActivity())) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_issue.getWindowToken(), 0);
				mSendTask = new SendTask();
				mSendTask.execute((Void) null);
			}
			else {
				NetworkState.noInternetAlert(getActivity());
			}
		}

	}

	public class SendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {

			// Blocking server call; its result is kept in actionDS for onPostExecute, and true is
			// returned whatever the reply.
			actionDS = mApp.getCustomer().ticketcreate(et_name.getText().toString(), et_issue.getText().toString(), et_issue_desc.getText().toString(),
					et_email.getText().toString());
			return true;

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			progress.dismiss();

			mSendTask = null;
			try {

				// The server's own text is toasted first, then a localized result message follows.
				Toast toast = Toast.makeText(getActivity(), actionDS.getText(), Toast.LENGTH_LONG);

				toast.show();
				// Status is compared ignoring case; any value other than "success" gets the error
				// toast. An exception here, such as from a null actionDS, ends in the generic
				// error toast.
				if (actionDS.getStatus().equalsIgnoreCase("success")) {
					Toaster.log(getActivity(), "Sending Assistance Request Successfull");
					toast = Toast.makeText(getActivity(), getString(R.string.assistance_success), Toast.LENGTH_LONG);

					toast.show();
					// On success the form is replaced by a fresh DashboardFragment in
					// content_frame.
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					DashboardFragment dashboardfragment = new DashboardFragment();

					ft.replace(R.id.content_frame, dashboardfragment);
					ft.commit();
				}
				else if (actionDS.getStatus().equalsIgnoreCase("error")) {
					Toaster.log(getActivity(), "Sending Assistance Request Failed");
					toast = Toast.makeText(getActivity(), getString(R.string.assistance_error), Toast.LENGTH_LONG);

					toast.show();
				}
				else {
					Toaster.log(getActivity(), "Sending Assistance Request Failed");

					toast = Toast.makeText(getActivity(), getString(R.string.assistance_error), Toast.LENGTH_LONG);

					toast.show();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Toaster.log(getActivity(), "Some other error occured");
				Toast.makeText(getActivity(), getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onCancelled() {
			mSendTask = null;
			progress.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(getActivity());
			// Not cancelable, so the user cannot dismiss the spinner while the request is in
			// flight.
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.pleasewait));
			progress.setTitle(getString(R.string.assistance_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
		}
	}

	private void overrideFonts(final View v) {

		// Three faces are loaded, but only the light one (title and fields) and the regular one
		// (send button) are applied.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-R.ttf");
		Typeface font_bold = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-B.ttf");
		Typeface font_lite = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-L.ttf");

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setTypeface(font_lite);
		et_name.setTypeface(font_lite);
		et_email.setTypeface(font_lite);
		et_issue.setTypeface(font_lite);
		et_issue_desc.setTypeface(font_lite);
		Button signup_button = (Button) v.findViewById(R.id.send_button);
		signup_button.setTypeface(font);

	}

}
