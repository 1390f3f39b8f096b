/*
 * Lists the given models in sorted order and, when two model ids are set in string resources,
 * keeps only those two; it also offers lookups by numeric id. getView switches on fast scrolling
 * for the hosting list.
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

import com.obvavel.magento.configuration.ds.ModelDS;
import com.obvavel.magento.core.MagentoidApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelsListAdapter extends BaseAdapter {
	
	private Context context; 
	private LayoutInflater inflater;
	private MagentoidApp mApp = MagentoidApp.getInstance();

	
    private List<ModelDS> models;
    private Typeface font;

     
    public ModelsListAdapter(Context context, List<ModelDS> models) {
            this.context = context;
            // The cast requires an ArrayList; the shallow copy is sorted and filtered, so the
            // caller's list is left unchanged.
            this.models = (List<ModelDS>) ((ArrayList<ModelDS>) models).clone();
        	Collections.sort(this.models);
        	font = Typeface.createFromAsset(context.getAssets(),
            		"Ubuntu-R.ttf");
        	
        	// Non-numeric text leaves -1. For example, "12" and "34" keep only ids 12 and 34; if
        	// either limit is 0, negative or not a number, nothing is filtered.
        	long limit_modelid = -1;
        	try{
        		limit_modelid = Long.parseLong(context.getResources().getString(R.string.limit_modelid));
        	}
        	catch(NumberFormatException e){}
        	
        	long limit_modelid2 = -1;
        	try{
        		limit_modelid2 = Long.parseLong(context.getResources().getString(R.string.limit_modelid2));
        	}catch(NumberFormatException e){}
        	
        	if (limit_modelid<=0 || limit_modelid2<=0)
        		return;
        	
        	// keep only the two configured models
        	for(ModelDS model: models)
        		if (Long.parseLong(model.getId())!=limit_modelid && Long.parseLong(model.getId())!=limit_modelid2)
        			this.models.remove(model);
     }
 
    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public ModelDS getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return Long.valueOf(models.get(position).getId());
    }

    /**
     * Returns the index in the sorted and filtered list, or -1 when no entry matches; ids dropped
     * by the limit are not found.
     */
    public int getIndex(Long id) {
    	for (ModelDS m: models)
    	{
    		if (Long.parseLong(m.getId())==id)
    			return models.indexOf(m);
    	}
        return -1;
	}
    
    public String getName(Long id) {
    	for (ModelDS m: models)
    	{
    		if (Long.parseLong(m.getId())==id)
    			return m.getName();
    	}
        return "";
	}
    

    /**
     * Each call enables fast scrolling on the parent, which must therefore be a ListView, and
     * inflates a fresh row while ignoring convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	((ListView) parent).setFastScrollEnabled(true);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.model_list_item, parent, false);

		TextView title = (TextView) itemView.findViewById(R.id.title);
		title.setTypeface(font);
		title.setText(models.get(position).getName());
        return itemView;
    }


		
	}
