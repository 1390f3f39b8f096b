/*
 * Shows and edits the signed-in customer's account. The fragment fills the name and email fields
 * from the customer data on MagentoidApp and shows summaries of the billing and delivery
 * addresses. Tapping an address row opens AddressDetailsActivity with an address type, and
 * onActivityResult redraws the summaries when that screen returns. A save is checked in
 * attemptSave, then SaveTask sends the values on a background thread behind a progress dialog and
 * shows a toast based on the customer's status string. Whether the password fields are visible
 * decides if a password is checked and sent.
 */
package com.obvavel.unlock_lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.ds.AddressItemDS;
import com.obvavel.utils.NetworkState;
import com.obvavel.utils.Toaster;

public class AccountFragment extends SherlockFragment {
    MagentoidApp mApp = MagentoidApp.getInstance();
    AddressItemDS address_billing;
    AddressItemDS address_shipping;
    /**
     * ADDRESS_BILLING and ADDRESS_DELIVERY go to AddressDetailsActivity as the "ADDRESS_TYPE"
     * extra. RESULT_ADDRESS and RESULT_ADDRESSDELIVERY are the request codes that onActivityResult
     * matches.
     */
    static final int ADDRESS_BILLING = 1;
    static final int ADDRESS_DELIVERY = 2;
    static final int RESULT_ADDRESS = 4;
    static final int RESULT_ADDRESSDELIVERY = 5;
    private View addressbilling;
    private View addressshipping;
    private View noaddress;
    private View nodaddress;
    private TextView phone;
    private TextView address1;
    private TextView address2;
    private TextView phone_d;
    private TextView address1_d;
    private TextView address2_d;
    private TextView captionaddress;
    private TextView tapdelivery;
    private TextView captiondelivery;
    private View deliverysection;		
	private ProgressDialog progress;
	
