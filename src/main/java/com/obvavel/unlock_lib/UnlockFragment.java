/*
 * Builds the unlock screen from the app's shared Service. onCreateView inflates the layout,
 * reports a screen view to the app tracker, applies the asset fonts and fills the views through
 * setupUI. The button opens PhoneDetailsActivity for a result. onActivityResult then runs setupUI
 * again on the fragment's current view, so the screen shows whatever that activity changed in the
 * Service. setupUI resets the list state first, so it can run any number of times on the same
 * view.
 */
package com.obvavel.unlock_lib;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.unlock.Service;

/**
 * Shows the phone chosen in the service, or asks for one, and lists the unlock services the shop
 * offers for it.
 */
public class UnlockFragment extends SherlockFragment {

	/**
	 * Taken once when the fragment is constructed; setupUI reads the current Service from it on
	 * every call.
	 */
	MagentoidApp mApp = MagentoidApp.getInstance();
	/**
	 * Request code matched in onActivityResult; a result for any other request leaves the screen
	 * untouched.
	 */
	static final int RESULT_PHONEDETAILS = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_unlock, container, false);

		Tracker tr = ((MagentoidApp) getActivity().getApplication()).getTracker(MagentoidApp.TrackerName.APP_TRACKER);
		tr.setScreenName("com.obvavel.imei_unlocker.MainActivity.UnlockFragment");
		tr.send(new HitBuilders.AppViewBuilder().build());

		overrideFonts(view);
		setupUI(view);

		view.findViewById(R.id.phonedetails_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(view.getContext(), PhoneDetailsActivity.class);
				// The intent's own animation is switched off here, and the push-left pair is set
				// just after startActivityForResult so that it applies to the transition that call
				// starts.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(i, RESULT_PHONEDETAILS);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PhoneDetailsActivity sets no result, so the screen is redrawn on any return.
		if (requestCode == RESULT_PHONEDETAILS) {
			setupUI(getView());
		}
	}

	/**
	 * A service without a model has no phone yet. Services are listed only after a successful
	 * availability check.
	 */
	private void setupUI(View view) {
		Service service = mApp.getService();
		View phone = view.findViewById(R.id.phone);
		TextView nophone = (TextView) view.findViewById(R.id.nophone);
		Button button = (Button) view.findViewById(R.id.phonedetails_button);
		ListView serviceslist = (ListView) view.findViewById(R.id.serviceslist);
		TextView noservices = (TextView) view.findViewById(R.id.noservices);

		// The adapter is cleared and both list states hidden before anything else, so a repeat
		// call never leaves the list from an earlier phone showing, for example when the new
		// phone's check has not succeeded.
		serviceslist.setAdapter(null);
		serviceslist.setVisibility(View.GONE);
		noservices.setVisibility(View.GONE);

		// Only the model is tested; once a model is set, the manufacturer, carrier, country and
		// availability below are dereferenced without a null check, so they must all be set too.
		if (service.getModel() == null) {
			phone.setVisibility(View.GONE);
			nophone.setVisibility(View.VISIBLE);
			button.setText(getString(R.string.unlock_choosephone));
			return;
		}

		nophone.setVisibility(View.GONE);
		phone.setVisibility(View.VISIBLE);
		button.setText(getString(R.string.unlock_changephone));
		((TextView) view.findViewById(R.id.txtmodel)).setText(service.getManufacturer().getName() + " " + service.getModel().getName());
		((TextView) view.findViewById(R.id.txtimei)).setText(getString(R.string.unlock_imei, service.getIMEI()));
		((TextView) view.findViewById(R.id.txtnetwork)).setText(getString(R.string.unlock_network, service.getCarrier().getName(), service.getCountry().getName()));

		// The literal comes first, so a null status counts as unsuccessful instead of throwing,
		// and the comparison ignores case; with any other status neither the list nor the
		// noservices text is shown.
		if ("success".equalsIgnoreCase(service.getAvailability().getStatus())) {
			// The host activity is cast to MainActivity, so this fragment only works inside that
			// activity.
			ServicesListAdapter adapter = new ServicesListAdapter((MainActivity) getActivity());
			serviceslist.setAdapter(adapter);
			// An empty adapter shows the noservices text in place of an empty list.
			if (adapter.getCount() > 0) {
				serviceslist.setVisibility(View.VISIBLE);
			} else {
				noservices.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Three typefaces are loaded from the assets on every call: light for the title and both
	 * empty-state texts, bold for the model line and the button, regular for the IMEI and network
	 * lines.
	 */
	private void overrideFonts(View view) {
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-R.ttf");
		Typeface font_bold = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-B.ttf");
		Typeface font_lite = Typeface.createFromAsset(getActivity().getAssets(), "Ubuntu-L.ttf");

		((TextView) view.findViewById(R.id.title)).setTypeface(font_lite);
		((TextView) view.findViewById(R.id.txtmodel)).setTypeface(font_bold);
		((TextView) view.findViewById(R.id.txtimei)).setTypeface(font);
		((TextView) view.findViewById(R.id.txtnetwork)).setTypeface(font);
		((TextView) view.findViewById(R.id.nophone)).setTypeface(font_lite);
		((TextView) view.findViewById(R.id.noservices)).setTypeface(font_lite);
		((Button) view.findViewById(R.id.phonedetails_button)).setTypeface(font_bold);
	}
}
