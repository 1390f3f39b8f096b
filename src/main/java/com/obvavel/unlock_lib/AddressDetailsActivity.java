/*
 * Edits one customer address, billing or delivery, in a form and sends it to the server through
 * the app's customer object. onCreate reads the address type from the intent and binds the views.
 * initUI then fills them from the stored address, or from the customer's name and the device phone
 * number. The country and region pickers keep two indexes, currentCountry and currentRegion, which
 * save, Finish and SaveTask all read. save validates the form and starts SaveTask, which saves the
 * address, refetches it and on success calls Finish. Back and home also go through Finish, which
 * asks before throwing away edits.
 */
package com.obvavel.unlock_lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.magento.customer.ds.AddressItemDS;
import com.obvavel.utils.NetworkState;
import com.obvavel.utils.Toaster;

public class AddressDetailsActivity extends SherlockActivity {
	
	/**
	 * Sends the back key through Finish so that unsaved edits trigger the discard prompt instead
	 * of closing the screen at once.
	 */
	@Override
	public void onBackPressed() {
		Finish();
	}
	
	/**
	 * Values of the "ADDRESS_TYPE" intent extra; code elsewhere tests only for ADDRESS_BILLING, so
	 * any other number is handled as a delivery address.
	 */
	static final int ADDRESS_BILLING = 1;
	static final int ADDRESS_DELIVERY = 2;
	
    MagentoidApp mApp = MagentoidApp.getInstance();
    /**
     * Result of the most recent save call, written by SaveTask in the background and read by
     * onPostExecute to choose the message shown.
     */
    private MessageDS actionDS = null;
    /**
     * Address being edited, or null when there is none yet; Finish compares the form against it,
     * and SaveTask replaces it with the refetched copy after saving.
     */
    AddressItemDS address;
    /**
     * Position in coAdapter of the chosen country, or -1 when none is chosen yet.
     */
    private int currentCountry = -1;
    /**
     * Position of the chosen region in the current regionAdapter list, or -1 when none is chosen;
     * it is reset to -1 whenever the country changes.
     */
    private int currentRegion = -1;
    private int address_type = ADDRESS_BILLING;
    
	private TextView firstname;
	private TextView lastname;
	private TextView company;
	private TextView zip;
	private TextView city;
	private TextView phone;
	
	private TextView address1;
	private TextView address2;
	private TextView captionPhone;
	private TextView captionRegion;
	private TextView captionAddress;
	
	private CheckoutCountriesListAdapter coAdapter;
	private RegionsListAdapter regionAdapter;
	
	private TextView region;
	private TextView spb_region_name;
	private TextView spb_cou_name;
	private View spb_region;
    private ImageView sbp_carr_downimg;
    
