/*
 * Shows each product in the app's cart as a row with its name, optional model, optional IMEI and
 * price, plus a remove control. Tapping remove starts a RemoveTask, which deletes the line item on
 * the server and then reloads cart info. On the UI thread, a "success" status swaps in a fresh
 * CartFragment, so the list is rebuilt from the refreshed cart. The progress dialog and the server
 * reply are held in fields shared by the task's background and UI steps.
 */
package com.obvavel.unlock_lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.obvavel.magento.cart.ds.ItemDS;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.magento.core.MessageDS;
import com.obvavel.utils.Toaster;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

public class CartListAdapter extends ArrayAdapter<ItemDS> {

	private LayoutInflater inflater;
	private MainActivity context;
	private RemoveTask mRemoveTask = null;
	private MessageDS actionresult = null;
	private ProgressDialog progress;
	Typeface font;
	Typeface font_lite;
	Typeface font_bold;
	private static MagentoidApp mApp = MagentoidApp.getInstance();

	public CartListAdapter(MainActivity c) {
		// The cart's product list is handed straight to the ArrayAdapter superclass as its backing
		// data.
		super(mApp.getCart().CartDs.getProducts());
		context = c;

		this.font = Typeface.createFromAsset(c.getAssets(), "Ubuntu-R.ttf");
		font_bold = Typeface.createFromAsset(context.getAssets(), "Ubuntu-B.ttf");
		font_lite = Typeface.createFromAsset(context.getAssets(), "Ubuntu-L.ttf");

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.cart_list_item, parent, false);

		final TextView service = (TextView) itemView.findViewById(R.id.service);
		final TextView Device = (TextView) itemView.findViewById(R.id.address1);
		TextView IMEI = (TextView) itemView.findViewById(R.id.address2);
		TextView edt = (TextView) itemView.findViewById(R.id.edt);
		TextView remove = (TextView) itemView.findViewById(R.id.remove);
		TextView serviceprice = (TextView) itemView.findViewById(R.id.serviceprice);

		// Name and price use the bold face; the other texts use the regular one.
		service.setTypeface(font_bold);
		Device.setTypeface(font);
		IMEI.setTypeface(font);
		edt.setTypeface(font);
		remove.setTypeface(font);
		serviceprice.setTypeface(font_bold);

		// Names may contain HTML, so they are rendered through Html.fromHtml.
		service.setText(Html.fromHtml(getItem(position).getName()));

		// Model and IMEI rows are hidden (GONE) when the item has no option with that label. For
		// the IMEI, the icon is hidden along with the text.
		if (getItem(position).getOptionByLabel("model") != null) {
			Device.setText(Html.fromHtml(getItem(position).getOptionByLabel("model").getText()));
			Device.setVisibility(View.VISIBLE);
		}
		else
			Device.setVisibility(View.GONE);

		if (getItem(position).getOptionByLabel("imei") != null) {
			// Split into digit groups from 14 characters on: 123456789012345 is shown as
			// "12 345678 901234 5". A shorter text is shown as it is.
			String sIMEI = Html.fromHtml(getItem(position).getOptionByLabel("imei").getText()).toString();
			// Show the IMEI split into digit groups
			IMEI.setText(sIMEI.length() < 14 ? sIMEI : sIMEI.substring(0, 2) + " " + sIMEI.substring(2, 8) + " " + sIMEI.substring(8, 14) + " " + sIMEI.substring(14));
			IMEI.setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.imgIMEI).setVisibility(View.VISIBLE);
		}
		else {
			IMEI.setVisibility(View.GONE);
			itemView.findViewById(R.id.imgIMEI).setVisibility(View.GONE);
		}

		// An item with no price shows zero US dollars instead.
		if (getItem(position).getPrice() != null)
			serviceprice.setText(getItem(position).getPrice().toString());
		else
			serviceprice.setText(Money.of(CurrencyUnit.USD, 0.0).toString());

		// Captured as final so the click listener on this row deletes exactly this line item.
		final Long CartItemId = Long.valueOf(getItem(position).getItem_id());

		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mRemoveTask = new RemoveTask();

				mRemoveTask.execute(CartItemId);
			}
		});

		return itemView;

	}

	public class RemoveTask extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built on the activity context and not cancelable. It stays up until onPostExecute or
			// onCancelled dismisses it.
			progress = new ProgressDialog(context);
			progress.setCancelable(false);
			progress.setMessage(context.getString(R.string.pleasewait));
			progress.setTitle(context.getString(R.string.removefromcart_progress));
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			mRemoveTask = null;
			progress.dismiss();
			
			try {
				// "success" shows the server text and reloads the cart screen. "error" shows only
				// the server text. Any other status, or an exception such as from a null reply,
				// shows the generic server error.
				if (actionresult.getStatus().equalsIgnoreCase("success")) {
					Toaster.log(context, "RemoveFromCart Successfull");
					Toast.makeText(context, actionresult.getText(), Toast.LENGTH_LONG).show();

					// A new CartFragment replaces the current one in content_frame, so the rows
					// are rebuilt from the refreshed cart.
					FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
					CartFragment cartfragment = new CartFragment();
					ft.replace(R.id.content_frame, cartfragment);
					ft.commit();
				}
				else if (actionresult.getStatus().equalsIgnoreCase("error")) {
					Toaster.log(context, "RemoveFromCart Failed.");
					Toast.makeText(context, actionresult.getText(), Toast.LENGTH_LONG).show();
				}
				else {
					Toaster.log(context, "Some other error occured");
					Toast.makeText(context, context.getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Toaster.log(context, "error connecting to server");
				Toast.makeText(context, context.getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onCancelled() {
			mRemoveTask = null;
			progress.dismiss();
		}

		@Override
		protected Boolean doInBackground(Long... params) {

			// The delete must run before getCartInfo, so that the refreshed cart no longer has the
			// removed item. The reply is kept in actionresult, and true is always returned.
			actionresult = mApp.getCart().Delete(params[0]);
			mApp.getCart().getCartInfo();
			return true;
		}
	}

}
