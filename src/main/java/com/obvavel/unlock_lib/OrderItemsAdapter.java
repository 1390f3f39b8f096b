/*
 * Builds one row per item of the customer's current order for OrderDetailsActivity, which calls
 * getView for each position and adds the rows itself. The item list is taken from the shared app
 * at construction. The three fonts are loaded once in the constructor and reused for every row.
 * Each row shows the item's fields rendered from HTML, plus a canceled or refunded label when one
 * applies. It also has a toggle that shows or hides the instructions and a link that opens the
 * product's Q&A section in a browser.
 */
package com.obvavel.unlock_lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.ds.OrderedItemDS;

public class OrderItemsAdapter extends ArrayAdapter<OrderedItemDS> 
{
	private LayoutInflater inflater;
	/**
	 * Static, so one reference is shared by every adapter instance.
	 */
	private static MagentoidApp mApp = MagentoidApp.getInstance();
	private Context context;
	
	Typeface font;
	Typeface font_bold;
	Typeface font_lite;
	
	public OrderItemsAdapter(Context mContext)
	{
	  // The list handed to the base adapter is whatever the customer's order details hold at
	  // construction time.
	  super(mApp.getCustomer().OrderDetailsDs.getOrderedItems());
	  context = mContext;
	  
	  font= Typeface.createFromAsset(mContext.getAssets(), "Ubuntu-R.ttf");		
	  font_bold = Typeface.createFromAsset(mContext.getAssets(), "Ubuntu-B.ttf");
	  font_lite = Typeface.createFromAsset(mContext.getAssets(), "Ubuntu-L.ttf");
	  
	}
		
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	  
		// A new row is inflated on every call and convertView is not reused, so each call returns
		// a separate view.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.orderdetails_list_item, parent,false);
		
		TextView service = (TextView) itemView.findViewById(R.id.service);
		TextView model = (TextView) itemView.findViewById(R.id.model);
		TextView imei = (TextView) itemView.findViewById(R.id.imei);
		TextView edt = (TextView) itemView.findViewById(R.id.edt);
		TextView price = (TextView) itemView.findViewById(R.id.price);
		TextView result = (TextView) itemView.findViewById(R.id.result);
		TextView refunded = (TextView) itemView.findViewById(R.id.refunded);
		final TextView instructions = (TextView) itemView.findViewById(R.id.instructions);
		// Final so the click listener below can read it; a product URL "p" becomes "p#qa-section".
		final String prod_url = getItem(position).getProduct_url() + "#qa-section";
		
		ToggleButton toggle = (ToggleButton) itemView.findViewById(R.id.toggleInstructions);
		toggle.setTypeface(font);
		TextView qa = (TextView) itemView.findViewById(R.id.qa);
		qa.setTypeface(font_lite);
		
		service.setTypeface(font);
		model.setTypeface(font_lite);
		refunded.setTypeface(font_lite);
		imei.setTypeface(font);
		edt.setTypeface(font);
		price.setTypeface(font);
		result.setTypeface(font_bold);
		instructions.setTypeface(font);
		
		// Canceled is checked first, so an item that is both canceled and refunded shows the
		// canceled text. If it is neither, the label keeps its layout visibility.
		if(getItem(position).isCanceled())
		{
			refunded.setText(context.getString(R.string.canceled));
			refunded.setVisibility(View.VISIBLE);
		}
		else if(getItem(position).isRefunded())
		{
			refunded.setText(context.getString(R.string.refunded));
			refunded.setVisibility(View.VISIBLE);
		}
		
		service.setText(Html.fromHtml(getItem(position).getName()));
		model.setText(Html.fromHtml(getItem(position).getDevice()));
		imei.setText(Html.fromHtml(getItem(position).getIMEI()));
		edt.setText(Html.fromHtml(getItem(position).getEDT()));
		// Only the first entry of the item's price list is shown.
		price.setText(Html.fromHtml(getItem(position).getPrice().get(0).getValue()));
		// The result string resource is formatted with the item's HTML-rendered result as its
		// argument.
		result.setText(context.getString(R.string.result,Html.fromHtml(getItem(position).getResult())));
		instructions.setText(Html.fromHtml(getItem(position).getTutorial()));
		
		
		// Flips the instructions between VISIBLE and GONE; any other state, such as INVISIBLE,
		// becomes VISIBLE.
		itemView.findViewById(R.id.toggleInstructions).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				if(instructions.getVisibility() == View.VISIBLE)
				{
					instructions.setVisibility(View.GONE);
				}
				else
				{
					instructions.setVisibility(View.VISIBLE);
				}
			}			
		});		
		
		itemView.findViewById(R.id.qa).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				// An ACTION_VIEW intent with the product's Q&A URL.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(prod_url));
				context.startActivity(browserIntent);		    
			}			
		});
		
		return itemView;
	}

	
}
