/*
 * Shows the details of the order that the shared customer object holds when this screen is
 * created. onCreate logs a screen view, sets up the action bar and binds the views. It then reads
 * the order details from the app instance, applies fonts and fills the views. Item rows come from
 * OrderItemsAdapter: getView is called once per item and each row is added straight into the items
 * container. Back press and the up button both finish with the same slide-right transition.
 */
package com.obvavel.unlock_lib;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.ds.OrderDetailsDS;

public class OrderDetailsActivity extends SherlockActivity 
{
	/**
	 * Shared app instance; onCreate reads the customer's current order details from it.
	 */
	MagentoidApp mApp = MagentoidApp.getInstance();

	@Override
	public void onBackPressed()
	{
	 finish();
	 // Called after finish so the closing uses the push-right pair, the mirror of the push-left
	 // pair OrderListAdapter uses when opening this screen.
	 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private TextView orderinfo;
	private TextView date;
	private TextView billing_caption;
	private TextView shipping_caption;
	private TextView billing;
	private TextView shipping;
	private TextView service_caption;
	private TextView price_caption;
	private ViewGroup items;
	private TextView subtotal;
	private TextView total;
	private TextView discount;
	private TextView delivery;
 
	
	/**
	 * Stays null if the customer holds no details, in which case initUI leaves every view with its
	 * layout text.
	 */
	private OrderDetailsDS order = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetails);
		
        // The screen name is a fixed package prefix plus this class's simple name, so it is the
        // same string for every visit.
        Tracker t = ((MagentoidApp) getApplication()).getTracker(
                MagentoidApp.TrackerName.APP_TRACKER);
        t.setScreenName("com.obvavel.imei_unlocker." +
                OrderDetailsActivity.class.getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		
		orderinfo 			=   (TextView) findViewById(R.id.order);
		date 				=   (TextView) findViewById(R.id.date);
		billing_caption 	=   (TextView) findViewById(R.id.billing_caption);
		shipping_caption    =   (TextView) findViewById(R.id.shipping_caption);
		billing 			=   (TextView) findViewById(R.id.billing);
		shipping 			=   (TextView) findViewById(R.id.shipping);
		service_caption 	=   (TextView) findViewById(R.id.service_caption);
		price_caption 		=   (TextView) findViewById(R.id.price_caption);
		items 				=   (ViewGroup) findViewById(R.id.items);
		subtotal 			=   (TextView) findViewById(R.id.subtotal);
		total 				=   (TextView) findViewById(R.id.total);
		discount 			=   (TextView) findViewById(R.id.discount);
		delivery 			=   (TextView) findViewById(R.id.delivery);
		
    	
		// Read once here, so details stored on the customer afterwards do not reach this screen
		// until it is created again.
		order = mApp.getCustomer().OrderDetailsDs;
		
		// Runs after the findViewById calls above, because overrideFonts dereferences those
		// fields.
		overrideFonts();
		initUI();
	}
	
	/**
	 * Fills the views from the order read in onCreate. Nothing is done when it is null.
	 */
	private void initUI()
	{
			if(order != null)
			{
				orderinfo.setText(order.getOrderInfo().getLabel());
				date.setText(order.getOrderInfo().getOrderDate());
				billing.setText(order.getBillingAddress());
				shipping.setText(order.getShippingAddress());
				// Each totals line is label, colon, spaces, then value; a label "Subtotal" with
				// value "10.00" gives "Subtotal:   10.00".
				subtotal.setText(order.getTotals().getSubtotal().getLabel() + ":   " + order.getTotals().getSubtotal().getValue());
				total.setText(order.getTotals().getGrand_total().getLabel() + ":    " + order.getTotals().getGrand_total().getValue());
				delivery.setText(order.getTotals().getShipping().getLabel() + ":     " + order.getTotals().getShipping().getValue());
				// The discount line is filled and made visible only when a discount exists;
				// otherwise it keeps the visibility the layout gives it.
				if(order.getTotals().getDiscount() != null)
				{
					discount.setText(order.getTotals().getDiscount().getLabel() + ":  " + order.getTotals().getDiscount().getValue());
					discount.setVisibility(View.VISIBLE);
				}
				// The adapter reads the ordered items from the customer's order details itself,
				// the same source as the order field.
				OrderItemsAdapter srvAdapter = new OrderItemsAdapter(OrderDetailsActivity.this);
				
				// Rows go into a plain ViewGroup rather than a list view, so every item is
				// inflated now, and each getView call with a null convertView returns a new row.
				for (int i = 0; i < srvAdapter.getCount(); i++) 
				{
	                View listItem = srvAdapter.getView(i, null, items);
	                items.addView(listItem);
	            }
				
			}
	}
 
 
	/**
	 * Method to override default ActionBar fonts and apply custom fonts to the order views
	 */
	private void overrideFonts() 
	{
		Typeface font = Typeface.createFromAsset(getAssets(), "Ubuntu-R.ttf");
		Typeface font_bold = Typeface.createFromAsset(getAssets(), "Ubuntu-B.ttf");
		Typeface font_lite = Typeface.createFromAsset(getAssets(), "Ubuntu-L.ttf");
		// The parent of the content frame also holds the action bar views, so the search below
		// reaches the title as well as the content.
		ViewParent root = findViewById(android.R.id.content).getParent();
		// Only the first TextView reached outside the content frame gets the regular font.
		setCustomFontToActionBarTab(root, "Ubuntu-R.ttf");
		
		orderinfo.setTypeface(font_bold);
		date.setTypeface(font_lite);
		billing_caption.setTypeface(font);
		shipping_caption.setTypeface(font);
		billing.setTypeface(font_lite);
		shipping.setTypeface(font_lite);
		service_caption.setTypeface(font);
		price_caption.setTypeface(font);
		
		subtotal.setTypeface(font);
		total.setTypeface(font);
		delivery.setTypeface(font);
		discount.setTypeface(font);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	   switch (item.getItemId()) {
	    // The up button behaves exactly like back, including the slide-right transition.
	    case android.R.id.home:
	     finish();
	     overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	     return true;
	    default:
	     return super.onOptionsItemSelected(item);
	   }
	  }

	/**
	 * Iterates through root object's children and fetches TextViews to change
	 * font
	 * 
	 * @param root view or view parent to search
	 * @param fontname asset name of the font to apply
	 * @return true once a TextView has been given the font
	 */
	private boolean setCustomFontToActionBarTab(Object root, String fontname) {

		// Depth-first search: the first TextView found gets the font and true is passed back up,
		// which stops the loops in every enclosing group.
		if (root instanceof TextView) {

			TextView actionBarTitle = (TextView) root;
			Typeface tf = Typeface.createFromAsset(getAssets(), fontname);
			actionBarTitle.setTypeface(tf);
			return true;

		} else if (root instanceof ViewGroup) {

			ViewGroup group = (ViewGroup) root;
			// Stops before the activity's own layout, whose TextViews get their fonts in
			// overrideFonts.
			if (group.getId() == android.R.id.content) {
				return false;
			}

			for (int i = 0; i < group.getChildCount(); i++) {

				if (setCustomFontToActionBarTab(group.getChildAt(i), fontname)) {
					return true;
				}
			}

		}

		return false;
	}
	
}
