/*
 * Shows the dashboard screen: it inflates the layout, sets custom typefaces, fills in the device
 * IMEI, model, user name and model image, and reports a screen view to the analytics tracker.
 * Quick-link buttons either open a web page or replace MainActivity's content frame with another
 * fragment and check the matching drawer item. A Timer started in onCreateView fires at once and
 * then every ten minutes. While the customer is logged in, each tick starts a pending-orders task
 * and a completed-orders task, each only if none of that kind is in flight. Each task fetches into
 * the shared app customer off the main thread, then fills its horizontal list; onPause and onStop
 * cancel running tasks, and onDestroyView stops the timer.
 */
package com.obvavel.unlock_lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.utils.AppRater;
import com.obvavel.utils.RoundedTransformationBuilder;
import com.obvavel.utils.SysPhone;
import com.obvavel.utils.Toaster;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import it.sephiroth.android.library.widget.HListView;

import java.util.Timer;
import java.util.TimerTask;

public class DashboardFragment extends SherlockFragment{
	/**
	 * Shared application singleton; every read of customer, service and configuration below goes
	 * through it.
	 */
	MagentoidApp mApp = MagentoidApp.getInstance();
	
	/**
	 * Each task field is non-null while that task is in flight, and the timer will not start
	 * another of the same kind until it is reset to null.
	 */
	private RefreshPendingOrdersTask mRefreshPendingOrdersTask = null;
	private RefreshCompletedOrdersTask mRefreshCompletedOrdersTask = null;
	
