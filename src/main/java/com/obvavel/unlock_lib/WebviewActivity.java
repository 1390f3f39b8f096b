/*
 * Shows the PayPal express checkout page for the token in the launching intent and ends with a
 * result code telling the caller how checkout went. onCreate builds the page URL and hands it to
 * loadUrl, which sets up the WebView, copies the app HTTP client's cookies into it and watches
 * navigation. Navigation to the return or cancel path is intercepted and runs saveOrderTask or
 * cancelOrderTask. These call the cart off the UI thread and store its reply in the shared
 * ActionResult field. Each task's onPostExecute maps that reply's status to RESULT_OK,
 * RESULT_CANCELED or RESULT_ERROR and finishes.
 */
package com.obvavel.unlock_lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.utils.Toaster;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class WebviewActivity extends SherlockActivity {

	/**
	 * Cart reply shared by both tasks: written in doInBackground and read in onPostExecute, where
	 * a null reply is replaced by one with status "error app" that ends in Error().
	 */
	MessageDS ActionResult;
	private WebView webview;
	private ProgressDialog progress;
	public static final String TOKEN = "token";
	/**
	 * Custom result code for a failed save or cancel; it differs from RESULT_OK (-1) and
	 * RESULT_CANCELED (0), so the caller can tell a failure from a user backing out.
	 */
	public static final int RESULT_ERROR = -100;
	private saveOrderTask msaveOrderTask;
	private cancelOrderTask mcancelOrderTask;

	MagentoidApp mApp = MagentoidApp.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webview);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		String paypal_token = "";
		// getStringExtra returns null when the extra is absent; keeping the empty default stops
		// the concatenation below from inserting the text "null".
		if (getIntent().getStringExtra(TOKEN) != null) {
			paypal_token = getIntent().getStringExtra(TOKEN);
		}
		String url = "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout-mobile&token=" + paypal_token;

		this.loadUrl(url);
	}

	public void loadUrl(String url) {

		webview = (WebView) findViewById(R.id.webView1);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Cached resources are used even when expired; the network is used only when nothing is
		// cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 1024 * 1024 * 8 = 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The WebView reports 0 to 100 while the window progress bar spans 0 to 10000, so
				// a report of 55 becomes 5500.
				setSupportProgress(progress * 100);
				// Once loading completes, the loading view is hidden and the page is shown.
				if (progress == 100) {
					findViewById(R.id.load).setVisibility(View.GONE);
					findViewById(R.id.webView1).setVisibility(View.VISIBLE);
				}
			}

		});
		final Activity activity = this;
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true keeps the WebView from loading the URL; the full return URL,
				// query included, goes to saveOrderTask, which passes it to paypalReturn.
				if (url.contains("xmlconnect/paypal_mecl/return/")) {
					msaveOrderTask = new saveOrderTask();
					msaveOrderTask.execute(url);
					return true;
				} else if (url.contains("xmlconnect/paypal_mecl/cancel")) {
					mcancelOrderTask = new cancelOrderTask();
					// doInBackground ignores this argument.
					mcancelOrderTask.execute("cancel");
					return true;
				} else {
					return false;
				}
			}
		});

		/* Setting cookie */
		List<Cookie> cookies = MagentoidApp.client.httpClient.getCookieStore().getCookies();
		// Gives the page the same session as the app's HTTP client; with no cookies the page loads
		// without them.
		if (cookies != null && !cookies.isEmpty()) {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			for (Cookie sessionInfo : cookies) {
				// Only name, value and domain are carried over; the path, expiry and secure flag
				// of the client cookie are not.
				String cookieString = sessionInfo.getName() + "=" + sessionInfo.getValue() + "; domain=" + sessionInfo.getDomain();
				cookieManager.setCookie("www.shop.example", cookieString);
				CookieSyncManager.getInstance().sync();
			}
		}

		webview.loadUrl(url);
	}

	private void Finish() {
		finish();
	}

	private void Complete() {
		Intent output = new Intent();
		setResult(Activity.RESULT_OK, output);
		finish();
	}

	private void Cancel() {
		Intent output = new Intent();
		setResult(Activity.RESULT_CANCELED, output);
		finish();
	}

	private void Error() {
		Intent output = new Intent();
		setResult(RESULT_ERROR, output);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Up from the action bar finishes without setResult, so the caller receives Activity's
		// default RESULT_CANCELED.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back steps through the WebView's history first; from the first page it finishes
				// with the default RESULT_CANCELED, and the event is consumed either way.
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public class cancelOrderTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... uri) {

			// The returned Boolean is always true; the outcome travels in ActionResult.
			ActionResult = mApp.getCart().paypalCancel();

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mcancelOrderTask = null;

			if (ActionResult == null) {
				ActionResult = new MessageDS();
				ActionResult.setStatus("error app");
			}

			// Status matching ignores case, so "ERROR" also takes the cancel-failed branch, while
			// the "error app" status set above falls to the last branch.
			if (ActionResult.getStatus().equalsIgnoreCase("success")) {
				Cancel();
			} else if (ActionResult.getStatus().equalsIgnoreCase("error")) {
				Toaster.log(WebviewActivity.this, "Canceling Order Failed");
				Error();
			} else {

				Toaster.log(WebviewActivity.this, "Some other error occured");
				Error();

			}
		}

		@Override
		protected void onCancelled() {
			mcancelOrderTask = null;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
	}

	public class saveOrderTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... uri) {

			// The return URL is confirmed first; only a "success" status, in any case, leads to
			// placing the order, whose reply then replaces the confirmation reply that
			// onPostExecute reads.
			ActionResult = mApp.getCart().paypalReturn(uri[0]);

			if (ActionResult.getStatus().equalsIgnoreCase("success")) 
				ActionResult = mApp.getCart().paypalPlaceOrder();
			

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			msaveOrderTask = null;

			if (ActionResult == null) {
				ActionResult = new MessageDS();
				ActionResult.setStatus("error app");
			}

			if (ActionResult.getStatus().equalsIgnoreCase("success")) {
				Complete();
			} else if (ActionResult.getStatus().equalsIgnoreCase("error")) {
				Toaster.log(WebviewActivity.this, "Saving Order Failed");
				Error();
			} else {

				Toaster.log(WebviewActivity.this, "Some other error occured");
				Error();

			}
		}

		@Override
		protected void onCancelled() {
			msaveOrderTask = null;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
	}

}
