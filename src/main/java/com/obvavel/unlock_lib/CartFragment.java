/*
 * Runs the cart screen for the unlock service: cart rows, subtotal, discount and delivery lines,
 * the SMS delivery option, the billing and delivery address panels, and the pay button.
 * onCreateView binds the views, applies the fonts, wires the click handlers and calls initUI.
 * initUI redraws everything from the shared app state in mApp.getCart() and mApp.getCustomer().
 * Each action that changes the cart runs as an AsyncTask: it calls the cart off the main thread,
 * stores the reply in ActionResult, then dismisses the shared progress dialog and either redraws
 * or shows a message. Actions that need an account call ensurelogin and then isLogined, and
 * sign-in, address edits and payment come back through onActivityResult, which tells them apart by
 * request code.
 */
package com.obvavel.unlock_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.magento.customer.ds.AddressItemDS;
import com.obvavel.utils.AppRater;
import com.obvavel.utils.Toaster;

/**
 * A retained fragment whose view fields are bound once in onCreateView and then read by initUI,
 * the click handlers and the inner tasks. The cart and customer data themselves live in the app
 * singleton, not here.
 */
public class CartFragment extends SherlockFragment  {

    /**
     * Reply of the latest server action. Each task's doInBackground writes it and the same task's
     * onPostExecute reads it, so a second task started before the first finishes would overwrite
     * the reply the first one reads.
     */
    MessageDS ActionResult;
    /**
     * Set only when the payment screen returns RESULT_OK. initUI reads it, so the order-complete
     * panel stays visible on every later redraw of this fragment instance.
     */
    Boolean payment_completed= false;

    /**
     * Same singleton as the Application cast in onCreateView; every cart and customer read in this
     * class goes through it.
     */
    MagentoidApp mApp = MagentoidApp.getInstance();
    private SaveOrderTask mSaveOrderTask;

    private CouponTask mCouponTask;
    private TextView tv_title = null;
    private TextView tv_sbtl_phonedetails = null;
    private TextView tv_sbtl_service = null;
    private View tv_sbtl_phonedetails_container= null;
    private TextView phone,address1,address2 = null;
    private TextView phone_d,address1_d,address2_d = null;
    private TextView tv_model,tv_lockedby,tv_imei = null;
    private View emptycart = null;
    private View completed = null;
    private TextView tv_0,tv_1,tv_2,tv_3 = null;
    private View v_servicedetails = null;
    private Typeface font = null;
    private Typeface font_bold = null;
    private Typeface font_lite = null;
    private View circle1 = null;
    private View circle2 = null;
    private ListView cartlist = null;
    private View verticaldots1 = null;

    private TextView valueSubtotal = null;
    private TextView valueDiscount = null;
    private TextView captionDiscount = null;
    private TextView valueTotal = null;
    private TextView valueDelivery= null;
    private TextView captionTotal = null;
    private TextView captionDelivery = null;
    private TextView tapsms,tapremovesms,tapcoupon,tapremovecoupon = null;
    private TextView noaddress_tap = null;
    private View nodaddress,noaddress,smssection = null;
    private View addressshipping,addressbilling = null;
    private TextView tapdelivery,captiondelivery,captionaddress = null;
    private View deliverysection = null;
    private TextView rating_title,rating_desc = null;

