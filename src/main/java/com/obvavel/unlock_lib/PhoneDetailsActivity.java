/*
 * An Android screen for building or editing a phone request: the user picks a manufacturer, model,
 * country and carrier from dialog lists and types a 15-digit IMEI. The result is handed to the
 * app-wide service object by a background task. Each pick is held as a list position, with -1
 * meaning none, in four fields that the click handlers, initUI, save, the task and Finish all
 * read. Choosing a new manufacturer or country clears the model or carrier that depends on it.
 * initUI prefills from the service when it already holds a model, and can lock the manufacturer
 * and model from numeric string resources. Back and up both go through Finish, which asks before
 * discarding changes.
 */
package com.obvavel.unlock_lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.configuration.ds.CarrierDS;
import com.obvavel.magento.configuration.ds.CountryDS;
import com.obvavel.magento.configuration.ds.ManufacturerDS;
import com.obvavel.magento.configuration.ds.ModelDS;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.utils.NetworkState;
import com.obvavel.utils.Toaster;
import com.squareup.picasso.Picasso;

public class PhoneDetailsActivity extends SherlockActivity {
	/**
	 * Shared app instance whose getService() holds the stored request; initUI, Finish and the task
	 * all read it.
	 */
	MagentoidApp mApp = MagentoidApp.getInstance();

	/**
	 * manuAdapter and coAdapter are built once in onCreate. modelAdapter and carrAdapter are
	 * rebuilt from the current manufacturer's or country's list, so their positions only make
	 * sense against the current parent pick.
	 */
	private ManufacturersListAdapter manuAdapter;
	private CarriersListAdapter carrAdapter;
	private CountriesListAdapter coAdapter;
	private ModelsListAdapter modelAdapter;

	private TextView spb_carr_name;
	private TextView spb_mod_name;
	private TextView spb_cou_name;
	private TextView spb_man_name;
	private View spb_carriers;
	private View spb_models;
	private View spb_manufacturers;
	private ImageView sbp_carr_downimg;
	private ImageView sbp_mod_downimg;
	private ImageView sbp_man_downimg;
	private TextView spb_carrier_desc;
	private TextView spb_model_desc;
	private TextView spb_imei_desc;
	private EditText imei;

	/**
	 * Positions into the adapters above. save rejects -1, and Finish treats all four at -1 with an
	 * empty IMEI as an untouched new request.
	 */
	private int currentManufacturer = -1;
	private int currentCountry = -1;
	private int currentModel = -1;
	private int currentCarrier = -1;
	private ImageView spb_man_logo;
	/**
	 * Set when save starts a check; cleared again in onPostExecute or onCancelled.
	 */
	private CheckAvailabilityTask mAvailabilityTask = null;
	private ProgressDialog progress;

	/**
	 * Hardware back gets the same discard check as the action bar up arrow.
	 */
	@Override
	public void onBackPressed() {
		Finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonedetails);

