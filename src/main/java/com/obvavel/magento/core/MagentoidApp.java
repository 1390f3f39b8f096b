/*
 * Application object that keeps one shared instance holding the configuration, customer, cart,
 * unlock service and analytics trackers, most of them created lazily by their getters. On start it
 * restores the configuration and the service from XML files in the cache directory, and
 * saveConfigurationCache writes both back. The static dirty flag links the parts: a cache load or
 * a logout sets it, and the next getConfiguration call then calls load on the configuration before
 * clearing the flag.
 */
package com.obvavel.magento.core;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.IntentCompat;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.cart.Cart;
import com.obvavel.magento.configuration.Configuration;
import com.obvavel.magento.customer.Customer;
import com.obvavel.unlock.Service;
import com.obvavel.unlock_lib.Intro;
import com.obvavel.unlock_lib.R;
import com.obvavel.utils.SysPhone;
import com.obvavel.utils.Toaster;

import java.io.File;
import java.util.HashMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MagentoidApp extends Application {

    public static final String MAGENTO_URL = "https://www.shop.example";
    public static final String MAGENTO_APP_CODE = "YOUR_APP_CODE";
    public static MagentoidApp mApp;
    public String imei;
    public static final Client client = new Client();
    private Customer customer;
    private Cart cart;
    private Configuration configuration;
    public Service service;

    public static Boolean dirty = false;
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    /**
     * Synchronized so two threads cannot each build a tracker for the same id; each id gets one
     * tracker, and any id other than APP_TRACKER or GLOBAL_TRACKER gets the ecommerce tracker
     * configuration.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics
                    .newTracker(R.xml.app_tracker) : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics
                    .newTracker(R.xml.global_tracker) : analytics
                    .newTracker(R.xml.ecommerce_tracker);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        imei = SysPhone.getIMEI(this);

        // The first instance to start becomes the one getInstance returns; until then getInstance
        // returns null.
        if (mApp == null) {
            mApp = this;
            loadConfigurationCache();
        }

    }

    public void saveConfigurationCache() {
        Serializer serializer = new Persister();

        File file = new File(this.getCacheDir(), "configcache.xml");
        try {
            serializer.write(configuration, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Errors are printed, not thrown, so a failed configuration write still goes on to save
        // the service.
        saveServiceCache();
    }

    public void saveServiceCache() {
        Serializer serializer = new Persister();

        File sfile = new File(this.getCacheDir(), "servicecache.xml");
        try {
            if (service != null)
                serializer.write(service, sfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadConfigurationCache() {
        Serializer serializer = new Persister();

        File file = new File(this.getCacheDir(), "configcache.xml");
        try {
            configuration = serializer.read(Configuration.class, file);
            // Marks a restored configuration stale so the first getConfiguration call reloads it
            // instead of using the cached copy as is; a failed read leaves both the field and the
            // flag as they were.
            MagentoidApp.dirty = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        File sfile = new File(this.getCacheDir(), "servicecache.xml");
        try {
            // File.length is 0 for a missing or empty file, so the service is read only when a
            // saved copy exists.
            if (sfile.length() > 0)
                service = serializer.read(Service.class, sfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MagentoidApp getInstance() {
        return mApp;
    }

    @SuppressWarnings("static-access")
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Both checks must pass: a network can be available without being connected yet.
        if (netInfo != null && netInfo.isAvailable()
                && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        if (configuration == null) {
            configuration = new Configuration();
            configuration.load(320, 480);

        } else if(configuration.ds == null) {
            configuration.load(320, 480);
        } else {
            // The lifetime is given in seconds and converted to milliseconds: for "3600" and
            // lastcheckUTC 1,000,000, the configuration goes stale once the clock passes 3,601,000
            // ms.
            Long CacheLifetime = Long.parseLong(configuration.ds.getCacheLifetime()) * 1000;
            Long utCurrentTime = System.currentTimeMillis();

            if (configuration.lastcheckUTC  + CacheLifetime < utCurrentTime || dirty) {
                configuration.load(320, 480);
                dirty = false;
            }
        }

        return configuration;
    }

    public void logoutCustomer() {
        customer = null;
        dirty = true;
        cart = null;
        // customer is cleared first so getCustomer builds a fresh Customer, which checks login
        // state, and Logout runs on that new object.
        getCustomer().Logout();
    }

    public void forwardLoginCustomer() {
        if (customer != null && customer.ds != null)
            customer.ds.setIsLoggined("0");

        Runnable r = new Runnable() {

            @Override
            public void run() {
                Toaster.log(MagentoidApp.this.getApplicationContext(), "Session expired");
                Toast.makeText(MagentoidApp.this.getApplicationContext(), R.string.session_expired, Toast.LENGTH_LONG).show();
            }
        };
        // Posting to the main looper lets this method be called from any thread while the toasts
        // still show on the UI thread.
        new Handler(Looper.getMainLooper()).post(r);

        Intent i = new Intent(this, Intro.class);
        // makeRestartActivityTask clears the task and adds FLAG_ACTIVITY_NEW_TASK, which starting
        // an activity from the Application context needs.
        Intent mainIntent = IntentCompat.makeRestartActivityTask(i.getComponent());
        startActivity(mainIntent);

    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        if (customer == null) {
            customer = new Customer();
            customer.fetchCustomerIsLoggined();
        }
        return customer;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public Cart getCart() {
        // The cart, customer and service getters never return null; after logoutCustomer clears
        // the cart, the next call here makes a new one.
        if (cart == null) {
            cart = new Cart();
        }
        return cart;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Service getService() {
        if (service == null) {
            service = new Service();
        }
        return service;
    }

}