    AddressItemDS address_shipping;
    AddressItemDS address_billing;
    /**
     * One dialog field is shared by all five task types. Each onPreExecute replaces it with a new
     * dialog, and each onPostExecute or onCancelled dismisses whichever dialog the field holds at
     * that moment.
     */
    private ProgressDialog progress;
    private UpdateTask mUpdateTask;
    private InactivateOrderTask mInactivateOrderTask;
    private SMSTask mSMSTask;
    private View view = null;
    private ViewGroup cartlist2 = null;
    private TextView captionSubtotal = null;
    private Button checkout_button = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.activity_cart, container, false);

        // The screen name has to be set on the tracker before the hit is built, because the view
        // hit reports the tracker's current screen name.
        Tracker tr = ((MagentoidApp) getActivity().getApplication()).getTracker(
                MagentoidApp.TrackerName.APP_TRACKER);

        tr.setScreenName("com.obvavel.imei_unlocker.MainActivity.CartFragment");
        tr.send(new HitBuilders.AppViewBuilder().build());

        tv_title = (TextView) view.findViewById(R.id.title);
        emptycart = view.findViewById(R.id.emptycart);
        completed = view.findViewById(R.id.completed);

        rating_title = (TextView) view.findViewById(R.id.rating_title);
        rating_desc = (TextView) view.findViewById(R.id.rating_desc);


        phone = (TextView) view.findViewById(R.id.phone);
        address1 = (TextView) view.findViewById(R.id.address1);
        address2 = (TextView) view.findViewById(R.id.address2);

        phone_d = (TextView) view.findViewById(R.id.phone_d);
        address1_d = (TextView) view.findViewById(R.id.address1_d);
        address2_d = (TextView) view.findViewById(R.id.address2_d);
        noaddress = view.findViewById(R.id.noaddress);
        nodaddress = view.findViewById(R.id.nodaddress);
        addressbilling = view.findViewById(R.id.addressbilling);
        addressshipping = view.findViewById(R.id.addressshipping);
        tapdelivery = (TextView) view.findViewById(R.id.tapdelivery);
        captiondelivery = (TextView) view.findViewById(R.id.captiondelivery);
        deliverysection = view.findViewById(R.id.deliverysection);
        captionaddress = (TextView) view.findViewById(R.id.captionaddress);
        tapremovecoupon = (TextView) view.findViewById(R.id.tapremovecoupon);
        valueSubtotal = (TextView) view.findViewById(R.id.valueSubtotal);
        valueDiscount = (TextView) view.findViewById(R.id.valueDiscount);
        valueTotal = (TextView) view.findViewById(R.id.valueTotal);
        valueDelivery = (TextView) view.findViewById(R.id.valueDelivery);
        captionDiscount =(TextView) view.findViewById(R.id.captionDiscount);
        captionSubtotal = (TextView) view.findViewById(R.id.captionSubtotal);
        captionTotal =(TextView) view.findViewById(R.id.captionTotal);
        captionDelivery =(TextView) view.findViewById(R.id.captionDelivery);
        tapsms = (TextView) view.findViewById(R.id.tapsms);
        tapremovesms = (TextView) view.findViewById(R.id.tapremovesms);
        tapcoupon = (TextView) view.findViewById(R.id.tapcoupon);
        tapremovecoupon = (TextView) view.findViewById(R.id.tapremovecoupon);
        tv_sbtl_phonedetails = (TextView) view.findViewById(R.id.sbtl_phonedetails);
        tv_sbtl_service = (TextView) view.findViewById(R.id.sbtl_service);
        noaddress_tap = (TextView) view.findViewById(R.id.noaddress_tap);
        tv_sbtl_phonedetails_container= view.findViewById(R.id.sbtl_phonedetails_container);
        checkout_button = (Button) view.findViewById(R.id.checkout_button);
        smssection = view.findViewById(R.id.smssection);


        tv_model = (TextView) view.findViewById(R.id.phone);
        tv_lockedby = (TextView) view.findViewById(R.id.address1);
        tv_imei = (TextView) view.findViewById(R.id.address2);
        tv_0 = (TextView) view.findViewById(R.id.tv0);
        tv_1 = (TextView) view.findViewById(R.id.tv1);
        tv_2 = (TextView) view.findViewById(R.id.tv2);
        tv_3 = (TextView) view.findViewById(R.id.tv3);
        circle1 = view.findViewById(R.id.circle1);
        circle2 = view.findViewById(R.id.circle2);
        v_servicedetails = view.findViewById(R.id.servicedetails);
        verticaldots1 = view.findViewById(R.id.verticaldots1);
        cartlist2 = (ViewGroup) view.findViewById(R.id.cartlist2);
        // The three faces (regular, bold, light) are loaded before overrideFonts runs, because
        // that method reads these fields.
        font = Typeface.createFromAsset(getActivity().getAssets(),"Ubuntu-R.ttf");
        font_bold = Typeface.createFromAsset(getActivity().getAssets(),"Ubuntu-B.ttf");
        font_lite = Typeface.createFromAsset(getActivity().getAssets(),"Ubuntu-L.ttf");

        // Must come after every findViewById above, since overrideFonts calls methods on the bound
        // fields and a field left null would throw.
        overrideFonts(view);
        initPaypal();

        // Keeps this instance across configuration changes, so fields such as payment_completed
        // and the running tasks outlive a rotation while the view is inflated again.
        setRetainInstance(true);

        view.findViewById(R.id.rating).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Recording that the rating was offered makes initUI hide the rating banner from
                // then on, via AppRater.getRatingOffered.
                AppRater.setRatingOffered(getActivity());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
        });

        view.findViewById(R.id.terms_button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Opens the terms page whose address is kept in the string resources, in whatever
                // app handles ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_terms)));
                startActivity(browserIntent);
            }
        });


        tapsms.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                ensurelogin();
                updateTotal();
            }
        });



        // Payment starts only when both checks pass: the customer has an address and is logged in.
        // Without an address, the error is shown on the "add address" prompt instead.
        checkout_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // This is checked before login, so a logged-out customer with no address gets the
                // address error rather than the sign-in prompt.
                if(MagentoidApp.getInstance().getCustomer().hasAddress()) {

                    ensurelogin();

                    // ensurelogin only shows a dialog and returns at once, so the state is checked
                    // again here. A logged-out tap opens the prompt and skips the order, and the
                    // user has to tap again after signing in.
                    if(isLogined()) {

                        mSaveOrderTask = new SaveOrderTask();
                        mSaveOrderTask.execute("");
                    }
                }
                else{

                    // setError puts the message as an error marker on the prompt text, and
                    // requestFocus brings it into view.
                    noaddress_tap.setError(getString(R.string.addtocart_noaddress));
                    noaddress_tap.requestFocus();
                }
            }
        });

        initUI();
        // Runs once, after the first layout pass, because measured heights are zero before layout.
        // The listener removes itself so later layouts don't resize the dots again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {

                        // Remove the listener before proceeding
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Stretches the vertical dotted line to the measured height of the
                        // service-details block, so the two stay the same length.
                        ViewGroup.LayoutParams params = verticaldots1.getLayoutParams();
                        params.height = v_servicedetails.getMeasuredHeight();
                        verticaldots1.setLayoutParams(params);
                        verticaldots1.requestLayout();
                    }
                }
        );


        view.findViewById(R.id.addressdetails).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                ensurelogin();

                if(isLogined()) {

                    // Clears the "no address" error set by the checkout handler once the user goes
                    // to add an address.
                    noaddress_tap.setError(null);
                    Intent i = new Intent(view.getContext(), AddressDetailsActivity.class);
                    // The editor is told which address to edit through the ADDRESS_TYPE extra, and
                    // RESULT_ADDRESS makes onActivityResult reload the cart when it returns.
                    i.putExtra("ADDRESS_TYPE",ADDRESS_BILLING);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(i,RESULT_ADDRESS);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        view.findViewById(R.id.deliverydetails).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                ensurelogin();

                if(isLogined()) {

                    Intent i = new Intent(view.getContext(), AddressDetailsActivity.class);
                    // Same editor in delivery mode; RESULT_ADDRESSDELIVERY leads to the same cart
                    // reload as the billing case.
                    i.putExtra("ADDRESS_TYPE",ADDRESS_DELIVERY);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(i,RESULT_ADDRESSDELIVERY);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        tapdelivery.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                ensurelogin();

                if(isLogined()) {

                    // Only reveals the delivery panel and relabels the address caption as
                    // billing-only; no address is saved until the user edits the delivery panel.
                    tapdelivery.setVisibility(View.GONE);
                    captiondelivery.setVisibility(View.VISIBLE);
                    deliverysection.setVisibility(View.VISIBLE);
                    captionaddress.setText(getString(R.string.captionbilling));
                }
            }
        });

        tapsms.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                ensurelogin();
                if(isLogined()) {

                    // A confirmation dialog stands between the tap and the server call; Cancel
                    // does nothing.
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle(getString(R.string.alertsms_title));
                    adb.setMessage(getString(R.string.alertsms_description));
                    adb.setIcon(android.R.drawable.ic_dialog_alert);

                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            mSMSTask = new SMSTask();
                            // true asks the cart to add SMS delivery; the remove handler below
                            // passes false to the same task.
                            mSMSTask.execute(true);
                        }
                    });

                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    adb.show();
                }
            }
        });

        tapremovesms.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                ensurelogin();
                if(isLogined()) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle(getString(R.string.alertsmsremove_title));
                    adb.setMessage(getString(R.string.alertsmsremove_description));
                    adb.setIcon(android.R.drawable.ic_dialog_alert);

                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            mSMSTask = new SMSTask();
                            // false removes SMS delivery; SMSTask reloads the cart and redraws it
                            // on success.
                            mSMSTask.execute(false);
                        }
                    });

                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    adb.show();
                }

            }
        });

        view.findViewById(R.id.okbutton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {


                // Swaps the dashboard into the activity's content frame in place of this fragment,
                // leaving the completed-order screen.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                DashboardFragment dashboardfragment = new DashboardFragment();
                ft.replace(R.id.content_frame,dashboardfragment);
                ft.commit();
            }
        });


        tapcoupon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                ensurelogin();
                if(isLogined()) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getString(R.string.coupontitle));

                    // The dialog's only content is a plain text field for the code, read when OK
                    // is pressed.
                    final EditText input = new EditText(getActivity());
                    input.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_edit));
                    input.setHint(getString(R.string.couponhint));

                    alert.setView(input);

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Passed to CouponTask as typed, so an empty entry is sent exactly
                            // like the remove handler's empty string.
                            String value = input.getText().toString();

                            mCouponTask = new CouponTask();
                            mCouponTask.execute(value);
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alert.show();
                }
            }
        });

        tapremovecoupon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                ensurelogin();
                if(isLogined()) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getString(R.string.alertcouponremove_title));
                    alert.setMessage(getString(R.string.alertcouponremove_description));

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mCouponTask = new CouponTask();
                            // An empty code is what this handler sends to the cart to take the
                            // current coupon off.
                            mCouponTask.execute("");
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alert.show();
                }

            }
        });

        return view;
    }

    /**
     * Request code for the payment web view; onActivityResult checks it apart from the login and
     * address codes below.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    public void initPaypal(){


    }
    private void initCartItems() {

        // Old rows are cleared first, so each redraw rebuilds the list instead of appending a
        // second copy.
        cartlist2.removeAllViews();
        // A screen restored before any cart was fetched has no rows; initUI shows it empty.
        if (mApp.getCart().CartDs == null)
            return;

        // The adapter is used only as a row factory: its rows are added to a plain ViewGroup, so
        // every row is created at once and none are recycled.
        CartListAdapter srvAdapter = new CartListAdapter((MainActivity) getActivity());

        for (int i=0; i<srvAdapter.getCount(); i++) {


            // A null convertView makes the adapter build a fresh row each time, since nothing is
            // reused here.
            View listItem = srvAdapter.getView(i, null, cartlist2);
            cartlist2.addView(listItem);
        }

    }

    /**
     * Redraws the whole screen from the current cart and customer state. It is called on creation,
     * after address edits and after each successful cart task.
     */
    private void initUI(){

        // Rows and totals come first, then addresses and the SMS section, then the toolbar cart
        // badge, and finally the empty and completed panels, which overlay the rest.
        initCartItems();
        updateTotal();
        setupAddressUI();
        setupSMS();

        ((MainActivity)getActivity()).SyncToolbarCart();

        try {
            // A zero grand total counts as an empty cart, for example a cart whose only item was
            // removed.
            if (mApp.getCart().CartDs.getGrandTotal().isZero())
                emptycart.setVisibility(View.VISIBLE);
            else
                emptycart.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            // A missing cart, or a cart with no grand total, throws here and is also shown as
            // empty.
            emptycart.setVisibility(View.VISIBLE);
        }

        // The completion message is filled with the customer's email each time, so it matches the
        // account that paid.
        if(payment_completed){

            completed.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.order_complete_desc)).setText(getString(R.string.order_completed_desc, mApp.getCustomer().ds.getEmail()));

        }
        else{

            completed.setVisibility(View.GONE);

        }


        // Once the rating was offered, the banner stays hidden; it is never set back to visible
        // here.
        if(AppRater.getRatingOffered(getActivity())){

            view.findViewById(R.id.rating).setVisibility(View.GONE);
        }


    }

    /**
     * The SMS section is shown only when shipping data exists and says SMS is available; null
     * shipping data hides it.
     */
    private void setupSMS(){

        // The null check comes first so that isSMSAvailable is never called on missing shipping
        // data.
        if(mApp.getCart().shippingDs != null && mApp.getCart().shippingDs.isSMSAvailable()) {

            smssection.setVisibility(View.VISIBLE);
        }
        else {

            smssection.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the billing and delivery panels from the customer's stored addresses, or shows the "no
     * address" prompt while none is the default billing address.
     */
    private void setupAddressUI(){

        // A billing address is what the checkout and delivery panels depend on; without one the
        // whole address area falls back to the prompt.
        if(mApp.getCustomer().getBillingAddress() != null) {

            address_billing =  mApp.getCustomer().getBillingAddress();
            address_shipping =  mApp.getCustomer().getShippingAddress();

            // Company defaults to empty so a null company never prints "null".
            String t_company = "";

            if(address_billing.getcompany()!=null)
                t_company = address_billing.getcompany();

            address1.setText(address_billing.gettelephone());
            // With company "X", first name "F" and last name "L", the line reads "X - F L"; with
            // no company it reads "F L", and the dash is left out.
            phone.setText(t_company+(t_company.equalsIgnoreCase("")?"":" - ") + address_billing.getfirstname() + " " + address_billing.getlastname());
            address2.setText(address_billing.getcountry()+" "+address_billing.getregion());

            noaddress.setVisibility(View.GONE);
            addressbilling.setVisibility(View.VISIBLE);


            // A separate shipping address opens the delivery panel and relabels the billing
            // caption; otherwise one panel stands for both addresses.
            if(MagentoidApp.getInstance().getCustomer().hasDifferentShippingAddress()) {

                tapdelivery.setVisibility(View.GONE);
                captiondelivery.setVisibility(View.VISIBLE);
                deliverysection.setVisibility(View.VISIBLE);
                captionaddress.setText(getString(R.string.captionbilling));
                String d_company = "";

                if(address_shipping.getcompany()!=null)
                    d_company = address_shipping.getcompany();


                // Delivery lines use the same layout as billing: telephone, then the company and
                // name line, then country and region.
                address1_d.setText(address_shipping.gettelephone());
                phone_d.setText(d_company+(d_company.equalsIgnoreCase("")?"":" - ") + address_shipping.getfirstname() + " " + address_shipping.getlastname());
                address2_d.setText(address_shipping.getcountry()+" "+address_shipping.getregion());

                nodaddress.setVisibility(View.GONE);
                addressshipping.setVisibility(View.VISIBLE);

            }
            else{

                // Without a separate shipping address, the "add delivery address" tap shows again
                // and the caption says billing and delivery.
                tapdelivery.setVisibility(View.VISIBLE);
                captiondelivery.setVisibility(View.GONE);
                deliverysection.setVisibility(View.GONE);
                captionaddress.setText(getString(R.string.captionbillingdelivery));
            }

        }
        else{

            // No billing address: the prompt is shown, and the delivery controls are hidden
            // because a delivery address can't be added before a billing one.
            noaddress.setVisibility(View.VISIBLE);
            addressbilling.setVisibility(View.GONE);

            tapdelivery.setVisibility(View.GONE);
            deliverysection.setVisibility(View.GONE);

            captionaddress.setText(getString(R.string.captionbillingdelivery));
            captiondelivery.setVisibility(View.GONE);


        }

    }


    /**
     * Returns true only when the customer's flag is exactly "1", ignoring case. Any other value
     * gives false, and so does a missing customer, data object or flag, through the caught
     * NullPointerException.
     */
    private Boolean isLogined(){

        Boolean val = false;
        try {

            // For example "1" gives true, while "0" or an empty string gives false.
            String t_regn_info = mApp.getCustomer().ds.getIsLoggined();

            if (t_regn_info.equalsIgnoreCase("1")) {

                val = true;
            } else {

                val = false;
            }
        } catch (NullPointerException e) {

            val = false;
        }
        return val ;

    }

    private Dialog dialog = null;
    /**
     * Does nothing for a logged-in customer. Otherwise it shows the sign-in or sign-up prompt and
     * returns without waiting, so callers must check isLogined again before acting.
     */
    private void ensurelogin(){


        if(!isLogined()){

            // A new dialog is built on every call and kept in the field, so onActivityResult can
            // dismiss the one that started the sign-in.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_handleauth);
            ((TextView) dialog.findViewById(R.id.subtitle)).setTypeface(font);
            ((Button) dialog.findViewById(R.id.signup_button)).setTypeface(font);
            ((Button) dialog.findViewById(R.id.signin_button)).setTypeface(font);

            dialog.findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The caller extra names the screen that asked for sign-in, so the login
                    // screen can tell where it was opened from.
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    i.putExtra("caller", "UnlockFragment");
                    // onActivityResult uses RESULT_LOGIN to refresh the login state and the address
                    // panel.
                    startActivityForResult(i, RESULT_LOGIN);

                }
            });

            dialog.findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getActivity(), RegisterActivity.class);
                    i.putExtra("caller", "UnlockFragment");
                    startActivityForResult(i, RESULT_REGISTER);

                }
            });

            // show() does not block; the prompt stays open until a successful sign-in result
            // dismisses it.
            dialog.show();
        }
    }

    /**
     * Fills the totals block from CartDs and sets which coupon and SMS links are visible, based on
     * whether the cart has a discount or a delivery charge.
     */
    private void updateTotal(){

        // Without cart data there is nothing to total; initUI shows the empty-cart panel.
        if (mApp.getCart().CartDs == null)
            return;
        valueSubtotal.setText(mApp.getCart().CartDs.getSubTotal().toString());

        // The remove-coupon link is hidden first and shown again only for a discount that comes
        // from a coupon code, so a discount without a code never offers removal.
        tapremovecoupon.setVisibility(View.GONE);

        if(mApp.getCart().CartDs.getHasDiscount()){


            valueDiscount.setText(mApp.getCart().CartDs.getDiscountTotal().toString());
            captionDiscount.setText(mApp.getCart().CartDs.getDiscountLabel().toString());

            valueDiscount.setVisibility(View.VISIBLE);
            captionDiscount.setVisibility(View.VISIBLE);

            // A discount can exist without a coupon; it still shows its label and value, but
            // offers no remove link.
            if(mApp.getCart().CartDs.getHas_coupon_code()) {

                tapremovecoupon.setVisibility(View.VISIBLE);
            }
        }
        else{

            valueDiscount.setVisibility(View.GONE);
            captionDiscount.setVisibility(View.GONE);
        }

        // A delivery charge means SMS delivery is on, so the add link swaps for the remove link;
        // with no charge, the add link shows.
        if(mApp.getCart().CartDs.getHasDelivery()){


            valueDelivery.setText(mApp.getCart().CartDs.getShippingTotal().toString());
            valueDelivery.setVisibility(View.VISIBLE);
            captionDelivery.setVisibility(View.VISIBLE);
            tapsms.setVisibility(View.GONE);
            tapremovesms.setVisibility(View.VISIBLE);
        }
        else{

            valueDelivery.setVisibility(View.GONE);
            captionDelivery.setVisibility(View.GONE);

            tapsms.setVisibility(View.VISIBLE);
            tapremovesms.setVisibility(View.GONE);
        }

        valueTotal.setText(mApp.getCart().CartDs.getGrandTotal().toString());
        // The pay button repeats the grand total inside its caption string, so it always matches
        // the total line above it.
        checkout_button.setText(getString(R.string.pay_caption,mApp.getCart().CartDs.getGrandTotal().toString()));

    }

    /**
     * Applies the regular and bold Ubuntu faces to the screen's texts and buttons. It needs the
     * bound fields and loaded typefaces, so it runs only after both are set in onCreateView.
     */
    private void overrideFonts(View view) {

        tv_title.setTypeface(font);

        valueSubtotal.setTypeface(font_bold);
        captionSubtotal.setTypeface(font);
        tv_sbtl_phonedetails.setTypeface(font);
        tv_sbtl_service.setTypeface(font_bold);

        tv_0.setTypeface(font);
        tv_1.setTypeface(font);
        tv_2.setTypeface(font);
        tv_3.setTypeface(font);

        tapsms.setTypeface(font);
        tapremovesms.setTypeface(font);
        tapremovecoupon.setTypeface(font);
        tapcoupon.setTypeface(font);

        valueDiscount.setTypeface(font_bold);
        valueTotal.setTypeface(font_bold);
        captionTotal.setTypeface(font_bold);

        checkout_button.setTypeface(font_bold);
        Button acceptance = (Button)view.findViewById(R.id.terms_button);
        acceptance.setTypeface(font);

        phone.setTypeface(font_bold);
        address1.setTypeface(font);
        address2.setTypeface(font);

        phone_d.setTypeface(font_bold);
        address1_d.setTypeface(font);
        address2_d.setTypeface(font);

        ((TextView) view.findViewById(R.id.captionaddress)).setTypeface(font);
        tapdelivery.setTypeface(font);
        captiondelivery.setTypeface(font);

        valueDelivery.setTypeface(font_bold);
        ((TextView) view.findViewById(R.id.noaddress_info)).setTypeface(font);
        ((TextView) view.findViewById(R.id.noaddress_tap)).setTypeface(font);

        ((TextView) view.findViewById(R.id.nodaddress_info)).setTypeface(font);
        ((TextView) view.findViewById(R.id.nodaddress_tap)).setTypeface(font);

        ((TextView) view.findViewById(R.id.empty_title)).setTypeface(font);

        ((TextView) view.findViewById(R.id.conf_spam)).setTypeface(font);

        ((TextView) view.findViewById(R.id.order_complete_title)).setTypeface(font);
        ((TextView) view.findViewById(R.id.order_complete_desc)).setTypeface(font);
        ((Button)view.findViewById(R.id.okbutton)).setTypeface(font);

        rating_title.setTypeface(font);
        rating_desc.setTypeface(font);
    }

    /**
     * Request codes for startActivityForResult. RESULT_PHONEDETAILS has the same value, 1, as
     * REQUEST_CODE_PAYMENT, so any result with code 1 goes through the payment branch.
     */
    static final int RESULT_PHONEDETAILS = 1;
    static final int RESULT_LOGIN = 2;
    static final int RESULT_REGISTER =3;
    static final int RESULT_ADDRESS = 4;
    static final int RESULT_ADDRESSDELIVERY = 5;
    /**
     * Values of the ADDRESS_TYPE extra that tell the address editor which address to edit.
     */
    static final int ADDRESS_BILLING = 1;
    static final int ADDRESS_DELIVERY= 2;

    /**
     * Each request code is checked in its own if, not an else chain, so a code that matched two
     * constants would run both branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // The sign-in and sign-up buttons in ensurelogin use these request codes.
        if (requestCode == RESULT_LOGIN || requestCode == RESULT_REGISTER) {

            try {

                String t_regn_info = mApp.getCustomer().ds.getIsLoggined();

                if (t_regn_info.equalsIgnoreCase("1")) {

                    Toaster.log(getActivity(), "user is authenticated");
                    // The login prompt that started this request is closed only on success, so a
                    // failed sign-in leaves it open for another try.
                    dialog.dismiss();
                    ((MainActivity) getActivity()).LoginChanged();
                } else {

                    Toaster.log(getActivity(), "user is not authenticated");
                }
            } catch (NullPointerException e) {

                Toaster.log(getActivity(), "error connecting to server");
            }

            // The address panel is redrawn whatever the outcome, because a new login can bring
            // stored addresses.
            setupAddressUI();

        }

        // Returning from the address editor redraws the screen and reloads the cart in the
        // background, since addresses can change delivery and totals; the reload redraws it again.
        if (requestCode == RESULT_ADDRESS) {
            mUpdateTask = new UpdateTask();
            mUpdateTask.execute("");
            initUI();
        }

        // A delivery edit can change the delivery charge just like a billing edit, so it gets the
        // same reload and redraw.
        if (requestCode == RESULT_ADDRESSDELIVERY) {
            mUpdateTask = new UpdateTask();
            mUpdateTask.execute("");
            initUI();
        }


        // The result comes from WebviewActivity, started by SaveOrderTask with the payment token.
        if  (requestCode == REQUEST_CODE_PAYMENT){

            if (resultCode == Activity.RESULT_OK) {

                Toaster.log(getActivity(), "Payment Completed");
                Toast.makeText(getActivity(), getString(R.string.payment_completed), Toast.LENGTH_LONG).show();
                completed.setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.order_complete_desc)).setText(getString(R.string.order_completed_desc, mApp.getCustomer().ds.getEmail()));


                // The flag keeps the completed panel visible through later redraws, and
                // InactivateOrderTask closes the paid cart on the server and reloads it.
                payment_completed = true;
                mInactivateOrderTask = new InactivateOrderTask();
                mInactivateOrderTask.execute("");
            }
            else if (resultCode == Activity.RESULT_CANCELED) {

                Toaster.log(getActivity(), "Payment Canceled");
                Toast.makeText(getActivity(), getString(R.string.payment_canceled), Toast.LENGTH_LONG).show();
            }
            // result code for a failed payment
            else if (resultCode == WebviewActivity.RESULT_ERROR) {

                Toaster.log(getActivity(), "There was an error processing your request.");
                Toast.makeText(getActivity(), getString(R.string.payment_error), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * First step of payment: asks the cart for a payment token, then opens the payment web view
     * with it. The result comes back in onActivityResult under REQUEST_CODE_PAYMENT.
     */
    public class SaveOrderTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {


            // Always returns true; success or failure is read from ActionResult in onPostExecute,
            // not from this return value.
            ActionResult = mApp.getCart().paypalStart();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            progress.dismiss();
            mSaveOrderTask = null;

            // A missing reply becomes status "error app". That matches neither the token check nor
            // "error", so it falls through to the generic message.
            if(ActionResult == null)
            {
                ActionResult = new MessageDS();
                ActionResult.setStatus("error app");
            }

            // A token is checked before the status, so a reply that carries a token opens the
            // payment page whatever its status says.
            if(ActionResult.getToken()!=null){


                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("token",ActionResult.getToken());
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);

            }
            else if(ActionResult.getStatus().equalsIgnoreCase("error")){


                Toaster.log(getActivity(), "Redirecting to PayPal Failed");
                Toast.makeText(getActivity(), ActionResult.getText(), Toast.LENGTH_LONG).show();

            }
            else{

                // Any status other than "error" without a token, including the "error app"
                // fallback, gets the generic server-error message.
                Toaster.log(getActivity(), "Some other error occured");
                Toast.makeText(getActivity(), getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        protected void onCancelled() {
            mSaveOrderTask = null;
            progress.dismiss();
        }

        /**
         * The dialog is not cancelable, so the user can't act on the cart while the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.pleasewait));
            progress.setTitle(getString(R.string.cartupdate_progress));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }
    }

    /**
     * Runs after a confirmed payment: the server closes the paid cart, then the cart is fetched
     * again, so the toolbar count reflects the new, empty cart.
     */
    public class InactivateOrderTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {


            // Inactivation comes before the reload, so the reload sees the cart's state after
            // inactivation; the reload's own outcome is not checked.
            ActionResult = mApp.getCart().inactivateCart();
            mApp.getCart().getCartInfo();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            progress.dismiss();
            mInactivateOrderTask = null;

            ((MainActivity)getActivity()).SyncToolbarCart();
            // A null reply becomes status "error app", which reaches the generic-error branch
            // below.
            if(ActionResult == null)
            {
                ActionResult = new MessageDS();
                ActionResult.setStatus("error app");
            }

            // Only failures are reported. A success stays silent, because the completed panel was
            // already shown when the payment result came in.
            if(!ActionResult.getStatus().equalsIgnoreCase("success")){

                if(ActionResult.getStatus().equalsIgnoreCase("error")){


                    Toaster.log(getActivity(), "Cart Inactivate Failed");
                    Toast.makeText(getActivity(), ActionResult.getText(), Toast.LENGTH_LONG).show();

                }
                else{

                    Toaster.log(getActivity(), "Some other error occured");
                    Toast.makeText(getActivity(), getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();

                }
            }
        }

        @Override
        protected void onCancelled() {
            mInactivateOrderTask = null;
            progress.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.pleasewait));
            progress.setTitle(getString(R.string.cartupdate_progress));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }
    }



    /**
     * Turns SMS delivery on (true) or off (false) on the server, reloads the cart, and redraws the
     * screen only on success.
     */
    public class SMSTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Boolean... is_smsselected) {


            // Only the first argument is read; the reload after it picks up the changed delivery
            // charge for updateTotal.
            ActionResult = mApp.getCart().SetSMS(is_smsselected[0]);
            mApp.getCart().getCartInfo();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            progress.dismiss();
            mSMSTask = null;

            if(ActionResult == null)
            {
                ActionResult = new MessageDS();
                ActionResult.setStatus("error app");
            }

            // On success initUI redraws from the reloaded cart, which swaps the add and remove SMS
            // links through updateTotal.
            if(ActionResult.getStatus().equalsIgnoreCase("success")){

                initUI();
            }
            else if(ActionResult.getStatus().equalsIgnoreCase("error")){


                Toaster.log(getActivity(), "Delivery SMS Update Failed");
                Toast.makeText(getActivity(), ActionResult.getText(), Toast.LENGTH_LONG).show();

            }
            else{

                Toaster.log(getActivity(), "Some other error occured");
                Toast.makeText(getActivity(), getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        protected void onCancelled() {
            mSMSTask = null;
            progress.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.pleasewait));
            progress.setTitle(getString(R.string.cartupdate_progress));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }
    }

    /**
     * Applies a coupon code, or removes the current one when given an empty string, then reloads
     * the cart; on success it redraws and shows the server's message.
     */
    public class CouponTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... coupon) {


            // The reload always runs, even after a rejected code, so the cart data in memory
            // matches the server either way.
            ActionResult = mApp.getCart().addCoupon(coupon[0]);
            mApp.getCart().getCartInfo();
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            progress.dismiss();
            mCouponTask = null;

            if(ActionResult == null)
            {
                ActionResult = new MessageDS();
                ActionResult.setStatus("error app");
            }

            // The server's own text is shown on success as well, for example to confirm the
            // discount that was applied.
            if(ActionResult.getStatus().equalsIgnoreCase("success")){

                initUI();
                Toast.makeText(getActivity(), ActionResult.getText(), Toast.LENGTH_LONG).show();
            }
            else if(ActionResult.getStatus().equalsIgnoreCase("error")){


                Toaster.log(getActivity(), "Delivery SMS Update Failed");
                Toast.makeText(getActivity(), ActionResult.getText(), Toast.LENGTH_LONG).show();

            }
            else{

                Toaster.log(getActivity(), "Some other error occured");
                Toast.makeText(getActivity(), getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        protected void onCancelled() {
            mCouponTask = null;
            progress.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.pleasewait));
            progress.setTitle(getString(R.string.cartupdate_progress));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }
    }

    /**
     * Reloads the cart from the server and redraws the screen from it, without checking the
     * outcome. The blocking dialog is shown while the reload runs.
     */
    public class UpdateTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            mApp.getCart().getCartInfo();

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The dismissal comes before initUI, so the redraw isn't covered by the dialog; initUI
            // also handles a cart that failed to load, through its null checks.
            progress.dismiss();
            mUpdateTask = null;
            initUI();
        }

        @Override
        protected void onCancelled() {
            mUpdateTask = null;
            progress.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.pleasewait));
            progress.setTitle(getString(R.string.cartupdate_progress));
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.show();
        }
    }
}
