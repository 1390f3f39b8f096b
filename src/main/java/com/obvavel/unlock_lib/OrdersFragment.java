/*
 * Shows the customer's order counts and a paged order list inside MainActivity. The first page is
 * fetched when the first view is created, and each load-more click fetches the next page from
 * offset. On success, initOrders appends the new rows and updates the counts and caption. The
 * fragment is retained, so the adapter, offset and any running task survive the activity being
 * recreated. onCreateView then redraws the held orders into the new views and re-shows progress,
 * and onDestroyView dismisses it. RefreshTask stores its result in OrdersDs, which onPostExecute
 * reads on the main thread.
 */
package com.obvavel.unlock_lib;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.ds.AddressItemDS;
import com.obvavel.magento.customer.ds.OrdersDS;
import com.obvavel.utils.NetworkState;
import com.obvavel.utils.Toaster;

import java.util.ArrayList;

public class OrdersFragment extends SherlockFragment 
{	
	/**
	 * Static, so one app reference is shared by every instance of this fragment.
	 */
	static 		MagentoidApp 	mApp = MagentoidApp.getInstance();
	private 	TextView 		all = null;
	private 	TextView 		all_caption = null;
	private 	TextView 		pending = null;
	private 	TextView 		pending_caption = null;
	private 	TextView 		completed = null;
	private 	TextView 		completed_caption = null;
	private 	TextView 		found = null;
	private 	TextView 		found_caption = null;
	/**
	 * Non-null only while a fetch runs; onCreateView checks it to decide whether to show progress
	 * again or start a fetch.
	 */
	private 	RefreshTask 	mRefreshTask = null;
	private 	Button 			load_more = null;
	private 	ProgressDialog 	progress;
	private 	OrdersDS 		OrdersDs;
	
	private 	ViewGroup 		orderlist = null;
	private 	OrderListAdapter srvAdapter; 
	AddressItemDS 			address_billing;
	AddressItemDS 			address_shipping;
	
	/**
	 * Number of orders already loaded and drawn; zero means the next fetch is the first page.
	 */
	private int offset = 0;
	
	public OrdersFragment()
	{		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.activity_orders, container, false);
        
        
        Tracker tr = ((MagentoidApp) getActivity().getApplication()).getTracker(
                MagentoidApp.TrackerName.APP_TRACKER);
        tr.setScreenName("com.obvavel.imei_unlocker." +
                "MainActivity." +
                OrdersFragment.class.getSimpleName());       
        tr.send(new HitBuilders.AppViewBuilder().build());
        
        // Retaining the instance keeps the adapter, offset and task fields across activity
        // recreation, which the checks below rely on.
        this.setRetainInstance(true);
        
    	all =  (TextView) view.findViewById(R.id.all);
    	all_caption =  (TextView) view.findViewById(R.id.all_caption);
    	pending =  (TextView) view.findViewById(R.id.pending);
    	pending_caption =  (TextView) view.findViewById(R.id.pending_caption);
    	completed =  (TextView) view.findViewById(R.id.completed);
    	completed_caption =  (TextView) view.findViewById(R.id.completed_caption);
    	found =  (TextView) view.findViewById(R.id.found);
    	found_caption =  (TextView) view.findViewById(R.id.found_caption);
    	orderlist		= (ViewGroup) view.findViewById(R.id.orderlist);
    	load_more		= (Button) view.findViewById(R.id.load_more);
    	
    	
    	overrideFonts(view);
		
        setupUI(view);
        
