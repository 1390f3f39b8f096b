/*
 * Lists the configured unlock countries by name in a sorted copy of the configuration's list.
 * Cloning before Collections.sort keeps the shared configuration list in its own order. Ids are
 * stored as strings and parsed to long for getItemId and getIndex. getView casts parent to
 * ListView to enable fast scroll, so the adapter only works inside a ListView.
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

import com.obvavel.magento.configuration.ds.CountryDS;
import com.obvavel.magento.core.MagentoidApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountriesListAdapter extends BaseAdapter {


	private Context context;
	private MagentoidApp mApp = MagentoidApp.getInstance();
	private List<CountryDS> countries ;

	private LayoutInflater inflater;
	private Typeface font;

	public CountriesListAdapter(Context context) {
		this.context = context;
		 // The cast to ArrayList throws ClassCastException if the configuration returns another
		 // List type.
		 countries = (List<CountryDS>) ((ArrayList<CountryDS>) mApp.getConfiguration().ds.getUnlock().getCountries()).clone();
		 Collections.sort(countries);
		font = Typeface.createFromAsset(context.getAssets(), "Ubuntu-R.ttf");
	}
	@Override
	public int getCount() {
		return countries.size();
	}
	@Override
	public CountryDS getItem(int position) {
		return countries.get(position);
	}
	@Override
	public long getItemId(int position) {
		// A non-numeric id throws NumberFormatException.
		return Long.valueOf(countries.get(position).getId());
	}
	public int getIndex(Long countryid){
		for (CountryDS ds : countries){
			// A null countryid throws NullPointerException when unboxed. A match returns its
			// position; with no match the method returns -1.
			if(Long.parseLong(ds.getId())==countryid){
				return countries.indexOf(ds);
			}
		}
		return -1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		((ListView)parent).setFastScrollEnabled(true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.model_list_item, parent,false);
		TextView title = (TextView) itemView.findViewById(R.id.title);
		title.setText(countries.get(position).getName());
		title.setTypeface(font);	
     return itemView;
	}

}
