/*
 * Lists regions as rows that show each region's name, sorted by the regions' natural order, and
 * maps a region id back to its row position.
 */
package com.obvavel.unlock_lib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvavel.magento.configuration.ds.RegionDS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegionsListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<RegionDS> regions;
	private Typeface font;

	public RegionsListAdapter(final Context context, final List<RegionDS> ds) {
		this.context = context;
		// The list passed in must be an ArrayList, or this cast throws; sorting the shallow copy
		// leaves the caller's list order unchanged.
		this.regions = (List<RegionDS>)((ArrayList <RegionDS>)ds).clone();
		Collections.sort(this.regions);
		font = Typeface.createFromAsset(context.getAssets(), "Ubuntu-R.ttf");
	}

	@Override
	public int getCount() {
		return regions.size();
	}

	@Override
	public RegionDS getItem(final int position) {
		return regions.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	/**
	 * Converts each region's id to a long and compares it with id, returning the row of the first
	 * match, or -1 when no region has that id.
	 */
	public int getIndex(final long id) {
		for (RegionDS ds : regions) {
			if (Long.valueOf(ds.getId()) == id) {
				return regions.indexOf(ds);
			}
		}
		return -1;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.model_list_item, parent, false);
		TextView title = (TextView) itemView.findViewById(R.id.title);

		title.setText(regions.get(position).getName());
		title.setTypeface(font);
		return itemView;
	}

}