		// Reports a screen view to the analytics tracker.
		Tracker t = ((MagentoidApp) getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
		t.setScreenName("com.obvavel.imei_unlocker.PhoneDetailsActivity");
		t.send(new HitBuilders.AppViewBuilder().build());


		// Manufacturers and countries need no parent pick, so their adapters exist from the start;
		// models and carriers wait for a choice.
		manuAdapter = new ManufacturersListAdapter(
				getApplicationContext());

		coAdapter = new CountriesListAdapter(
				getApplicationContext());

		spb_man_logo = (ImageView) findViewById(R.id.spb_man_logo);
		spb_man_name = (TextView) findViewById(R.id.spb_man_name);
		spb_models = findViewById(R.id.spb_models);
		spb_manufacturers = findViewById(R.id.spb_manufacturers);
		spb_carriers = findViewById(R.id.spb_carriers);
		sbp_carr_downimg = (ImageView) findViewById(R.id.sbp_carr_downimg);
		sbp_mod_downimg = (ImageView) findViewById(R.id.sbp_mod_downimg);
		sbp_man_downimg = (ImageView) findViewById(R.id.imageView2);
		spb_carrier_desc = (TextView) findViewById(R.id.spb_carrier_desc);
		spb_model_desc = (TextView) findViewById(R.id.spb_model_desc);
		spb_imei_desc = (TextView) findViewById(R.id.spb_imei_desc);
		imei = (EditText) findViewById(R.id.address2);

		findViewById(R.id.spb_manufacturers).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {
						// Clears a "required" error that save may have set, before the list
						// reopens.
						spb_man_name.setError(null);
						AlertDialog adb = new AlertDialog.Builder(
								PhoneDetailsActivity.this).setAdapter(manuAdapter,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												// Picking the same manufacturer again skips the
												// reset, so the chosen model survives.
												if (currentManufacturer != which) {
													currentManufacturer = which;
													spb_man_name
													.setText(manuAdapter.getItem(which).getName());
													spb_man_name.setTextColor(getResources().getColor(R.color.black));
													spb_man_logo.setVisibility(View.VISIBLE);
													Picasso.with(PhoneDetailsActivity.this).load(manuAdapter.getItem(which).getImageurl()).into(spb_man_logo);

													// The old model position indexes the previous
													// manufacturer's list, so it is cleared. The models
													// row is enabled only if the new manufacturer has at
													// least one model. With zero models, the row is
													// disabled and shows the empty prompt.
													currentModel = -1;
													if(manuAdapter.getItem(currentManufacturer).getModels().size() > 0){ //models exist
														spb_models.setEnabled(true);
														sbp_mod_downimg.setVisibility(View.VISIBLE);
														spb_mod_name.setText(R.string.prompt_models);		
														spb_mod_name.setTextColor(getResources().getColor(R.color.unlocker_hint));			
													}
													else {
														spb_models.setEnabled(false);
														sbp_mod_downimg.setVisibility(View.GONE);
														spb_mod_name.setText(R.string.prompt_models_empty);
														spb_mod_name.setTextColor(getResources().getColor(R.color.unlocker_hint));			
													}
													dialog.dismiss();
												}
											}
										}).create();
						adb.show();
					}
				});


		spb_mod_name = (TextView) findViewById(R.id.spb_mod_name);

		findViewById(R.id.spb_models).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {

						spb_mod_name.setError(null);
						// The row's enabled flag gates the dialog; while it is disabled, a toast
						// is shown instead.
						if(spb_models.isEnabled()){
							// Rebuilt on every opening from the current manufacturer. The chosen
							// position therefore indexes this adapter, which the task and Finish
							// read later.
							modelAdapter = new ModelsListAdapter(
									getApplicationContext(), manuAdapter.getItem(currentManufacturer).getModels());
							AlertDialog adb = new AlertDialog.Builder(
									PhoneDetailsActivity.this).setAdapter(modelAdapter,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													currentModel = which;
													spb_mod_name
													.setText(modelAdapter.getItem(which).getName());
													spb_mod_name.setTextColor(getResources().getColor(R.color.black));
													dialog.dismiss();
												}
											}).create();
							adb.show();
						}
						else{
							Toast.makeText(PhoneDetailsActivity.this, getString(R.string.toast_model_first),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		spb_cou_name = (TextView) findViewById(R.id.spb_cou_name);

		findViewById(R.id.spb_countries).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {

						spb_cou_name.setError(null);
						AlertDialog adb = new AlertDialog.Builder(
								PhoneDetailsActivity.this).setAdapter(coAdapter,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												// A new country invalidates the carrier position.
												// The carriers row is enabled here without checking
												// how many carriers the country has.
												if (currentCountry != which) {
													currentCarrier = -1;
													currentCountry = which;
													spb_cou_name
													.setText(coAdapter.getItem(which).getName());
													spb_cou_name.setTextColor(getResources().getColor(R.color.black));
													spb_carriers.setEnabled(true);
													sbp_carr_downimg.setVisibility(View.VISIBLE);
													spb_carr_name.setText(R.string.prompt_carriers);		
													spb_carr_name.setTextColor(getResources().getColor(R.color.unlocker_hint));
													dialog.dismiss();

												}
											}
										}).create();
						adb.show();
					}
				});

		spb_carr_name = (TextView) findViewById(R.id.spb_carr_name);
		findViewById(R.id.spb_carriers).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View view) {

						spb_carr_name.setError(null);
						// Same gating as the models row: the row is disabled until a country is
						// picked.
						if(spb_carriers.isEnabled())
						{
							carrAdapter = new CarriersListAdapter(
									getApplicationContext(), coAdapter.getItem(currentCountry).getCarriers());
							AlertDialog adb = new AlertDialog.Builder(
									PhoneDetailsActivity.this).setAdapter(carrAdapter,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													currentCarrier = which;
													spb_carr_name
													.setText(carrAdapter.getItem(which).getName());
													spb_carr_name.setTextColor(getResources().getColor(R.color.black));

													dialog.dismiss();
												}
											}).create();
							adb.show();
						}
						else{
							Toast.makeText(PhoneDetailsActivity.this, getString(R.string.toast_carrier_first),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Shows the title and the up arrow but hides the home icon; taps on up arrive in
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));

		// Both calls use the views found above. initUI runs last, so its restored or locked picks
		// replace the -1 defaults.
		overrideFonts();
		initUI();

		findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				save(); 
			}
		});
	}

	/**
	 * Hides the keyboard, then runs every check without stopping at the first failure, so all
	 * errors show at once. Each failing check calls requestFocus, so focus ends on the last
	 * failing field. Manufacturer is checked before model and country before carrier, so only the
	 * first missing field of each pair is flagged.
	 */
	private void save() {
		InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(imei.getWindowToken(), 0);
		boolean cancel = false;
		spb_mod_name.setError(null);
		spb_man_name.setError(null);
		if(currentManufacturer == -1){
			spb_man_name.setError(getString(R.string.error_field_required));
			spb_man_name.requestFocus();
			cancel = true;
		}
		else if(currentModel == -1){
			spb_mod_name.setError(getString(R.string.error_field_required));
			spb_mod_name.requestFocus();
			cancel = true;
		}

		spb_cou_name.setError(null);
		spb_carr_name.setError(null);

		if(currentCountry == -1){
			spb_cou_name.setError(getString(R.string.error_field_required));
			spb_cou_name.requestFocus();
			cancel = true;
		}
		else if(currentCarrier == -1){
			spb_carr_name.setError(getString(R.string.error_field_required));
			spb_carr_name.requestFocus();
			cancel = true;
		}

		imei.setError(null);
		// An empty field gets the "required" error; a non-empty one must pass the IMEI check.
		if (imei.getText().toString().equalsIgnoreCase("")) {
			imei.setError(getString(R.string.error_field_required));
			imei.requestFocus();
		    cancel = true;
	    } else if (!isIMEI(imei.getText().toString())) {
	    	imei.setError(getString(R.string.error_invalid_imei));
	    	imei.requestFocus();
	    	cancel = true;
	    }
		if(!cancel){
			// The task starts only when every check passed and a network is available; otherwise
			// the no-internet alert is shown.
			if(NetworkState.isNetworkAvailable(this)){
				mAvailabilityTask = new CheckAvailabilityTask();
		        mAvailabilityTask.execute((Void) null);
			}
			else
				NetworkState.noInternetAlert(this);
		}
	}

	/**
	 * doInBackground passes the four picked items and the IMEI text to the service's setService.
	 * Its Boolean is always true; onPostExecute reads the outcome from the service's availability
	 * status instead.
	 */
	public class CheckAvailabilityTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
			mApp.getService().setService(
					new ManufacturerDS(manuAdapter.getItem(currentManufacturer)),
					new ModelDS(modelAdapter.getItem(currentModel)),
					new CarrierDS(carrAdapter.getItem(currentCarrier)),
					new CountryDS(coAdapter.getItem(currentCountry)),
					imei.getText().toString());
            return true;
        }

        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	
        	// The spinner cannot be cancelled, so the picks cannot change while the task runs. It
        	// is kept in a field so onPostExecute or onCancelled can dismiss it.
        	progress = new ProgressDialog(PhoneDetailsActivity.this);
        	progress.setCancelable(false);
            progress.setMessage(getString(R.string.pleasewait));
            progress.setTitle(getString(R.string.availability_progress));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAvailabilityTask = null;
            
            progress.dismiss();
            try{
				// The status is compared ignoring case. "success" leaves through Finish; "error"
				// only logs; any other value logs and shows a generic toast. Any exception, such
				// as a null availability or status, is caught and logged.
				if(mApp.getService().getAvailability().getStatus().equalsIgnoreCase("success")){
					Toaster.log(getApplicationContext(), "Availability Check Successfull");
					Finish();
				}
				else if (mApp.getService().getAvailability().getStatus().equalsIgnoreCase("error")){
					Toaster.log(getApplicationContext(), "Availability Check Failed.");
				}
				else{
					Toaster.log(getApplicationContext(), "Some other error occured");
					Toast.makeText(PhoneDetailsActivity.this, getString(R.string.error_generic_srv),
							Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e){
				e.printStackTrace();
				Toaster.log(getApplicationContext(), "error connecting to server");
			}
        }

        /**
         * Clears the task reference and removes the spinner, as onPostExecute does.
         */
        @Override
        protected void onCancelled() {
            mAvailabilityTask = null;
            progress.dismiss();
        }
    }

	/**
	 * Sums the decimal digits of n; for 0 or a negative n the loop never runs and the result is 0.
	 * For example, 16 gives 1 + 6 = 7. Here it reduces a doubled digit, at most 18, to one digit.
	 */
	private int sumDig(int n) {
	     int a = 0;
	     while(n > 0) {
	        a = a + n % 10;
	        n = n / 10;
	     }
		 return a;
	}
	/**
	 * Parses the whole string as a long, so non-numeric text fails. It then needs exactly 15
	 * characters and runs a Luhn check. i starts at 15 for the rightmost digit, so i is each
	 * digit's position from the left, and digits at even positions are doubled. For
	 * 490154203237518, the even-position digits 9,1,4,0,2,7,1 double to 18,2,8,0,4,14,2, whose
	 * digit sums total 30. The odd-position digits total 30, giving 60, which divides by 10, so
	 * the string is accepted.
	 */
	private Boolean isIMEI(String IMEI) {
		long n;
		try{
			n = Long.parseLong(IMEI);
		}
		catch (NumberFormatException e){
			return false;
		}
		
		if(IMEI.length() == 15) {
			int d, s = 0;
	
			for(int i = 15; i >= 1; i--) {
				d = (int)(n % 10);
				if(i % 2 == 0)
					d = 2 * d;
				s = s + sumDig(d);
				n = n / 10;
			}
			if(s % 10 == 0)
				return true;
		}
		return false;
	}

	/**
	 * Each limit is read from a string resource. A non-numeric value stays -1, and only values
	 * above zero are applied below.
	 */
	private void initUI() {
		long limit_manufacturerid = -1;
		try {
			limit_manufacturerid = Long.parseLong(getResources().getString(R.string.limit_manufacturerid));
		} catch(NumberFormatException nfe) {
			// not a number: stays -1
		}

		long limit_modelid = -1;
		try {
			limit_modelid = Long.parseLong(getResources().getString(R.string.limit_modelid));
		} catch(NumberFormatException nfe) {
			// not a number: stays -1
		}

		long limit_modelid2 = -1;
		try {
			limit_modelid2 = Long.parseLong(getResources().getString(R.string.limit_modelid2));
		} catch(NumberFormatException nfe) {
			// not a number: stays -1
		}


		// New request: every row shows its prompt, and the model and carrier rows stay disabled
		// until their parent is picked. An IMEI already in the service is still prefilled.
		if(mApp.getService().getModel()==null){ // its a new request
			spb_man_name.setText(getString(R.string.prompt_manufacturer));
			spb_man_name.setTextColor(getResources().getColor(R.color.unlocker_hint));

			spb_mod_name.setText(getString(R.string.prompt_model_first));
			spb_models.setEnabled(false);
			spb_mod_name.setTextColor(getResources().getColor(R.color.unlocker_hint));

			spb_cou_name.setText(getString(R.string.prompt_countries));
			spb_cou_name.setTextColor(getResources().getColor(R.color.unlocker_hint));

			spb_carr_name.setText(getString(R.string.prompt_carrier_first));
			spb_carriers.setEnabled(false);
			sbp_mod_downimg.setVisibility(View.GONE);
			spb_carr_name.setTextColor(getResources().getColor(R.color.unlocker_hint));
			sbp_carr_downimg.setVisibility(View.GONE);
			spb_man_logo.setVisibility(View.GONE);
			if (mApp.getService().getIMEI()!=null)
				imei.setText(mApp.getService().getIMEI().toString());
		}
		else{
			// Editing: names come from the stored items, and positions are found by looking up
			// their ids in the adapters. The carrier and model adapters are built from the
			// restored country and manufacturer, so the positions index the right lists. A
			// NullPointerException stops the restore, keeping whatever was set before it.
			try{
				imei.setText(mApp.getService().getIMEI().toString());

				spb_cou_name.setText(mApp.getService().getCountry().getName());
				currentCountry = coAdapter.getIndex(Long.valueOf(mApp.getService().getCountry().getId()));

				carrAdapter = new CarriersListAdapter(
						getApplicationContext(), coAdapter.getItem(currentCountry).getCarriers());

				spb_carr_name.setText(mApp.getService().getCarrier().getName());
				currentCarrier = carrAdapter.getIndex(Long.valueOf(mApp.getService().getCarrier().getId()));

				spb_man_name.setText(mApp.getService().getManufacturer().getName());
				currentManufacturer = manuAdapter.getIndex(Long.valueOf(mApp.getService().getManufacturer().getId()));
				Picasso.with(this).load(mApp.getService().getManufacturer().getImageurl()).into(spb_man_logo);

				modelAdapter = new ModelsListAdapter(
						getApplicationContext(), manuAdapter.getItem(currentManufacturer).getModels());
				spb_mod_name.setText(mApp.getService().getModel().getName());
				currentModel = modelAdapter.getIndex(Long.valueOf(mApp.getService().getModel().getId()));
			}
			catch (NullPointerException e){
				e.printStackTrace();
			}
		}
		// A fixed manufacturer overrides any restored one and locks its row. A fixed model with no
		// second model id also locks the model row. In every other case the models row stays
		// selectable.
		if (limit_manufacturerid>0) {

			spb_man_name.setText(manuAdapter.getName(limit_manufacturerid));
			currentManufacturer = manuAdapter.getIndex(limit_manufacturerid);
			sbp_man_downimg.setVisibility(View.GONE);
			spb_manufacturers.setEnabled(false);
			Picasso.with(this).load(manuAdapter.getImageurl(limit_manufacturerid)).into(spb_man_logo);
			spb_man_logo.setVisibility(View.VISIBLE);
			modelAdapter = new ModelsListAdapter(
					getApplicationContext(), manuAdapter.getItem(currentManufacturer).getModels());
			if (limit_modelid>0) {
				if (limit_modelid2==-1) {
					spb_model_desc.setVisibility(View.GONE);
					spb_mod_name.setText(modelAdapter.getName(limit_modelid));
					currentModel = modelAdapter.getIndex(limit_modelid);
					spb_models.setEnabled(false);
					sbp_mod_downimg.setVisibility(View.GONE);
					spb_mod_name.setTextColor(getResources().getColor(R.color.unlocker_hint));
				} else {
					spb_models.setEnabled(true);
					sbp_mod_downimg.setVisibility(View.VISIBLE);
					spb_mod_name.setTextColor(getResources().getColor(R.color.black));
				}
			} else {
				spb_models.setEnabled(true);
				sbp_mod_downimg.setVisibility(View.VISIBLE);
				spb_mod_name.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	/**
	 * With a stored model, the screen is editing, and it closes quietly only if the IMEI and all
	 * four ids match the stored request. Otherwise it is a new request and closes quietly only
	 * when nothing was entered. Every other case asks first; OK closes the screen and Cancel
	 * stays.
	 */
	private void Finish() {
		if(mApp.getService().getModel()!=null){ //back while editing
			// Ids are compared case-insensitively with the stored request. Any difference, or a
			// model or carrier cleared by a new manufacturer or country, leads to the discard prompt.
			if(imei.getText().toString().equalsIgnoreCase(mApp.getService().getIMEI().toString()) 
					&&
					manuAdapter.getItem(currentManufacturer).getId().equalsIgnoreCase(mApp.getService().getManufacturer().getId()) 
					&&
					currentModel != -1 && modelAdapter.getItem(currentModel).getId().equalsIgnoreCase(mApp.getService().getModel().getId()) 
					&&
					coAdapter.getItem(currentCountry).getId().equalsIgnoreCase(mApp.getService().getCountry().getId()) 
					&&
					currentCarrier != -1 && carrAdapter.getItem(currentCarrier).getId().equalsIgnoreCase(mApp.getService().getCarrier().getId())
					){
				// The slide animation is applied right after finish so the screen leaves towards
				// the right.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			else {
				AlertDialog.Builder adb=new AlertDialog.Builder(this);
				adb.setTitle(getString(R.string.discard_title));
				adb.setMessage(getString(R.string.discard_message));
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
				adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				adb.show();
			}
		} else{ //add a new one
			// Any single pick or any IMEI text counts as unsaved input.
			if (imei.getText().toString().equalsIgnoreCase("")
					&& currentManufacturer == -1
					&& currentModel == -1
					&& currentCountry == -1
					&& currentCarrier == -1) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				AlertDialog.Builder adb=new AlertDialog.Builder(this);
				adb.setTitle(getString(R.string.discard_title));
				adb.setMessage(getString(R.string.discard_message));
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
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
	 * Loads Ubuntu faces from assets: the regular face for the IMEI field and the light face for
	 * the labels and descriptions.
	 */
	private void overrideFonts() {
		Typeface font = Typeface.createFromAsset(getAssets(), "Ubuntu-R.ttf");
		Typeface.createFromAsset(getAssets(),
				"Ubuntu-B.ttf");
		Typeface font_lite = Typeface.createFromAsset(getAssets(),
				"Ubuntu-L.ttf");
		// Starts from the content view's parent, so the search reaches the action bar views beside
		// the content.
		ViewParent rootView = findViewById(android.R.id.content).getParent();

		setCustomFontToActionBarTab(rootView,
				"Ubuntu-R.ttf");
		spb_man_name.setTypeface(font_lite);
		spb_mod_name.setTypeface(font_lite);
		spb_cou_name.setTypeface(font_lite);
		spb_carr_name.setTypeface(font_lite);
		spb_carrier_desc.setTypeface(font_lite);
		spb_model_desc.setTypeface(font_lite);
		spb_imei_desc.setTypeface(font_lite);
		imei.setTypeface(font);
	}

	/**
	 * The up arrow goes through the same discard check as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Depth-first search that sets the font on the first TextView found and reports whether one
	 * was found. The content group is skipped, so the screen's own labels keep their fonts. A
	 * fresh Typeface is created from assets each time a TextView is hit.
	 */
	private boolean setCustomFontToActionBarTab(Object root,
			String font) {
		boolean found = false;
		if (root instanceof TextView) {
			TextView actionBarTitle = (TextView) root;
			Typeface tf = Typeface.createFromAsset(getAssets(), font);
			actionBarTitle.setTypeface(tf);
			return true;
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			if (group.getId() != android.R.id.content) {
				for (int i = 0; i < group.getChildCount(); i++) {
					if (setCustomFontToActionBarTab(group.getChildAt(i),
							font)) {
						found = true;
						break;
					}
				}
			}
			return found;
		}
		return found;
	}
}
