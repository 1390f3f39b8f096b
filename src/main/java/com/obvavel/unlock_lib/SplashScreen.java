/*
 * Shows a full-screen splash, reports a screen view to the analytics tracker, and waits for a
 * background server sync before moving on. A 50 ms CountDownTimer restarts itself until the
 * finished_netw flag is true, then opens MainActivity for a logged-in customer or Intro otherwise,
 * in both cases as a fresh task. The sync thread sets that flag when it ends, and without a
 * network the flag is set at once.
 */
package com.obvavel.unlock_lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.IntentCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.utils.NetworkState;
import com.obvavel.utils.Toaster;

public class SplashScreen extends Activity {

    /**
     * Volatile because the sync thread writes it while the main-thread timer reads it.
     */
    private volatile Boolean finished_netw = false;
    MagentoidApp mApp = MagentoidApp.getInstance();
    TextView txtload_status;

    /**
     * Used as both the length and the tick interval of the timer, so the flag is checked every 50
     * ms.
     */
    private static int SPLASH_TIME_OUT = 50;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_screen);

        Tracker t = ((MagentoidApp) this.getApplication()).getTracker(
                MagentoidApp.TrackerName.APP_TRACKER);

        t.setScreenName("com.obvavel.imei_unlocker.SplashScreen");
        t.send(new HitBuilders.AppViewBuilder().build());


        // The hide-navigation and fullscreen UI flags need API 14 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {

            View decorView = getWindow().getDecorView();
            // Hide both the navigation bar and the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // restarts itself until the background sync has finished
        new CountDownTimer(SPLASH_TIME_OUT, SPLASH_TIME_OUT) {
            @Override
            public void onTick(long millisUntilFinished) {
                //ignore
            }

            @Override
            public void onFinish() {
                if (finished_netw) {
                    Boolean alreadyLoggedIn;
                    // A null customer, customer data or login flag, or any flag other than "1",
                    // sends the user to Intro.
                    if(mApp.getCustomer()!= null && mApp.getCustomer().ds != null && mApp.getCustomer().ds.getIsLoggined() != null &&
                            mApp.getCustomer().ds.getIsLoggined().contentEquals("1")){
                        alreadyLoggedIn = true;
                    }
                    else{
                        alreadyLoggedIn = false;
                    }

                    if (alreadyLoggedIn) {
                        Intent i = new Intent(SplashScreen.this, MainActivity.class);
                        // makeRestartActivityTask clears the task, so Back does not return to the
                        // splash.
                        Intent mainIntent = IntentCompat.makeRestartActivityTask(i
                                .getComponent());
                        startActivity(mainIntent);
                    }
                    else {
                        Intent i = new Intent(SplashScreen.this, Intro.class);
                        Intent mainIntent = IntentCompat.makeRestartActivityTask(i
                                .getComponent());
                        startActivity(mainIntent);
                    }
                } else {
                    // Runs the same timer again for another 50 ms.
                    start();
                }
            }
        }.start();

        // The timer is started first, so when there is no network the first onFinish already sees
        // the flag set and navigates.
        if (NetworkState.isNetworkAvailable(SplashScreen.this)) {
            magento_sync();
        } else {
            finished_netw = true;
        }

    }

    private void magento_sync() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toaster.log(SplashScreen.this, "contacting server");
                    try {
                        // Runs off the main thread; when the server is unreachable nothing is
                        // loaded but the flag is still set.
                        if (NetworkState.isConnectionToServerAvailable(SplashScreen.this)) {
                            if (mApp != null) {
                                mApp.getCustomer();
                                // Missing configuration data is only logged and does not stop
                                // navigation.
                                if (mApp.getConfiguration().ds == null) {
                                    Toaster.log(SplashScreen.this, "there was a problem extracting config data from server");
                                } else {
                                    Toaster.log(SplashScreen.this, "finished loading app configuration");
                                }
                            } else {
                                Toaster.log(SplashScreen.this, "there was a problem extracting app data from server");
                            }
                        }
                    } catch (Exception e) {
                        Toaster.log(SplashScreen.this, "there was an error");
                    }
                    Toaster.log(SplashScreen.this, "finish connection");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toaster.log(SplashScreen.this, "error occured");
                }

                // Set after both try blocks, so a sync that throws an Exception still lets the
                // timer move on.
                finished_netw = true;

                Toaster.log(SplashScreen.this, "initial app config get finished");


            }
        });
        thread.start();
    }

}
