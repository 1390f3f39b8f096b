/*
 * Lists the configured manufacturers in sorted order, showing a remotely loaded logo and a name on
 * each row, and lets callers look a manufacturer up by numeric id. The list is copied and sorted
 * once in the constructor, so an existing adapter does not see later changes to the configuration.
 */
package com.obvavel.unlock_lib;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavel.magento.configuration.ds.ManufacturerDS;
import com.obvavel.magento.core.MagentoidApp;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManufacturersListAdapter extends BaseAdapter {
	
	private Context context; 
	private LayoutInflater inflater;
	private MagentoidApp mApp = MagentoidApp.getInstance();

    private List<ManufacturerDS> manufacturers;
    private Typeface font;

     
    public ManufacturersListAdapter(Context context) {
    		this.context = context;
            // The cast requires the configuration list to be an ArrayList. clone gives a shallow
            // copy, so sorting leaves the configuration's order as it was while the ManufacturerDS
            // objects stay shared.
            this.manufacturers = (List<ManufacturerDS>) ((ArrayList<ManufacturerDS>) mApp.getConfiguration().ds.getUnlock().getManufacturers()).clone();
        	Collections.sort(this.manufacturers);
        	font = Typeface.createFromAsset(context.getAssets(),
            		"Ubuntu-R.ttf");
     }

    @Override
    public int getCount() {
        return manufacturers.size();
    }

    @Override
    public ManufacturerDS getItem(int position) {
        return manufacturers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are held as strings, so a non-numeric id throws NumberFormatException here and in
        // the lookups below.
        return Long.valueOf(manufacturers.get(position).getId());
    }
    
    /**
     * Linear scan by numeric id; returns the position in the sorted list, or -1 when no entry
     * matches, and a null id throws on unboxing.
     */
    public int getIndex(Long id) {
    	for (ManufacturerDS m: manufacturers)
    	{
    		if (Long.parseLong(m.getId())==id)
    			return manufacturers.indexOf(m);
    	}
        return -1;
	}
    
    public String getName(Long id) {
    	for (ManufacturerDS m: manufacturers)
    	{
    		if (Long.parseLong(m.getId())==id)
    			return m.getName();
    	}
        // Gives an empty string when no entry has the id; getImageurl below does the same.
        return "";
	}
    
    public String getImageurl(Long id) {
    	for (ManufacturerDS m: manufacturers)
    	{
    		if (Long.parseLong(m.getId())==id)
    			return m.getImageurl();
    	}
        return "";
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         // Each call inflates a new row and ignores convertView.
         inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         View itemView = inflater.inflate(R.layout.manufacturer_list_item, parent, false);
         
         
         ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
         TextView title = (TextView) itemView.findViewById(R.id.title);
         // Picasso loads the logo into the icon asynchronously; both callbacks are empty, so a
         // failed load leaves the icon as inflated.
         Picasso.with(context).load(manufacturers.get(position).getImageurl()).into(icon, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				
			}
		});
		title.setText(manufacturers.get(position).getName());
		title.setTypeface(font);
         
        return itemView;
    }

		
	}
