/*
 * Lists carriers by name in single-line rows. It sorts a copy of the given list by CarrierDS
 * natural order and maps between numeric carrier ids and row positions, both ways.
 */
package com.obvavel.unlock_lib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavel.magento.configuration.ds.CarrierDS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarriersListAdapter extends BaseAdapter {
	private Context 			context;
	private List<CarrierDS> carriers;
	private LayoutInflater 		inflater;
	private Typeface font;

	public CarriersListAdapter(Context c, List<CarrierDS> data) {
		context = c;
		// The cast needs the list passed in to be an ArrayList. The clone lets the sort leave the
		// caller's list in its original order.
		carriers = (List<CarrierDS>) ((ArrayList) data).clone();
		Collections.sort(carriers);
		this.font = Typeface.createFromAsset(c.getAssets(), "Ubuntu-R.ttf");
	}

	@Override
	public int getCount() {
		return carriers.size();
	}

	@Override
	public CarrierDS getItem(int position) {
		return carriers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the carrier's id string parsed as a long.
		return Long.valueOf(carriers.get(position).getId());
	}
	
	/**
	 * Returns the position of the first carrier whose parsed id equals the given id, or -1 if none
	 * matches. The Long argument is unboxed for the comparison, so it must not be null.
	 */
	public int getIndex(Long id){
		for(CarrierDS car : carriers){
			if (Long.parseLong(car.getId()) == id)
				return carriers.indexOf(car);
		}
		
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.model_list_item, parent, false);
		TextView title = (TextView) itemView.findViewById(R.id.title);
		title.setText(carriers.get(position).getName());
		title.setTypeface(this.font);

		return itemView;
	}
}