        view.findViewById(R.id.load_more).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				attemptRefresh();
			}			
		});
        // The first page loads as soon as the first view is created. A retained instance's new
        // views get the orders it holds, drawn afresh, and a fetch still running shows its
        // progress again there.
        if (srvAdapter != null)
        {
        	// Nulling the adapter makes initOrders take its full-build branch, drawing every held
        	// order into the new list with a new adapter bound to the current activity.
        	srvAdapter = null;
        	initOrders();
        }
        // Calling onPreExecute directly puts a new dialog on the new activity; the task's own
        // onPostExecute later dismisses that dialog.
        if (mRefreshTask != null)
        	mRefreshTask.onPreExecute();
        else if (srvAdapter == null)
        	attemptRefresh();
        
	    return view;    
    }

    /**
     * The progress belongs to the screen that goes with the views.
     */
    @Override
    public void onDestroyView() 
    {
    	// The dialog is tied to the views' activity, so it is dismissed when they go.
    	if (progress != null)
    		progress.dismiss();
    	super.onDestroyView();
    }
    
    /**
	 * Method to init UI elements
	 */
	private void setupUI(View view)
	{	
		all.setText("0");
		pending.setText("0");
		completed.setText("0");
		found.setText("0");
	}	
	
	/**
	 * True only when the customer's login flag equals "1", ignoring case; a null anywhere in the
	 * chain gives false.
	 */
	private static Boolean isLogined()
	{
		try
		{		
			if(mApp.getCustomer().ds.getIsLoggined().equalsIgnoreCase("1"))
				return true;
			else
				return false;
		}
		catch (NullPointerException ex)
		{
			return false;
		}
	}
	
	
	public void attemptRefresh()
	{
		// Without a network, only the alert is shown and no task starts.
		if(NetworkState.isNetworkAvailable(getActivity()))
    	{
			mRefreshTask = new RefreshTask();
			mRefreshTask.execute((Void) null);    			
    	}
    	else
    	{
    		NetworkState.noInternetAlert(getActivity());
    	}
	}
	
	private void initOrders()
	{
		// A null item list is replaced by an empty one, so the adapter and the size call below
		// have a list to read.
		if(mApp.getCustomer().OrdersDs.getItems() == null)
    		mApp.getCustomer().OrdersDs.setItems(new ArrayList<>());
		
		// A new adapter draws every row from position zero. An existing one draws only rows from
		// offset on; with offset 10 and 20 orders, rows 10 to 19 are added.
		if(srvAdapter == null)
		{
			srvAdapter = new OrderListAdapter((MainActivity)getActivity());		
			for (int i = 0; i < srvAdapter.getCount(); i++) 
			{
	            View listItem = srvAdapter.getView(i, null, orderlist);
	            orderlist.addView(listItem);
	        }
		}
		else
		{
			for (int i = offset; i < srvAdapter.getCount(); i++) 
			{
	            View listItem = srvAdapter.getView(i, null, orderlist);
	            orderlist.addView(listItem);
	        }
		}	
		
		// Records how many orders are now drawn, which is the starting point of the next page.
		offset = mApp.getCustomer().OrdersDs.getItems().size();
		
		// The total comes back as a string and is parsed here; with 20 of 35 loaded the button
		// shows, with 35 of 35 it hides.
		if(offset < Integer.valueOf(mApp.getCustomer().OrdersDs.getOrders_count()))
		{
			load_more.setVisibility(View.VISIBLE);
		}else
		{
			load_more.setVisibility(View.GONE);
		}
		
		all.setText(mApp.getCustomer().OrdersDs.getOrders_count());
		pending.setText(mApp.getCustomer().OrdersDs.getPending_count());
		completed.setText(mApp.getCustomer().OrdersDs.getCompleted_count());
		found.setText(mApp.getCustomer().OrdersDs.getFound_count());
		
		// The singular caption is used only when the total is exactly "1".
		if(mApp.getCustomer().OrdersDs.getOrders_count().equalsIgnoreCase("1"))
		{
			all_caption.setText(getString(R.string.order));
		} else 
		{
			all_caption.setText(getString(R.string.orders));
		}
	}
	
	public class RefreshTask extends AsyncTask<Void, Void, Boolean> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();			
			// A new dialog each time, stored in the shared field that onPostExecute, onCancelled
			// and onDestroyView dismiss.
			progress = new ProgressDialog(getActivity());
			progress.setCancelable(false);
			progress.setMessage(getString(R.string.pleasewait));
			progress.setTitle(getString(R.string.orders_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
			
		}
		@Override
		protected Boolean doInBackground(Void... param) 
		{
			mApp.getConfiguration();
			// The first page passes false as the second argument, and every later page passes
			// true.
			if(offset == 0)
				OrdersDs = mApp.getCustomer().fetchOrderList(offset, false);
			else
				OrdersDs = mApp.getCustomer().fetchOrderList(offset, true);
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean success) 
    	{
    		progress.dismiss();
    		mRefreshTask = null;
    		
    		// A null result becomes a status of "error app", which matches neither check below and
    		// so takes the generic message branch.
    		if(OrdersDs == null)
    		{
    			OrdersDs = new OrdersDS();
    			OrdersDs.setStatus("error app");
    		}
    		
    		// Only "success", ignoring case, draws the new rows.
    		if(OrdersDs.getStatus().equalsIgnoreCase("success"))
    		{
    			Toaster.log(getActivity(),"Orders Refresh Successfull");
    			//update screen with order list
    			initOrders();
    		}
    		else if(OrdersDs.getStatus().equalsIgnoreCase("error"))
    		{    			
    			Toaster.log(getActivity(),"Orders Refresh Failed");
    			// On an "error" status, the server's own text is shown.
    			Toast.makeText(getActivity(), OrdersDs.getText(), Toast.LENGTH_LONG).show();
    		}else
    		{
    			Toaster.log(getActivity(),"Some other error occured");
    			Toast.makeText(getActivity(), getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
    		}
    	}
		@Override
		protected void onCancelled() 
		{
			// A cancelled fetch clears the task reference and dismisses its dialog.
			mRefreshTask = null;    			
			progress.dismiss();
		}
    	
	}
	
	
	/**
	 * Method to apply custom fonts to the order summary views
	 */
	private void overrideFonts(View v) 
	{
		// The fonts are loaded again each time a view is created.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-R.ttf");
		Typeface font_bold = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-B.ttf");
		Typeface font_lite = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-L.ttf");

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setTypeface(font_lite);
		
		all.setTypeface(font);
		pending.setTypeface(font);
		completed.setTypeface(font);
		found.setTypeface(font);
		
		all_caption.setTypeface(font_lite);
		pending_caption.setTypeface(font_lite);
		completed_caption.setTypeface(font_lite);
		found_caption.setTypeface(font_lite);
		
		Button b = (Button) v.findViewById(R.id.load_more);
		b.setTypeface(font);
	}
}
