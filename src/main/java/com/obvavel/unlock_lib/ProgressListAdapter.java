/*
 * Shows each pending IMEI of the current customer as a list row with the IMEI split into digit
 * groups, the model, the status, a device image and a countdown from the start time to the latest
 * end time. Each row's details button starts a background task for that row's order id, with a
 * spinner dialog that cannot be cancelled. The task stores what it fetches in the adapter's shared
 * field. When it finishes it dismisses the dialog and then, by the returned status, opens the
 * order details screen, shows the server's error text, or shows a generic message.
 */
package com.obvavel.unlock_lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.customer.ds.OrderDetailsDS;
import com.obvavel.magento.customer.ds.PendingIMEIDS;
import com.obvavel.utils.TextViewCountdown;
import com.obvavel.utils.Toaster;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.TimeZone;

public class ProgressListAdapter extends ArrayAdapter<PendingIMEIDS> {
	private LayoutInflater inflater;
	private Context context;
	static MagentoidApp mApp = MagentoidApp.getInstance();
	/**
	 * Holds the most recently started task; onPostExecute and onCancelled set it back to null.
	 */
	private DetailsTask mDetailsTask = null;
	/**
	 * Shown from onPreExecute until onPostExecute or onCancelled dismisses it.
	 */
	private ProgressDialog progress;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the main thread.
	 */
	private OrderDetailsDS mOrderDetailsDs = null;
	
	private Typeface font;

	public ProgressListAdapter(final Context context) {
		// The rows are the customer's pending IMEI list at construction time, so the app must
		// already have a customer here.
		super(context, 0, mApp.getCustomer().PendingIMEIsDs.getImeis());
		this.context = context;
		font = Typeface.createFromAsset(context.getAssets(), "Ubuntu-R.ttf");
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.pendingimei_item, parent, false);

		TextView imei = (TextView) itemView.findViewById(R.id.imei);
		TextView model = (TextView) itemView.findViewById(R.id.model);
		TextViewCountdown timer = (TextViewCountdown) itemView.findViewById(R.id.timer);
		TextView status = (TextView) itemView.findViewById(R.id.status);
		

		// Needs an IMEI of at least 14 characters, or substring throws; for example,
		// 123456789012345 becomes "12 345678 901234 5".
		imei.setText(getItem(position).getImei().toString().substring(0, 2) + " "
				+ getItem(position).getImei().toString().substring(2, 8) + " "
				+ getItem(position).getImei().toString().substring(8, 14) + " "
				+ getItem(position).getImei().toString().substring(14));
		
		final ImageView back = (ImageView) itemView.findViewById(R.id.back);
		
		// The image stays hidden unless Picasso loads it; onSuccess shows it and onError leaves it
		// hidden.
		back.setVisibility(View.GONE);
		
			Picasso.with(context).load(getItem(position).getImage_url()).into(back, new Callback() {
				@Override
				public void onSuccess() {
					 back.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError() {

				}
			});
		
		status.setText(getItem(position).getStatus());
		model.setText(getItem(position).getModel());
		// A non-numeric entity id makes parseLong throw here; the value is final so the click
		// listener below can capture it.
		final long order_id = Long.parseLong(getItem(position).getEntity_id());
		status.setText(getItem(position).getStatus());
		Time time_start_utc = new Time("UTC");
		Time time_finish_utc = new Time("UTC");
		
		// The stored dates are seconds, and Time.set takes milliseconds, so 1700000000 becomes
		// 1700000000000.
		time_start_utc.set(Long.valueOf(getItem(position).getDate()) * 1000);
		time_finish_utc.set(Long.valueOf(getItem(position).getDate_end_max()) * 1000);
		// The clock starts out in UTC and is then converted to the device's zone, so the countdown
		// shows local wall-clock times.
		time_start_utc.switchTimezone(TimeZone.getDefault().getID());
		time_finish_utc.switchTimezone(TimeZone.getDefault().getID());

		timer.setTimeStart(time_start_utc);
		timer.setTimeFinish(time_finish_utc);
		
		timer.setTypeface(font);
		status.setTypeface(font);
		
		
		itemView.findViewById(R.id.detailsbutton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a new task, because an AsyncTask instance can only be executed
				// once.
				mDetailsTask = new DetailsTask();
				mDetailsTask.execute(order_id);
			}
		});
		return itemView;
	}

	public class DetailsTask extends AsyncTask<Long, Void, Boolean> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(context);
			progress.setCancelable(false);
			progress.setMessage(context.getString(R.string.pleasewait));
			progress.setTitle(context.getString(R.string.orderdetails_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
			
		}
		@Override
		protected void onPostExecute(final Boolean success) {

			mDetailsTask = null;
			progress.dismiss();
			// A null result or status falls into the catch, which shows the generic message.
			try {
				// Only "success" and "error" are recognised, ignoring case; any other status gets
				// the generic server message.
				if (mOrderDetailsDs.getStatus().equalsIgnoreCase("success")) {
					Toaster.log(context, "Order details Successfull");
					
					Intent i = new Intent(context, OrderDetailsActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			       
					// The next line casts the context to Activity, so the adapter has to be built
					// with an Activity context.
					context.startActivity(i);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				} else if (mOrderDetailsDs.getStatus().equalsIgnoreCase("error")) {
					Toaster.log(context, "Order Details Failed.");
					Toast.makeText(context, mOrderDetailsDs.getText(), Toast.LENGTH_LONG).show();
				} else {
					Toaster.log(context, "Some other error occured");
					Toast.makeText(context, context.getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toaster.log(context, "error connecting to server");
				Toast.makeText(context, context.getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			mDetailsTask = null;
			progress.dismiss();
			
		}
		@Override
		protected Boolean doInBackground(final Long... id) {
			mOrderDetailsDs = mApp.getCustomer().fetchOrderDetails(id[0]);
			// The outcome is carried by mOrderDetailsDs; this flag is always true, and
			// onPostExecute does not read it.
			return true;
		}
	}
}
