/*
 * Shows the customer's last completed IMEI entries as list rows and opens order details from a
 * row's button. Each row is inflated fresh, shows the IMEI in spaced groups with status and model,
 * and reveals its image only after Picasso loads it. The details button starts a DetailsTask: it
 * shows a spinner, fetches the order on a background thread into the shared mOrderDetailsDs field,
 * then on the UI thread opens OrderDetailsActivity or shows a toast. Rows whose status is
 * "Complete" also mark the app rating to be offered, if it has not been offered yet.
 */
package com.obvavel.unlock_lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.obvavel.utils.AppRater;
import com.obvavel.utils.Toaster;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CompletedListAdapter extends ArrayAdapter<PendingIMEIDS> {
    /**
     * Static, so one reference is shared by every adapter instance and is read once when the class
     * loads.
     */
    static MagentoidApp mApp = MagentoidApp.getInstance();
    private Context context;
    private Typeface font;
    /**
     * Set on each details click and cleared when the task finishes or is cancelled.
     */
    private DetailsTask mDetailsTask = null;

    /**
     * Written by doInBackground on a worker thread and read in onPostExecute; AsyncTask makes that
     * write visible to the UI thread.
     */
    private OrderDetailsDS mOrderDetailsDs = null;
    private ProgressDialog progress;
    private LayoutInflater inflater;

    public class DetailsTask extends AsyncTask<Long, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch; context is also cast to Activity later, so
            // the adapter must be built with an Activity.
            progress = new ProgressDialog(context);
            // Not cancelable, so the user cannot dismiss the spinner while the fetch is running.
            progress.setCancelable(false);
            progress.setMessage(context.getString(R.string.pleasewait));
            progress.setTitle(context.getString(R.string.orderdetails_progress));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Cleared before the status checks, so an exception below still leaves no stale task
            // reference.
            mDetailsTask = null;
            progress.dismiss();
            try {
                // A null result or null status lands in the catch below, which shows the generic
                // message. The status match ignores case.
                if (mOrderDetailsDs.getStatus().equalsIgnoreCase("success")) {
                    Toaster.log(context, "Order details Successfull");
                    Intent i = new Intent(context, OrderDetailsActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else if (mOrderDetailsDs.getStatus().equalsIgnoreCase("error")) {
                    Toaster.log(context, "Order Details Failed.");
                    // For an "error" status, the toast shows the server-supplied text instead of
                    // the generic message.
                    Toast.makeText(context, mOrderDetailsDs.getText(), Toast.LENGTH_LONG).show();
                } else {
                    Toaster.log(context, "Some other error occured");
                    // Any other status value, including an empty one, falls back to the generic
                    // server-error message.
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
        protected Boolean doInBackground(Long... params) {
            // params[0] is the row's order id; the result is always true, and onPostExecute
            // decides the outcome from mOrderDetailsDs alone.
            mOrderDetailsDs = mApp.getCustomer().fetchOrderDetails(params[0]);
            return true;
        }

    }

    public CompletedListAdapter(Context context) {
        // Backed directly by the customer's completed IMEI list; the resource id is 0 because
        // getView inflates its own layout.
        super(context, 0, mApp.getCustomer().LastCompletedIMEIsDs.getImeis());
        this.context = context;
        font = Typeface.createFromAsset(context.getAssets(), "Ubuntu-R.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.imei_item, parent, false);

        TextView status = (TextView) itemView.findViewById(R.id.status);
        TextView imei = (TextView) itemView.findViewById(R.id.imei);
        TextView model = (TextView) itemView.findViewById(R.id.model);

        // Groups the IMEI as 2, 6, 6 and the rest: "123456789012345" becomes "12 345678 901234 5".
        // A string shorter than 14 characters throws StringIndexOutOfBoundsException.
        imei.setText(getItem(position).getImei().toString().substring(0, 2) + " " + getItem(position).getImei().toString().substring(2, 8) + " " + getItem(position).getImei().toString().substring(8, 14) + " " + getItem(position).getImei().toString().substring(14));
        status.setText(getItem(position).getStatus());
        model.setText(getItem(position).getModel());

        // A null or non-numeric entity id throws NumberFormatException here; the final value is
        // captured by the click listener below.
        final long order_id = Long.parseLong(getItem(position).getEntity_id());

        // A null status is skipped; otherwise "Complete" in any case marks the rating to be
        // offered, unless it has already been offered.
        if (getItem(position).getStatus() != null) {
            if (getItem(position).getStatus().equalsIgnoreCase("Complete")) {
                if (!AppRater.getRatingOffered(context)) {
                    AppRater.setRatingToBeOffered(context);
                }
            }
        }
        // Each click starts a new DetailsTask for this row's order id.
        itemView.findViewById(R.id.detailsbutton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDetailsTask = new DetailsTask();
                mDetailsTask.execute(order_id);
            }
        });

        final ImageView back = (ImageView) itemView.findViewById(R.id.back);
        // Hidden until Picasso reports success; on a load error the image stays gone.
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

        imei.setTypeface(font);
        status.setTypeface(font);
        model.setTypeface(font);

        return itemView;
    }

}