	private EditText mEmailView;
	private EditText mFirstnameView;
	private EditText mLastnameView;
	private EditText mPasswordView;
	private EditText mNewPasswordView;
	private ToggleButton passbutton;
	/**
	 * Non-null from the moment attemptSave starts a task until onPostExecute or onCancelled clears
	 * it; attemptSave returns at once while it is set.
	 */
	private SaveTask  mSaveTask = null;
	/**
	 * Snapshots of the form taken by attemptSave, read by SaveTask on its background thread so the
	 * values stay fixed during the save.
	 */
	private String mEmail;
	private String mPassword;
	private String mnewPassword;
	private String mFirstname;
	private String mLastname;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {	
	    View view = inflater.inflate(R.layout.activity_account, container,false);
		
        // Sends a screen-view hit to the app tracker each time the view is created.
        Tracker tr = ((MagentoidApp)getActivity().getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
        tr.setScreenName("com.obvavel.imei_unlocker.MainActivity.AccountFragment");
        tr.send(new HitBuilders.AppViewBuilder().build());

        mEmailView = (EditText) view.findViewById(R.id.email);
		mFirstnameView = (EditText) view.findViewById(R.id.firstname);
		mLastnameView = (EditText) view.findViewById(R.id.lastname);
		mPasswordView = (EditText) view.findViewById(R.id.password);
		mNewPasswordView = (EditText) view.findViewById(R.id.newpassword);
		passbutton = (ToggleButton) view.findViewById(R.id.togglePassword);
		phone = (TextView) view.findViewById(R.id.phone);		
		address1 = (TextView) view.findViewById(R.id.address1);
		address2= (TextView) view.findViewById(R.id.address2);
		phone_d = (TextView) view.findViewById(R.id.phone_d);		
		address1_d = (TextView) view.findViewById(R.id.address1_d);
		address2_d= (TextView) view.findViewById(R.id.address2_d);
		noaddress= view.findViewById(R.id.noaddress);
		nodaddress= view.findViewById(R.id.nodaddress);
		addressbilling= view.findViewById(R.id.addressbilling);
		addressshipping= view.findViewById(R.id.addressshipping);
		tapdelivery = (TextView) view.findViewById(R.id.tapdelivery);
		captiondelivery = (TextView) view.findViewById(R.id.captiondelivery);
		deliverysection= view.findViewById(R.id.deliverysection);
		captionaddress= (TextView) view.findViewById(R.id.captionaddress);
		
		// Both calls below write into the views looked up above, so they must run after those
		// lookups.
		overrideFonts(view);
		setupUI(view);

		// Shows or hides both password fields together. That visibility later tells attemptSave
		// whether to check a password and tells SaveTask whether to send one.
		view.findViewById(R.id.togglePassword)
		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mPasswordView.getVisibility()==View.VISIBLE){
							mPasswordView.setVisibility(View.GONE);
							mNewPasswordView.setVisibility(View.GONE);
						}else{
							mPasswordView.setVisibility(View.VISIBLE);
							mNewPasswordView.setVisibility(View.VISIBLE);
						}
					}
		});
		
		view.findViewById(R.id.sign_up_button)
		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptSave();
					}
		});

		view.findViewById(R.id.addressdetails)
		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens the address editor for the billing address; the request code lets
						// onActivityResult redraw the summary when it returns.
						Intent i = new Intent(view.getContext(), AddressDetailsActivity.class);
						i.putExtra("ADDRESS_TYPE", ADDRESS_BILLING);
					    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivityForResult(i, RESULT_ADDRESS);
					    // Applies the slide transition right after the start call, which is when
					    // overridePendingTransition takes effect.
					    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
		});

		view.findViewById(R.id.deliverydetails)
		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent(view.getContext(), AddressDetailsActivity.class);
						i.putExtra("ADDRESS_TYPE", ADDRESS_DELIVERY);
					    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivityForResult(i, RESULT_ADDRESSDELIVERY);
					    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
		});

		// Only reveals the delivery section on screen; no address data changes until one is
		// entered through deliverydetails.
		tapdelivery
		.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						tapdelivery.setVisibility(View.GONE);
						captiondelivery.setVisibility(View.VISIBLE);
						deliverysection.setVisibility(View.VISIBLE);
						captionaddress.setText(getString(R.string.captionbilling));
					}
		});

		return view; 
	}


	/**
	 * The fields are filled once per view creation from the customer object held by MagentoidApp,
	 * so edits not yet saved are lost if the view is rebuilt.
	 */
	private void setupUI(View view) {
		mFirstnameView.setText(mApp.getCustomer().ds.getFirstname());
		mLastnameView.setText(mApp.getCustomer().ds.getLastname());
		mEmailView.setText(mApp.getCustomer().ds.getEmail());
		
		setupAddressUI();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // resultCode and data are not read, so the summaries are redrawn even when the user backs
	    // out of the address screen.
	    if (requestCode == RESULT_ADDRESS){
	    	setupAddressUI();
	    }
	    if (requestCode == RESULT_ADDRESSDELIVERY){
	    	setupAddressUI();
	    }
	}

	/**
	 * Shows billing and delivery address state from the customer data, with the "no address"
	 * prompt while no address is the default billing one. Called on create and again after either
	 * address screen returns.
	 */
	private void setupAddressUI() {
		if(mApp.getCustomer().getBillingAddress() != null){
			address_billing = mApp.getCustomer().getBillingAddress();
			address_shipping = mApp.getCustomer().getShippingAddress();
			// With company X the name line reads "X - first last"; with a null or empty company it
			// reads just "first last".
			String t_company="";
			if(address_billing.getcompany()!=null)
				t_company=address_billing.getcompany();
			// address1 shows the telephone, and phone shows the company-and-name line.
			address1.setText(address_billing.gettelephone());
			phone.setText(t_company + (t_company.equalsIgnoreCase("")?"":" - ") +address_billing.getfirstname()+" "+address_billing.getlastname());
			address2.setText(address_billing.getcountry()+" "+address_billing.getregion());
			noaddress.setVisibility(View.GONE);
			addressbilling.setVisibility(View.VISIBLE);
			
			// With a distinct shipping address, the delivery section is shown and filled the same
			// way as billing. Otherwise the caption says billing covers delivery too, and
			// tapdelivery offers to add a separate one.
			if(mApp.getCustomer().hasDifferentShippingAddress()){
				tapdelivery.setVisibility(View.GONE);
				captiondelivery.setVisibility(View.VISIBLE);
				deliverysection.setVisibility(View.VISIBLE);
				captionaddress.setText(getString(R.string.captionbilling));
				String d_company="";
				if(address_shipping.getcompany()!=null)
					d_company=address_shipping.getcompany();
				address1_d.setText(address_shipping.gettelephone());
				phone_d.setText(d_company + (d_company.equalsIgnoreCase("")?"":" - ") + address_shipping.getfirstname()+" "+address_shipping.getlastname());
				address2_d.setText(address_shipping.getcountry()+" "+address_shipping.getregion());
				nodaddress.setVisibility(View.GONE);
				addressshipping.setVisibility(View.VISIBLE);
			}else{
				tapdelivery.setVisibility(View.VISIBLE);
				captiondelivery.setVisibility(View.GONE);
				deliverysection.setVisibility(View.GONE);
				captionaddress.setText(getString(R.string.captionbillingdelivery));				
			}
		}else{
			// With no billing address, the delivery controls are hidden as well, and only the
			// prompt to add an address stays visible.
			noaddress.setVisibility(View.VISIBLE);
			addressbilling.setVisibility(View.GONE);
			tapdelivery.setVisibility(View.GONE);
			deliverysection.setVisibility(View.GONE);
			captionaddress.setText(getString(R.string.captionbilling));
		}
	}
	
	/**
	 * The progress belongs to the screen that goes with the views.
	 */
	@Override
	public void onDestroyView() {
		if (progress != null)
			progress.dismiss();
		super.onDestroyView();
	}

	public void attemptSave() {
		// Ignores further taps while a save is running.
		if (mSaveTask != null) {
			return;
		}

		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);
		mNewPasswordView.setError(null);
		mFirstnameView.setError(null);
		mLastnameView.setError(null);
		
		// Store values at the time of the save attempt.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();
		mnewPassword = mNewPasswordView.getText().toString();
		mFirstname = mFirstnameView.getText().toString();
		mLastname = mLastnameView.getText().toString();
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if(mPasswordView.getVisibility()==View.VISIBLE){
			if (TextUtils.isEmpty(mPassword)) {
				mPasswordView.setError(getString(R.string.error_field_required));
				focusView = mPasswordView;
				cancel = true;
			} else if (mPassword.length() < 4) {
				mPasswordView.setError(getString(R.string.error_invalid_password));
				focusView = mPasswordView;
				cancel = true;
			}
			if (TextUtils.isEmpty(mnewPassword)) {
				mNewPasswordView.setError(getString(R.string.error_field_required));
				focusView = mNewPasswordView;
				cancel = true;
			} else if (mnewPassword.length() < 4) {
				mNewPasswordView.setError(getString(R.string.error_invalid_password));
				focusView = mNewPasswordView;
				cancel = true;
			}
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

		if (TextUtils.isEmpty(mFirstname)) {
			mFirstnameView.setError(getString(R.string.error_field_required));
			focusView = mFirstnameView;
			cancel = true;
		}
		if (TextUtils.isEmpty(mLastname)) {
			mLastnameView.setError(getString(R.string.error_field_required));
			focusView = mLastnameView;
			cancel = true;
		}
		// Each failing check overwrites focusView, so focus goes to the last failing field in
		// check order. For example, with an empty email and an empty last name both fields show
		// errors, but the last name gets focus.
		if (cancel) {
			// There was an error; don't attempt the save and focus the
			// form field with an error.
			focusView.requestFocus();
		} else {
			// With no network no task is created, so mSaveTask stays null and the user can retry.
			if (NetworkState.isNetworkAvailable(getActivity())) {
				// close soft keyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);

				mSaveTask = new SaveTask();
				mSaveTask.execute((Void) null);
			} else {
				NetworkState.noInternetAlert(getActivity());
			}
		}
	}

	private void overrideFonts(View view) {
		// Loading Font Face
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"Ubuntu-R.ttf");
		Typeface font_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"Ubuntu-B.ttf");
		Typeface font_lite = Typeface.createFromAsset(getActivity().getAssets(),
				"Ubuntu-L.ttf");

		Button signup_button = (Button) view.findViewById(R.id.sign_up_button);
		signup_button.setTypeface(font);
		Button togglePassword = (Button) view.findViewById(R.id.togglePassword);
		togglePassword.setTypeface(font);

		((TextView) view.findViewById(R.id.title)).setTypeface(font_lite);
		((EditText) view.findViewById(R.id.password)).setTypeface(font_lite);
		((EditText) view.findViewById(R.id.newpassword)).setTypeface(font_lite);
		((EditText) view.findViewById(R.id.email)).setTypeface(font_lite);
		((EditText) view.findViewById(R.id.firstname)).setTypeface(font_lite);
		((EditText) view.findViewById(R.id.lastname)).setTypeface(font_lite);
		
		phone.setTypeface(font_bold);
		address1.setTypeface(font);
		address2.setTypeface(font);
		phone_d.setTypeface(font_bold);
		address1_d.setTypeface(font);
		address2_d.setTypeface(font);
		
		((TextView) view.findViewById(R.id.captionaddress)).setTypeface(font);
		tapdelivery.setTypeface(font);
		captiondelivery.setTypeface(font);
		
		((TextView) view.findViewById(R.id.noaddress_info)).setTypeface(font);
		((TextView) view.findViewById(R.id.noaddress_tap)).setTypeface(font);
		((TextView) view.findViewById(R.id.nodaddress_info)).setTypeface(font);
		((TextView) view.findViewById(R.id.nodaddress_tap)).setTypeface(font);
	}
	
	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground calls the customer edit, and
	 * onPostExecute reads the outcome from the customer's status fields.
	 */
	public class SaveTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
        	mApp.getConfiguration();
        	// The first argument is true while the password fields are shown, so the password pair
        	// goes with the edit only then. The outcome is judged from the customer's status after
        	// this call, not from the value returned here, which is always true.
        	mApp.getCustomer().edit(mPasswordView.getVisibility()==View.VISIBLE,mEmail, mPassword, mnewPassword, mFirstname, mLastname);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
    	    // The dialog is dismissed and the guard cleared before the isAdded check, so both
    	    // happen even when the fragment has left its screen.
    	    progress.dismiss();
            mSaveTask = null;
            // A fragment re-created meanwhile (the screen turned) has left this one without a
            // screen to report on.
            if (!isAdded())
            	return;

    		// The status comparisons ignore case. "success" confirms the update and "error" shows
    		// the text from the customer data; any other status gets a generic server-error toast.
    		if (mApp.getCustomer().ds.getStatus().equalsIgnoreCase("success") ) {
    			Toaster.log(getActivity(), "Account Information Update Successfull");
                Toast.makeText(getActivity(), getString(R.string.accountupdate_success), Toast.LENGTH_LONG).show();
        		if(mPasswordView.getVisibility()==View.VISIBLE){
        			// Runs the toggle's listener, which hides both password fields so the next
        			// save does not send a password.
        			passbutton.performClick();
        		}
    		} else if ((mApp.getCustomer().ds.getStatus().equalsIgnoreCase("error")) ) {
                Toaster.log(getActivity(), "Account Information Update Failed");
                Toast.makeText(getActivity(), mApp.getCustomer().ds.getText(), Toast.LENGTH_LONG).show();
    		} else {
                Toaster.log(getActivity(), "Some other error occured");
                Toast.makeText(getActivity(), getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
    		}
        }

        @Override
        protected void onCancelled() {
            // Clears the guard so that a later attemptSave can start a new task.
            mSaveTask = null;
    	    progress.dismiss();
        }

        @Override
	   	protected void onPreExecute() {
			super.onPreExecute();
		    // The dialog cannot be cancelled, so the user stays on the form until the save ends.
		    // It is kept in progress so onPostExecute, onCancelled and onDestroyView can dismiss
		    // it.
		    progress= new ProgressDialog(getActivity());
		 	progress.setCancelable(false);		
		    progress.setMessage(getString(R.string.pleasewait));
		    progress.setTitle(getString(R.string.accountupdate_progress));
		    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progress.show();
		}
        
    }
}