    private ProgressDialog progress;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressdetails);
		
		Tracker t = ((MagentoidApp) getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
	    t.setScreenName("com.obvavel.imei_unlocker.AddressDetailsActivity");
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the extras exist but lack this key, getInt returns 0, which is not
			// ADDRESS_BILLING, so the screen then works on the delivery address.
			address_type = extras.getInt("ADDRESS_TYPE");
		}
		
		final Tracker tr = ((MagentoidApp) getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
	    tr.setScreenName("com.obvavel.imei_unlocker.AddressDetailsActivity");
	    tr.send(new HitBuilders.AppViewBuilder().build());
	    
	    coAdapter = new CheckoutCountriesListAdapter(getApplicationContext());
	    firstname = (TextView) findViewById(R.id.firstname);
	    lastname = (TextView) findViewById(R.id.lastname);
	    company = (TextView) findViewById(R.id.company);
	    zip = (TextView) findViewById(R.id.zip);
	    city = (TextView) findViewById(R.id.city);
	    phone = (TextView) findViewById(R.id.phone);
	    // Declared as TextView fields but bound to EditText views; the casts succeed because
	    // EditText is a subclass of TextView.
	    address1 = (EditText) findViewById(R.id.address1);
	    address2 = (EditText) findViewById(R.id.address2);
	    spb_region_name = (TextView) findViewById(R.id.spb_region_name);
	    spb_cou_name = (TextView) findViewById(R.id.spb_cou_name);
		captionPhone = (TextView) findViewById(R.id.captionPhone);
		captionRegion = (TextView) findViewById(R.id.captionRegion);
		captionAddress = (TextView) findViewById(R.id.captionAddress);
		
	    region = (EditText) findViewById(R.id.region);
	    spb_region = findViewById(R.id.spb_region);
	    sbp_carr_downimg = (ImageView) findViewById(R.id.sbp_carr_downimg);
        
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		
		// Fonts are applied before initUI, so every field already has its typeface when the text
		// is filled in.
		overrideFonts();
		// initUI must run after coAdapter and all views are bound, because it fills them and looks
		// up the country index.
		initUI();
	    
	    findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}
		});
	    
	    findViewById(R.id.spb_countries).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spb_cou_name.setError(null);
				AlertDialog builder = new AlertDialog.Builder(
						AddressDetailsActivity.this)
					.setAdapter(coAdapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// Picking the country that is already chosen changes nothing, so
								// the region the user already picked is kept.
								if (currentCountry != which) {
									// A region index belongs to the old country's list, so it is
									// cleared to stop it from being paired with the new country.
									currentRegion = -1;
									currentCountry = which;
									spb_cou_name.setText(coAdapter
											.getItem(which).getName());
									spb_cou_name.setTextColor(getResources().getColor(R.color.black));
									// Countries with a region list use the picker and hide the
									// free-text region; countries without one show the free-text
									// field instead.
									if (coAdapter
											.getItem(currentCountry)
											.getRegions().size() > 0) {
										spb_region.setEnabled(true);
										sbp_carr_downimg.setVisibility(View.VISIBLE);
										spb_region_name
												.setText(R.string.prompt_region);
										spb_region_name.setTextColor(getResources().getColor(R.color.unlocker_hint));
										spb_region.setVisibility(View.VISIBLE);
										region.setVisibility(View.GONE);
									} else {
										region.setVisibility(View.VISIBLE);
										spb_region.setVisibility(View.GONE);
									}
									dialog.dismiss();
								}
							}
						}).create();

				builder.show();
			}

		});
	    
	    findViewById(R.id.spb_region).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						spb_region_name.setError(null);
						// The picker stays disabled until a country with regions is chosen; until
						// then a toast asks for the country first.
						if (spb_region.isEnabled()) {
							// The adapter is rebuilt from the current country each time, so the
							// index stored in currentRegion always refers to this list.
							regionAdapter = new RegionsListAdapter(
									getApplicationContext(), coAdapter
											.getItem(currentCountry)
											.getRegions());
							AlertDialog ad = new AlertDialog.Builder(
									AddressDetailsActivity.this)
									.setAdapter(
											regionAdapter,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													currentRegion = which;
													spb_region_name
															.setText(regionAdapter
																	.getItem(
																			which)
																	.getName());
													spb_region_name.setTextColor(getResources().getColor(R.color.black));
													dialog.dismiss();
												}
											}).create();

							ad.show();
						} else {
							Toast.makeText(
									AddressDetailsActivity.this,
									getString(R.string.toast_carrier_first),
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}
	
	/**
	 * Validates the form, marks each bad field with an error, and starts SaveTask only if every
	 * check passes and a network is available.
	 */
	private void save() {
		// Every check runs even after one fails, so all bad fields show errors at once. Each
		// failure calls requestFocus, so the last failing field in check order keeps the focus;
		// with first name and city empty, city ends up focused.
		boolean cancel = false;
		
		firstname.setError(null);	
		if (TextUtils.isEmpty(firstname.getText())) {
			firstname.setError(getString(R.string.error_field_required));
			firstname.requestFocus();
			cancel = true;
		}
		
		lastname.setError(null);	
		if (TextUtils.isEmpty(lastname.getText())) {
			lastname.setError(getString(R.string.error_field_required));
			lastname.requestFocus();
			cancel = true;
		}
		
		phone.setError(null);	
		if (TextUtils.isEmpty(phone.getText())) {
			phone.setError(getString(R.string.error_field_required));
			phone.requestFocus();
			cancel = true;
		} else if (!isValidPhoneNumber(phone.getText().toString())) {
			phone.setError(getString(R.string.error_phone_bad));
			phone.requestFocus();
			cancel = true;
		}
		
		spb_cou_name.setError(null);
		spb_region_name.setError(null);
		region.setError(null);
		if (currentCountry == -1) {
			spb_cou_name.setError(getString(R.string.error_field_required));
			spb_cou_name.requestFocus();
			cancel = true;
		} else {
			// Picker visibility shows which region mode applies: a visible picker needs a chosen
			// index, otherwise the free-text region must not be empty.
			if (spb_region.getVisibility() == View.VISIBLE) {
				if (currentRegion == -1) {
					spb_region_name
							.setError(getString(R.string.error_field_required));
					spb_region_name.requestFocus();
					cancel = true;
				}
			} else {
				if (TextUtils.isEmpty(region.getText())) {
					region.setError(getString(R.string.error_field_required));
					region.requestFocus();
					cancel = true;
				}
			}
		}
		
		city.setError(null);	
		if (TextUtils.isEmpty(city.getText())) {
			city.setError(getString(R.string.error_field_required));
			city.requestFocus();
			cancel = true;
		}
		
		address1.setError(null);	
		if (TextUtils.isEmpty(address1.getText())) {
			address1.setError(getString(R.string.error_field_required));
			address1.requestFocus();
			cancel = true;
		}
		
		zip.setError(null);	
		if (TextUtils.isEmpty(zip.getText())) {
			zip.setError(getString(R.string.error_field_required));
			zip.requestFocus();
			cancel = true;
		}
		
		if (!cancel) {
			if ( NetworkState.isNetworkAvailable(this) ) {			
				mSaveTask = new SaveTask();
				mSaveTask.execute((Void) null);
			} else {
				NetworkState.noInternetAlert(this);
			}
		}
	}
	
	/**
	 * Returns false for null or empty input; otherwise the whole string must match the platform
	 * phone pattern, because matches() rejects a partial match.
	 */
	public final static boolean isValidPhoneNumber(CharSequence target) {
	    if (target == null || TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return Patterns.PHONE.matcher(target).matches();
	    }
	}
	
	private void initUI(){
		// For a delivery address the stored shipping address is loaded only when the customer has
		// a separate one; otherwise address stays null and the form is prefilled as a new entry.
		if (address_type == ADDRESS_BILLING) {
			address = mApp.getCustomer().getBillingAddress();
		} else {
			if (mApp.getCustomer().hasDifferentShippingAddress()) {
				address = mApp.getCustomer().getShippingAddress();
			}
		}
		if (address != null) {
			firstname.setText(address.getfirstname());
			lastname.setText(address.getlastname());
			phone.setText(address.gettelephone());
			company.setText(address.getcompany());
			spb_cou_name.setText(address.getcountry());
			// The country is looked up by its id in the adapter so that currentCountry matches the
			// position the picker dialog uses.
			currentCountry = coAdapter.getIndex(address.getcountry_id());
			if (coAdapter.getItem(currentCountry).getRegions().size() > 0) {
				// regionAdapter is built here whenever the stored country has regions; Finish
				// relies on it to look up the saved region index.
				regionAdapter = new RegionsListAdapter(
						getApplicationContext(), coAdapter.getItem(
								currentCountry).getRegions());
				spb_region_name.setText(address.getregion());
				currentRegion = regionAdapter.getIndex(Long
						.valueOf(address.getregion_id()));
			} else {
				region.setText(address.getregion());
				region.setVisibility(View.VISIBLE);
				spb_region.setVisibility(View.GONE);
			}
			city.setText(address.getcity());
			address1.setText(address.getstreet1());
			address2.setText(address.getstreet2());
			zip.setText(address.getpostcode());
		} else {
			firstname.setText(mApp.getCustomer().ds.getFirstname());
			lastname.setText(mApp.getCustomer().ds.getLastname());
			TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// With no stored address, the phone field starts with the number the telephony service
			// reports for the device.
			phone.setText(tMgr.getLine1Number());
			
			spb_cou_name.setText(getString(R.string.prompt_countries));
			spb_cou_name.setTextColor(getResources().getColor(R.color.unlocker_hint));
			spb_region_name.setText(getString(R.string.prompt_region));
			spb_region_name.setTextColor(getResources().getColor(R.color.unlocker_hint));
			sbp_carr_downimg.setVisibility(View.GONE);
			// The region picker stays disabled until a country is picked, which is what triggers
			// the "choose carrier first" toast.
			spb_region.setEnabled(false);
		}
	}
	
	/**
	 * Closes the screen right away when the form still equals the stored address, or is blank when
	 * there is none. Otherwise it shows a dialog where OK closes the screen and Cancel only
	 * dismisses the dialog, keeping the edits.
	 */
	private void Finish() {
		if (address != null) {
			String m_firstname = address.getfirstname();
			String m_lastname = address.getlastname();
			String m_phone = address.gettelephone();
			
			String m_company = address.getcompany();
			// Null company and second street line become empty strings, because an empty field
			// reads back as "" and must compare equal.
			if (m_company == null) {
				m_company = "";
			}
			int m_currentCountry = coAdapter.getIndex(address.getcountry_id());
			int m_currentRegion = -1;
			String m_region = "";
			// Which part of the region to compare depends on the stored country: the picker index
			// when it has regions, the free-text value when it does not.
			if (coAdapter.getItem(m_currentCountry).getRegions().size() > 0) {
				m_currentRegion = regionAdapter.getIndex(Long.valueOf(address
						.getregion_id()));
			} else {
				m_region = address.getregion();
			}

			String m_city = address.getcity();
			String m_address1 = address.getstreet1();
			String m_address2 = address.getstreet2();
			if (m_address2 == null) {
				m_address2 = "";
			}
			String m_zip = address.getpostcode();

			// Text fields are compared without regard to case, so changing only the case of a
			// letter does not count as an edit.
			if (firstname.getText().toString().equalsIgnoreCase(m_firstname)
					&& lastname.getText().toString()
							.equalsIgnoreCase(m_lastname)
					&& phone.getText().toString().equalsIgnoreCase(m_phone)
					&& company.getText().toString()
							.equalsIgnoreCase(m_company)
					&& currentCountry == m_currentCountry
					&& ((coAdapter.getItem(currentCountry).getRegions().size() > 0 && currentRegion == m_currentRegion) || (coAdapter
							.getItem(currentCountry).getRegions().size() == 0 && region
							.getText().toString()
							.equalsIgnoreCase(m_region)))
					&& city.getText().toString().equalsIgnoreCase(m_city)
					&& address1.getText().toString().equalsIgnoreCase(m_address1)
					&& address2.getText().toString().equalsIgnoreCase(m_address2)
					&& zip.getText().toString().equalsIgnoreCase(m_zip)) {
				
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			} else {
				// Called after a successful save, address is the refetched copy, so this prompt
				// appears only if the stored values differ from the form.
				final AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(getString(R.string.discard_title));
				adb.setMessage(getString(R.string.discard_message));
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
		            public void onClick(DialogInterface dialog, int which) {
		            	finish();
		            	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		            }
		        });
				
				adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				adb.show();
			}
		} else {
			if (firstname.getText().toString().equalsIgnoreCase("")
					&& lastname.getText().toString().equalsIgnoreCase("")
					&& phone.getText().toString().equalsIgnoreCase("")
					&& company.getText().toString()
							.equalsIgnoreCase("")
					&& currentCountry == -1
					// With no country chosen there is no region list to look in.
					&& currentRegion == -1 && region.getText().toString().equalsIgnoreCase("")
					&& city.getText().toString().equalsIgnoreCase("")
					&& address1.getText().toString().equalsIgnoreCase("")
					&& address2.getText().toString().equalsIgnoreCase("")
					&& zip.getText().toString().equalsIgnoreCase("")) {
				
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				
			} else {
				final AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(getString(R.string.discard_title));
				adb.setMessage(getString(R.string.discard_message));
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
		            public void onClick(DialogInterface dialog, int which) {
		            	finish();
		            	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		            }
		        });
				
				adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				adb.show();
			}
		}
	}
	
	/**
	 * Applies the light typeface to every form field and the regular one to the first text view
	 * found in the window's decor outside the content area.
	 */
	private void overrideFonts(){
		Typeface.createFromAsset(getAssets(), "Ubuntu-R.ttf");
		Typeface.createFromAsset(getAssets(), "Ubuntu-B.ttf"); 
		Typeface font_lite = Typeface.createFromAsset(getAssets(), "Ubuntu-L.ttf");
		View decorView = findViewById(android.R.id.content);
		ViewParent root = decorView.getParent();
		
		setCustomFontToActionBarTab(root, "Ubuntu-R.ttf");
		
		firstname.setTypeface(font_lite);
		lastname.setTypeface(font_lite);
		company.setTypeface(font_lite);
		zip.setTypeface(font_lite);
		city.setTypeface(font_lite);						
		address1.setTypeface(font_lite);	
		address2.setTypeface(font_lite);		
		spb_region_name.setTypeface(font_lite);
		spb_cou_name.setTypeface(font_lite);		
		captionPhone.setTypeface(font_lite);
		captionRegion.setTypeface(font_lite);
		captionAddress.setTypeface(font_lite);	
		phone.setTypeface(font_lite);
		region.setTypeface(font_lite);	
	}
	
	/**
	 * The action bar home arrow follows the same path as the back key, through the unsaved-changes
	 * check.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	Finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Searches the view tree depth-first, gives the first TextView it finds the named font and
	 * returns true to stop the search. Subtrees whose root is the content view are not searched,
	 * so only views outside the form, such as the action bar title, can be reached.
	 */
	private boolean setCustomFontToActionBarTab(Object root, String font)
    {
        if (root instanceof TextView) {
            TextView abTextView = (TextView) root;
            Typeface tf = Typeface.createFromAsset(getAssets(), font);
            abTextView.setTypeface(tf);
        } else if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            if(vg.getId() != android.R.id.content) {	
	            for (int i = 0; i < vg.getChildCount(); i++) {
	                if (setCustomFontToActionBarTab(vg.getChildAt(i), font))
	                    return true;
	            }
            }
            return false;
        } else {
            return false;
        }
        return true;
    }
	
	/* ////// Edit Address Task ////// //  */
			
	private SaveTask mSaveTask = null;
	/**
	 * Saves the form on a background thread behind a progress dialog and reports the server's
	 * answer on the UI thread.
	 */
	public class SaveTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Long id = null;
			// The id is null when no address exists yet, so the save call gets no existing entity
			// id.
			if (address != null) {
				id =  Long.valueOf(address.getEntity_id());
			}
			// A blank company or second street line is sent as null rather than as an empty
			// string.
			String company_val = null;
			if (!company.getText().toString().equalsIgnoreCase("")) {
				company_val = company.getText().toString();
			}
			String region_val = null;
			// Only the free-text field on screen counts; one hidden by a country with regions does not.
			if (region.getVisibility() == View.VISIBLE && !region.getText().toString().equalsIgnoreCase("")) {
				region_val = region.getText().toString();
			}
			Long region_id = null;
			// region_id is looked up only when a region is picked; currentRegion indexes the
			// regionAdapter built for the current country.
			if (currentRegion != -1) {
				region_id = Long.valueOf(regionAdapter.getItem(currentRegion).getId());
			}
			String street2_val = null;
			if (!address2.getText().toString().equalsIgnoreCase("")) {
				street2_val = address2.getText().toString();
			}
			
			// The last two arguments flag the address as billing or as shipping: exactly one is
			// true and the other is null, depending on address_type.
			actionDS = mApp.getCustomer().saveAddress(id, 
						firstname.getText().toString(), 
						lastname.getText().toString(),
						company_val, 
						coAdapter.getItem(currentCountry).getCode(),
						region_val,
						region_id,
						city.getText().toString(),
						address1.getText().toString(),
						street2_val,
						zip.getText().toString(),
						phone.getText().toString(),
						(address_type == ADDRESS_BILLING)?Boolean.valueOf(true):null,
						(address_type != ADDRESS_BILLING)?Boolean.valueOf(true):null
					);
			// Addresses are refetched after saving so that Finish, when it runs on success,
			// compares the form against the stored values.
			mApp.getCustomer().fetchCustomerAddress();
			if (address_type == ADDRESS_BILLING) {
				address = mApp.getCustomer().getBillingAddress();
			} else {
				address = mApp.getCustomer().getShippingAddress();
			}
			// Always returns true; whether the save worked is decided in onPostExecute from
			// actionDS.
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(AddressDetailsActivity.this);
			// The dialog cannot be cancelled, so the user cannot touch the form until the task
			// ends and dismisses it.
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.pleasewait));
			progress.setTitle(getString(R.string.addresssave_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The reference is cleared first so that a later save can start a new task.
			mSaveTask = null;	
			progress.dismiss();
			try {
				// Only "success" closes the screen, through Finish; "error" shows the server's
				// text and keeps the form open, and any other status shows a generic message.
				if (actionDS.getStatus().equalsIgnoreCase("success")) {
					Toaster.log(getApplicationContext(), "Address Updated Successfully");
					
					Toast.makeText(AddressDetailsActivity.this, actionDS.getText(),
							Toast.LENGTH_SHORT).show();
					
					Finish();
					
				} else if (actionDS.getStatus().equalsIgnoreCase("error")) {
					Toaster.log(getApplicationContext(), "Updating Address Failed.");
					
					Toast.makeText(AddressDetailsActivity.this, actionDS.getText(),
							Toast.LENGTH_SHORT).show();
					
				} else {
					Toaster.log(getApplicationContext(), "Some other error occured");
					
					Toast.makeText(AddressDetailsActivity.this, getString(R.string.error_generic_srv),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toaster.log(getApplicationContext(), "error connecting to server");
			}
		}

		@Override
		protected void onCancelled() {
			// Cleanup on cancel matches onPostExecute, so the spinner is always dismissed and a
			// new save can start.
			mSaveTask = null;		
			progress.dismiss();
		}
	}
}
