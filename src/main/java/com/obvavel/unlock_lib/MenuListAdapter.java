/*
 * Draws the drawer entries from a copied DItem array, one row each with title, subtitle and icon,
 * greyed out when the entry is disabled.
 */
package com.obvavel.unlock_lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuListAdapter extends BaseAdapter {

	private Context context; 
	private LayoutInflater inflater; 
    
    
    private DItem[] mItems;

     
    public MenuListAdapter(Context context, DItem[] mitems) {
            this.context = context;
            // Shallow copy: a new array in the activity does not reach this adapter, but the DItem
            // objects are shared.
            mItems = mitems.clone();
     }
    @Override
    public int getCount() {
    	return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; selectItem indexes the activity's own array by that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        
        View itemView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        
        // Only the look changes here: isEnabled is not overridden, so a click on a disabled row
        // still reaches selectItem, which does the check.
        itemView.setEnabled(mItems[position].getEnabled());
        
        TextView title = (TextView) itemView.findViewById(R.id.title);
        TextView subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
        
   		title.setEnabled(mItems[position].getEnabled());
   		subtitle.setEnabled(mItems[position].getEnabled());
   		icon.setEnabled(mItems[position].getEnabled());
        
        title.setText(mItems[position].getTitle());
        subtitle.setText(mItems[position].getSubtitle());
        // getIcon holds an id found through getIdentifier; an id of 0 makes getDrawable throw
        // Resources.NotFoundException.
        icon.setImageDrawable(itemView.getResources().getDrawable(mItems[position].getIcon()));
        
        return itemView;
    }

		
	}
