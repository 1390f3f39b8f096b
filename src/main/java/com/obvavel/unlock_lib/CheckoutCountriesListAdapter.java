/*
 * Lists checkout countries from the app configuration, sorted by CheckoutCountryDS natural order,
 * one name per row. getIndex turns a country code back into a row position, which lets a caller
 * preselect a country.
 */
package com.obvavel.unlock_lib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavel.magento.configuration.ds.CheckoutCountryDS;
import com.obvavel.magento.core.MagentoidApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckoutCountriesListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private MagentoidApp mApp = MagentoidApp.getInstance();
	private Context context;
	private List<CheckoutCountryDS> countries;
	private Typeface font;

	public CheckoutCountriesListAdapter(Context c) {
		context = c;
		// Sort a copy so the configuration's own list keeps its order
		countries = (List<CheckoutCountryDS>) ((ArrayList) mApp.getConfiguration().ds.getCountries()).clone();
		Collections.sort(countries);
		this.font = Typeface.createFromAsset(c.getAssets(), "Ubuntu-R.ttf");
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public CheckoutCountryDS getItem(int position) {
		return countries.get(position);
	}

	/**
	 * Returns the position of the first country whose code matches the given code exactly,
	 * case-sensitive, or -1 if none matches.
	 */
	public int getIndex(String code) {
		for (CheckoutCountryDS country : countries) {
			if (country.getCode().contentEquals(code))
				return countries.indexOf(country);
		}

		return -1;
	}

	/**
	 * The parent is cast to ListView to turn on fast scrolling, so this adapter needs a ListView
	 * parent. Each row shows the country name in the regular face.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		((ListView) parent).setFastScrollEnabled(true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.model_list_item, parent, false);
		TextView title = (TextView) itemView.findViewById(R.id.title);
		title.setText(countries.get(position).getName());
		title.setTypeface(this.font);

		return itemView;
	}

	/**
	 * Every row reports id 0, so rows are found by position, through getItem or getIndex.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
}