	HListView lv_pending = null;
	HListView lv_completed = null;
	TextView txtnopendingorders = null;
	TextView txtcompletedorders = null;
	/**
	 * Created anew in each onCreateView and cancelled in onDestroyView, so its lifetime matches
	 * the view's.
	 */
	private Timer myTimer;
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after a
	 * configuration change or process restart.
	 */
	public DashboardFragment(){
		//empty constructor
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment manager attaches the returned view to the
	    // container itself.
	    final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
	    lv_pending =  (HListView)  view.findViewById(R.id.lv_pending);
	    txtnopendingorders = (TextView) view.findViewById(R.id.txtnopendingorders);
	    txtcompletedorders = (TextView) view.findViewById(R.id.txtcompletedorders);
	    lv_completed =  (HListView)  view.findViewById(R.id.lv_completed); 
	    // A screen-view hit is sent on every view creation, including each time the dashboard is
	    // shown again after being replaced.
	    Tracker tr = ((MagentoidApp)this.getActivity().getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
		tr.setScreenName("com.obvavel.imei_unlocker.MainActivity.DashboardFragment");
		tr.send(new HitBuilders.AppViewBuilder().build());
	    // All three helpers look up views in the freshly inflated layout; setupUI runs last so it
	    // can overwrite the name text and hide the IMEI row.
	    overrideFonts(view);
	    readSysData(view);
	    setupUI(view);
	    
	    view.findViewById(R.id.terms_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_terms)));
				startActivity(browserIntent);
			}
		});
	    view.findViewById(R.id.about_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_about)));
				startActivity(browserIntent);
			}
		});
	    view.findViewById(R.id.unlock_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The drawer index set after the commit keeps the side menu in step with the shown
				// fragment: 1 for unlock, 2 for orders, 4 for assistance.
				FragmentTransaction ft = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                UnlockFragment fragment3 = new UnlockFragment();
                ft.replace(R.id.content_frame, fragment3);
                ft.commit();
                ((MainActivity) getActivity()).listview.setItemChecked(1, true);
			}
		});
	    view.findViewById(R.id.unlock_thisphone_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Three paths: a service whose IMEI differs from this device asks for
				// confirmation, a matching or IMEI-less service proceeds directly, and a missing
				// service proceeds as well.
				if(mApp.getService()!= null){
					// String.valueOf turns the stored IMEI into text before a case-insensitive
					// comparison with the device IMEI.
					if(mApp.getService().getIMEI()!= null &&  !String.valueOf(mApp.getService().getIMEI()).equalsIgnoreCase(SysPhone.getIMEI(getActivity()))){
						// the current service belongs to another IMEI: ask before replacing it
						AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
					    adb.setTitle(getString(R.string.alertoverrideservice_title));
					    adb.setMessage(getString(R.string.alertoverrideservice_description,String.valueOf(mApp.getService().getIMEI())));
					    adb.setIcon(android.R.drawable.ic_dialog_alert);
					    // OK discards the current service, stores this device's IMEI and opens the
					    // unlock screen; Cancel leaves everything unchanged and stays on the
					    // dashboard.
					    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	mApp.setService(null);
					        	String device_imei = SysPhone.getIMEI(getActivity());
					    		if (device_imei != null) {
					    		    mApp.getService().setIMEI(device_imei);
					    		}
					    		FragmentTransaction ft = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
				                UnlockFragment fragment3 = new UnlockFragment();
				                ft.replace(R.id.content_frame, fragment3);
				                ft.commit();
				                ((MainActivity) getActivity()).listview.setItemChecked(1, true);
					        }
					    });
					    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        }
					    });
					    adb.show();
					}else{
						String device_imei = SysPhone.getIMEI(getActivity());
					    // Only this path checks the format: the IMEI must parse as a long and be
					    // exactly 15 characters, so a 14-digit value or one containing a letter is
					    // not stored, though navigation still happens.
					    if (device_imei != null && DashboardFragment.isLong(device_imei) && device_imei.length()==15) {
					    	mApp.getService().setIMEI(device_imei);
					    }
					    FragmentTransaction ft = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
		                UnlockFragment fragment3 = new UnlockFragment();
		                ft.replace(R.id.content_frame, fragment3);
		                ft.commit();
		                ((MainActivity) getActivity()).listview.setItemChecked(1, true);
					}
				}else{
					String device_imei = SysPhone.getIMEI(getActivity());
				    if (device_imei != null) {
				    	mApp.getService().setIMEI(device_imei);
				    }
				    FragmentTransaction ft = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
	                UnlockFragment fragment3 = new UnlockFragment();
	                ft.replace(R.id.content_frame, fragment3);
	                ft.commit();
	                ((MainActivity) getActivity()).listview.setItemChecked(1, true);
				}
			    
			}
		});
	    view.findViewById(R.id.contact_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                AssistanceFragment fragment4 = new AssistanceFragment();
                ft.replace(R.id.content_frame, fragment4);
                ft.commit();
                ((MainActivity) getActivity()).listview.setItemChecked(4, true);
			}
		});
	    view.findViewById(R.id.account_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guests get a toast and stay on the dashboard instead of opening the orders
				// screen.
				if(!isLogined()){
					Toast.makeText(getActivity(), getString(R.string.menu_notloggedin), Toast.LENGTH_LONG).show();
				}else{
					FragmentTransaction ft = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
	                OrdersFragment fragment2 = new OrdersFragment();
	                ft.replace(R.id.content_frame, fragment2);
	                ft.commit();
	                ((MainActivity) getActivity()).listview.setItemChecked(2, true);
				}
			}
		});
	    view.findViewById(R.id.intructions_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_instructions)));
				startActivity(browserIntent);
			}
		});
	    MyTimerTask myTask = new MyTimerTask();
		myTimer = new Timer();
		// A delay of 0 runs the first refresh immediately; 600000 ms is 10 × 60 × 1000.
		myTimer.scheduleAtFixedRate(myTask, 0, 600000); // 10 minutes
		return view;
	}

	/**
	 * The refresh timer belongs to the view it refreshes, and ends with it.
	 */
	@Override
	public void onDestroyView() {
		myTimer.cancel();
		super.onDestroyView();
	}
	class MyTimerTask extends TimerTask {

		/**
		 * Runs on the Timer's own thread, not the main thread. A new task of each kind starts only
		 * after the previous one's onPostExecute or onCancelled has set its field back to null.
		 */
		public void run() {
		    if(isLogined() && mRefreshPendingOrdersTask==null){
		    	mRefreshPendingOrdersTask = new RefreshPendingOrdersTask();
		    	mRefreshPendingOrdersTask.execute((Void) null);
		    }
		    if(isLogined() && mRefreshCompletedOrdersTask==null){
		    	mRefreshCompletedOrdersTask = new RefreshCompletedOrdersTask();
		    	mRefreshCompletedOrdersTask.execute((Void) null);
		    }
			 
		}
	}
	/**
	 * Fetches the customer's last completed orders in the background and shows them in the
	 * completed list or reports the returned status.
	 */
	public class RefreshCompletedOrdersTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The fetch fills LastCompletedIMEIsDs on the shared customer, which onPostExecute
			// then reads on the main thread.
			mApp.getCustomer().fetchLastCompletedOrderList();
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first, so the next timer tick can start a new task even if the view updates
			// below throw.
			mRefreshCompletedOrdersTask = null;
			try{
				// A missing status is treated as success, so the list is rebuilt from whatever the
				// fetch left in the customer data.
				if(mApp.getCustomer().LastCompletedIMEIsDs.getStatus() == null){
					mApp.getCustomer().LastCompletedIMEIsDs.setStatus("success");
				}
				if(mApp.getCustomer().LastCompletedIMEIsDs.getStatus().equalsIgnoreCase("success")){
					final CompletedListAdapter menuadapter =new CompletedListAdapter(getActivity());
					// The empty-state text is shown first and hidden only when the adapter has
					// rows; with zero rows the list is cleared and the text stays visible.
					txtcompletedorders.setVisibility(View.VISIBLE);
					if(menuadapter.getCount() <= 0){
						lv_completed.setAdapter(null);
					}else{
						txtcompletedorders.setVisibility(View.GONE);
						lv_completed.setAdapter(menuadapter);
					}
					
				}else if(mApp.getCustomer().LastCompletedIMEIsDs.getStatus().equalsIgnoreCase("error")){
					Toaster.log(getActivity(), "Last Completed Orders Fetching Failed.");
					Toast.makeText(getActivity(), mApp.getCustomer().LastCompletedIMEIsDs.getText(), Toast.LENGTH_LONG).show();
				}else{//not success nor error(Server Error)
					Toaster.log(getActivity(), "Some other error occured");
					Toast.makeText(getActivity(), getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception ex){
				ex.printStackTrace();
				Toaster.log(getActivity(), "error connecting to server");
			}
		}

		@Override
		protected void onCancelled() {
			// After cancel, onCancelled runs instead of onPostExecute, so the field must be reset
			// here too or refreshes would stop.
			mRefreshCompletedOrdersTask = null;
		}
	}
	/**
	 * Same flow as the completed-orders task but for pending orders, except that the empty-state
	 * text here is only ever hidden, never made visible again.
	 */
	public class RefreshPendingOrdersTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			mApp.getCustomer().fetchPendingOrderList();
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mRefreshPendingOrdersTask = null;
			try{
				if(mApp.getCustomer().PendingIMEIsDs.getStatus() == null){
					mApp.getCustomer().PendingIMEIsDs.setStatus("success");
				}
				if(mApp.getCustomer().PendingIMEIsDs.getStatus().equalsIgnoreCase("success")){
					final ProgressListAdapter menuadapter =new ProgressListAdapter(getActivity());
					if(menuadapter.getCount() <=0){
						lv_pending.setAdapter(null);
					}else{
						txtnopendingorders.setVisibility(View.GONE);
						lv_pending.setAdapter(menuadapter);
					}
				}else if(mApp.getCustomer().PendingIMEIsDs.getStatus().equalsIgnoreCase("error")){
					Toaster.log(getActivity(), "Pending Orders Fetching Failed.");
					Toast.makeText(getActivity(), mApp.getCustomer().PendingIMEIsDs.getText(), Toast.LENGTH_LONG).show();
				}else{//not success nor error(Server Error)
					Toaster.log(getActivity(), "Some other error occured");
					Toast.makeText(getActivity(), getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception ex){
				ex.printStackTrace();
				Toaster.log(getActivity(), "error connecting to server");
			}
		}

		@Override
		protected void onCancelled() {
			mRefreshPendingOrdersTask = null;
		}
	}
	@Override
    public void onPause() {
        super.onPause();
        // cancel(true) also interrupts the background thread; only RUNNING tasks are cancelled,
        // while PENDING or FINISHED ones are left as they are.
        if(mRefreshPendingOrdersTask !=null && mRefreshPendingOrdersTask.getStatus() == AsyncTask.Status.RUNNING )
        	mRefreshPendingOrdersTask.cancel(true);
        if(mRefreshCompletedOrdersTask !=null && mRefreshCompletedOrdersTask.getStatus() == AsyncTask.Status.RUNNING )
        	mRefreshCompletedOrdersTask.cancel(true);
	}
	@Override
    public void onStop() {
        super.onStop();
		// Repeats the onPause checks; by now any task cancelled there is no longer RUNNING, so
		// each cancel happens at most once.
		if(mRefreshPendingOrdersTask !=null && mRefreshPendingOrdersTask.getStatus() == AsyncTask.Status.RUNNING )
			mRefreshPendingOrdersTask.cancel(true);
		if(mRefreshCompletedOrdersTask !=null && mRefreshCompletedOrdersTask.getStatus() == AsyncTask.Status.RUNNING )
        	mRefreshCompletedOrdersTask.cancel(true);
	}
	
	/**
	 * Logged in only when the customer's flag equals "1" ignoring case; a null customer, data
	 * object or flag is caught and counts as logged out.
	 */
	private Boolean isLogined(){
		try{
			if(mApp.getCustomer().ds.getIsLoggined().equalsIgnoreCase("1")){
				return true;
			}
		}catch(NullPointerException e){
		}
		return false;
	}
	private void setupUI(View view){
		// The model image loads only when a URL is set; any null along the configuration chain is
		// caught and the avatar keeps its layout image.
		final ImageView avatar = (ImageView) view.findViewById(R.id.roundedImageView1);
		try{
        	if(mApp.getConfiguration().ds.getUnlock().getThismodel().getImage_url()!=null){
				  Transformation transformation = new RoundedTransformationBuilder()
				  .borderColor(getResources().getColor(R.color.unlocker_blue))
				  .borderWidthDp(0.5f).circle(true).build();
				  // Picasso loads asynchronously, shows the placeholder until the image arrives,
				  // and crops it to a circle with a 0.5 dp border.
				  Picasso.with(getActivity()).load(mApp.getConfiguration().ds.getUnlock().getThismodel().getImage_url()).placeholder(R.drawable.testphone).transform(transformation).into(avatar,new Callback() {
					
					public void onSuccess() {
					}
					public void onError() {
					}
				});
				
			}
        }catch(NullPointerException e){
        }
		// Logged-in users see their first and last name joined by a space; guests see the guest
		// label.
		if(isLogined()){
			TextView name = (TextView)view.findViewById(R.id.txtname);
			name.setText(mApp.getCustomer().ds.getFirstname()+" "+mApp.getCustomer().ds.getLastname());
		}else{
			TextView name = (TextView)view.findViewById(R.id.txtname);
			name.setText(getString(R.string.guest_user));
		}
		String device_imei = SysPhone.getIMEI(getActivity());
    	// Without a readable IMEI the this-phone button is disabled and the IMEI text hidden, so
    	// the unlock-this-phone flow cannot start.
    	if(device_imei==null){
    		view.findViewById(R.id.unlock_thisphone_button).setEnabled(false);
    		view.findViewById(R.id.txtimei).setVisibility(View.GONE);
    	}
    	// Called on every view creation, so each dashboard visit counts toward the rating prompt.
    	AppRater.dashboard_launched(getActivity());

	}
	/**
	 * True when the whole string parses as a signed long, e.g. "356938035643809" (15 digits, well
	 * under the 19-digit limit) gives true, while "35693A" or "" gives false.
	 */
	public static boolean isLong( String input )
	{
	   try
	   {
	      Long.parseLong( input );
	      return true;
	   }
	   catch( NumberFormatException nfe )
	   {
	     return false;
	   }
	}
	private void readSysData(View view){
		TextView imei = (TextView)view.findViewById(R.id.txtimei);
		// The same IMEI lookup is repeated in setupUI, which hides this view when the value is
		// null.
		imei.setText(SysPhone.getIMEI(view.getContext()));
		TextView txtmodel = (TextView)view.findViewById(R.id.txtmodel);
		txtmodel.setText(SysPhone.getModel());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private void overrideFonts(View view){
		// Typefaces are read from the assets folder on every view creation; createFromAsset throws
		// if a font file is missing.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-R.ttf");
		Typeface font_bold = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-B.ttf");
		Typeface font_lite = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-L.ttf");
		
		TextView name = (TextView)view.findViewById(R.id.txtname);
		name.setTypeface(font_bold);
		TextView imei = (TextView)view.findViewById(R.id.txtimei);
		imei.setTypeface(font);
		TextView model = (TextView)view.findViewById(R.id.txtmodel);
		model.setTypeface(font);
		
		TextView txtquicklinks_label = (TextView)view.findViewById(R.id.txtquicklinks_label);
		txtquicklinks_label.setTypeface(font_bold);
		TextView txtpendingorders_label = (TextView)view.findViewById(R.id.txtpendingorders_label);
		txtpendingorders_label.setTypeface(font_bold);
		
		Button terms_button = (Button)view.findViewById(R.id.terms_button);
		terms_button.setTypeface(font);
		Button unlock_thisphone_button = (Button)view.findViewById(R.id.unlock_thisphone_button);
		unlock_thisphone_button.setTypeface(font_bold);
		Button unlock_button = (Button)view.findViewById(R.id.unlock_button);
		unlock_button.setTypeface(font_bold);
		Button about_button = (Button)view.findViewById(R.id.about_button);
		about_button.setTypeface(font);
		Button intructions_button = (Button)view.findViewById(R.id.intructions_button);
		intructions_button.setTypeface(font);
		Button contact_button = (Button)view.findViewById(R.id.contact_button);
		contact_button.setTypeface(font);
		Button account_button = (Button)view.findViewById(R.id.account_button);
		account_button.setTypeface(font);
		
		// This local shadows the field of the same name, but both point to the view with the same
		// id.
		TextView txtnopendingorders = (TextView)view.findViewById(R.id.txtnopendingorders);
		txtnopendingorders.setTypeface(font_lite);
		TextView txtcompletedorders = (TextView)view.findViewById(R.id.txtcompletedorders);
		txtcompletedorders.setTypeface(font_lite);
		TextView txtcompletedorders_label = (TextView)view.findViewById(R.id.txtcompletedorders_label);
		txtcompletedorders_label.setTypeface(font_bold);
		
	}

}
