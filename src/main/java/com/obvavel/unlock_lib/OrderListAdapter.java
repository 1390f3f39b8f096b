/*
 * Lists the customer's orders for MainActivity. OrdersFragment creates this adapter and adds each
 * row itself. Each row shows the order's date, number, total and status, and its service button
 * starts DetailsTask with the order's entity id. The task shows a blocking progress dialog and
 * fetches the details off the main thread. It then opens OrderDetailsActivity on success, toasts
 * the server's text on "error", and shows a generic message in any other case. AddMore appends
 * further pages to the same backing list.
 */
package com.obvavel.unlock_lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.ds.OrderDetailsDS;
import com.obvavel.magento.customer.ds.OrderItemDS;
import com.obvavel.utils.Toaster;

import java.util.List;

public class OrderListAdapter extends ArrayAdapter<OrderItemDS> {

	/**
	 * Typed as MainActivity so the details task can both start the next activity and set its
	 * transition on it.
	 */
	private MainActivity context;
	private LayoutInflater inflater;
	private static MagentoidApp mApp = MagentoidApp.getInstance();

	Typeface font;
	Typeface font_bold;
	Typeface font_lite;

	/**
	 * One dialog field shared by every task this adapter starts; each onPreExecute replaces it.
	 */
	private ProgressDialog progress;

	public OrderListAdapter(MainActivity mContext) {
		// Backed by the customer's current order list, so rows reflect that list as it stands when
		// getView runs.
		super(mApp.getCustomer().OrdersDs.getItems());
		context = mContext;

		font = Typeface.createFromAsset(mContext.getAssets(), "Ubuntu-R.ttf");
		font_bold = Typeface
				.createFromAsset(mContext.getAssets(), "Ubuntu-B.ttf");
		font_lite = Typeface
				.createFromAsset(mContext.getAssets(), "Ubuntu-L.ttf");

	}

	/**
	 * Appends each object in list order through add; an empty list adds nothing.
	 */
	public void AddMore(List<OrderItemDS> objs) {
		for (int i = 0; i < objs.size(); i++) {
			add(objs.get(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.order_list_item, parent, false);

		TextView date = (TextView) itemView.findViewById(R.id.date);
		TextView number = (TextView) itemView.findViewById(R.id.number);
		TextView total = (TextView) itemView.findViewById(R.id.total);
		TextView status = (TextView) itemView.findViewById(R.id.status);

		status.setTypeface(font_bold);
		number.setTypeface(font);
		total.setTypeface(font);
		date.setTypeface(font_bold);

		date.setText(Html.fromHtml(getItem(position).getDate()));
		// The number gets a "#" prefix, so "100000123" shows as "#100000123".
		number.setText("#" + Html.fromHtml(getItem(position).getNumber()));
		total.setText(Html.fromHtml(getItem(position).getTotal().toString()));
		// A null status shows empty text rather than failing.
		if (getItem(position).getStatus() != null) {
			status.setText(Html.fromHtml(getItem(position).getStatus()));
		} else {
			status.setText(Html.fromHtml(""));
		}

		// Parsed when the row is built, so an entity id that is not a decimal number throws a
		// NumberFormatException here.
		final long order_id = Long.parseLong(getItem(position).getEntity_id());

		itemView.findViewById(R.id.servicebutton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each click starts a new task and replaces the stored reference.
						mDetailsTask = new DetailsTask();
						mDetailsTask.execute(order_id);
					}
				});

		return itemView;
	}

	private DetailsTask mDetailsTask = null;
	/**
	 * Written on the background thread in doInBackground and read on the main thread in
	 * onPostExecute.
	 */
	private OrderDetailsDS mOrderDetailsDs = null;

	public class DetailsTask extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			// Not cancelable, so the user cannot use the screen until the result arrives.
			progress.setCancelable(false);
			progress.setMessage(context.getString(R.string.pleasewait));
			progress.setTitle(context.getString(R.string.orderdetails_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();

		}

		@Override
		protected Boolean doInBackground(Long... param) {
			mOrderDetailsDs = mApp.getCustomer().fetchOrderDetails(param[0]);
			// Always returns true; the outcome is judged from the result's status in
			// onPostExecute.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared before the dialog is dismissed and the result is handled.
			mDetailsTask = null;
			progress.dismiss();

			// A null result or null status ends up in this catch, which shows the generic message.
			try {
				if (mOrderDetailsDs.getStatus().equalsIgnoreCase("success")) {
					Toaster.log(context, "RemoveFromCart Successfull");
					// open the order details screen
					Intent i = new Intent(context,
							OrderDetailsActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					context.startActivity(i);
					context.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (mOrderDetailsDs.getStatus().equalsIgnoreCase(
						"error")) {
					Toaster.log(context, "Order Details Failed.");
					// On an "error" status, the server's own text is shown to the user.
					Toast.makeText(context, mOrderDetailsDs.getText(),
							Toast.LENGTH_LONG).show();
				} else {
					Toaster.log(context, "Some other error occured");
					Toast.makeText(context,
							context.getString(R.string.error_generic_srv),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toaster.log(context, "error connecting to server");
				Toast.makeText(context, context.getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task still dismisses its dialog and clears the reference.
			mDetailsTask = null;
			progress.dismiss();
		}
	}

}
