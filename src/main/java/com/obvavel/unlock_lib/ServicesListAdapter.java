/*
 * Lists the products of the current service's availability as rows that each carry a price button,
 * and adds the tapped product to the cart. The constructor keeps its own copy of those products,
 * sorted in reverse natural order, and every count, lookup and row reads that copy. A price tap
 * first scans the cart for an item with the same IMEI option and either shows a warning dialog or
 * starts an AddTask. The task shares the actionresult and progress fields with the adapter, and
 * its onPostExecute reads actionresult to choose between opening the cart fragment and showing a
 * message.
 */
package com.obvavel.unlock_lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.obvavel.magento.cart.ds.ItemDS;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.unlock.Product;
import com.obvavel.utils.SysPhone;
import com.obvavel.utils.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServicesListAdapter extends ArrayAdapter<Product> {

    /**
     * Static, so every adapter instance reads the same application singleton.
     */
    private static MagentoidApp mApp = MagentoidApp.getInstance();
    private MainActivity context;
    private List<Product> products;

    private LayoutInflater inflater;
    /**
     * Starts true and turns false only when the manufacturer flag equals "0", ignoring case.
     */
    private Boolean isEDTestimated = true;
    Typeface font;
    Typeface font_bold, font_lite;

    private AddTask mAddTask = null;
    /**
     * Written by AddTask.doInBackground on the worker thread and read by onPostExecute afterwards.
     */
    private MessageDS actionresult = null;
    private ProgressDialog progress;

    public ServicesListAdapter(MainActivity context) {
        super(mApp.getService().getAvailability().getProducts());
        this.context = context;
        // A clone is sorted so the list handed to super keeps its own order.
        products = (List<Product>) ((ArrayList<Product>) mApp.getService().getAvailability().getProducts()).clone();
        Collections.sort(products, Collections.<Product> reverseOrder());
        // A null anywhere in the service, manufacturer or flag chain raises a NullPointerException
        // that is swallowed, which leaves the estimate shown.
        try{
            if(mApp.getService().getManufacturer().getIsEDTestimated().equalsIgnoreCase("0")){
                isEDTestimated = false;
            }
        }
        catch(NullPointerException e)
        {

        }
        // The three fonts are loaded from assets once per adapter and shared by every row built in
        // getView.
        font = Typeface.createFromAsset(context.getAssets(), "Ubuntu-R.ttf");
        font_bold = Typeface.createFromAsset(context.getAssets(), "Ubuntu-B.ttf");
        font_lite = Typeface.createFromAsset(context.getAssets(), "Ubuntu-L.ttf");

    }


    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return products.get(position).getId();
    }

    /**
     * Compares ids with equals and treats a null id as matching a product whose id is null; the
     * result is a position in the sorted copy, or -1 when nothing matches.
     */
    public int getIndex(Long id)
    {
        for(Product p : products)
        {
            if(p.getId() == null ? id == null : p.getId().equals(id))
                return products.indexOf(p);
        }
        return -1;
    }

    @SuppressLint({ "ViewHolder", "InflateParams" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh row and does not reuse convertView.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.service_list_item, parent, false);

        // Captured as a final local so the click listener below adds the product of this row.
        final Long ProductId = products.get(position).getId();

        TextView title = (TextView) itemView.findViewById(R.id.title);
        Button price = (Button) itemView.findViewById(R.id.serviceprice);

        TextView edt = (TextView) itemView.findViewById(R.id.edt);
        TextView instantrefund = (TextView) itemView.findViewById(R.id.instantrefund);
        ProgressBar freshness = ((ProgressBar) itemView.findViewById(R.id.freshness));
        TextView freshness_caption = (TextView) itemView.findViewById(R.id.freshness_caption);
        TextView freshness_caption_2 = (TextView) itemView.findViewById(R.id.freshness_caption_2);

        title.setTypeface(font_bold);
        price.setTypeface(font_bold);
        edt.setTypeface(font);
        freshness_caption.setTypeface(font);
        freshness_caption_2.setTypeface(font);
        instantrefund.setTypeface(font);

        title.setText(getItem(position).getName());
        price.setText(getItem(position).getSpecialPrice().toString());

        // A product with minimum 1, maximum 3 and unit "days" reads "1-3 days".
        edt.setText(getItem(position).getDelivery_min() + "-" + products.get(position).getDelivery_max() + " "
                + getItem(position).getDelivery_unit());

        // Depends only on row position, not product data: row 0 gets 98, row 1 83, row 2 68,
        // dropping 15 per row, and never below 0.
        freshness.setProgress(Math.max(0, 98 - (position*15)));
        freshness_caption.setText(Math.max(0, 98 - (position*15)) + "%");

        // Without an estimate the freshness bar, both captions and the instant refund text are
        // removed from the layout.
        if (!isEDTestimated) {
            freshness.setVisibility(View.GONE);
            freshness_caption.setVisibility(View.GONE);
            freshness_caption_2.setVisibility(View.GONE);
            instantrefund.setVisibility(View.GONE);
        }

        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // an item for the same IMEI already in the cart blocks adding another one
                Boolean found = false;
                // With no cart data loaded, found stays false and the add goes ahead.
                if (mApp.getCart().CartDs != null)
                {
                    for (ItemDS item : mApp.getCart().CartDs.getProducts()) {
                        // The item's "imei" option text is compared, ignoring case, with the
                        // service IMEI turned into a string.
                        String imei = item.getOptionByLabel("imei").getText().toString();
                        if (imei.equalsIgnoreCase(String.valueOf(mApp.getService().getIMEI()))) {
                            found = true;
                            break;
                        }
                    }
                }

                if (found)
                {
                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    adb.setTitle(context.getString(R.string.alertduplicate_title));
                    // The message is formatted with the IMEI that SysPhone reads from the device.
                    adb.setMessage(context.getString(R.string.alertduplicate_description, SysPhone.getIMEI(context)));
                    adb.setIcon(android.R.drawable.ic_dialog_alert);
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    adb.show();
                }
                else
                {
                    // Each tap builds a new task, because an AsyncTask can be executed only once.
                    mAddTask = new AddTask();
                    mAddTask.execute(ProductId);
                }
            }
        });

        return itemView;
    }


    /**
     * onPreExecute shows a spinner, doInBackground adds to the cart on a worker thread, and
     * onPostExecute or onCancelled clears mAddTask and dismisses that spinner.
     */
    public class AddTask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the adapter field so onPostExecute and onCancelled can dismiss it, and not
            // cancelable so the user waits for the result.
            progress = new ProgressDialog(context);
            progress.setCancelable(false);
            progress.setMessage(context.getString(R.string.pleasewait));
            progress.setTitle(context.getString(R.string.addtocart_progress));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The outcome is taken from actionresult, not from the success argument.
            mAddTask = null;
            progress.dismiss();
            try {
                // A null actionresult lands in the catch below, which shows the generic message, as
                // does any status other than "success" or "error".
                if (actionresult.getStatus().equalsIgnoreCase("success")) {
                    Toaster.log(context, "AddToCart Successfull");
                    // Clears the selected service once its product is in the cart.
                    mApp.setService(null);
                    Toast.makeText(context, actionresult.getText(), Toast.LENGTH_LONG).show();

                    FragmentTransaction ft = context.getSupportFragmentManager().
                            beginTransaction();
                    CartFragment cartfragment = new CartFragment();
                    ft.replace(R.id.content_frame, cartfragment);
                    // The activity may have saved its state meanwhile; the cart is still shown.
                    ft.commitAllowingStateLoss();
                } else if (actionresult.getStatus().equalsIgnoreCase("error")) {
                    Toaster.log(context, "AddToCart Failed.");
                    Toast.makeText(context, actionresult.getText(),
                            Toast.LENGTH_LONG).show();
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

            mAddTask = null;
            progress.dismiss();
        }

        @Override
        protected Boolean doInBackground(Long... params) {

            // The product id comes from the row, while the IMEI and the model, carrier and country
            // ids come from the current service.
            actionresult = mApp.getCart().Add(params[0], mApp.getService().getIMEI(), Long.valueOf(mApp.getService().getModel().getId()), Long.valueOf(mApp.getService().getCarrier().getId()), Long.valueOf(mApp.getService().getCountry().getId()));
            // Reloads the cart so the cart fragment opened on success includes the new item.
            mApp.getCart().getCartInfo();
            return true;

        }


    }

}
