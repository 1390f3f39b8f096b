/*
 * Hosts the navigation drawer and swaps screen fragments into content_frame as drawer entries are
 * picked. onCreate builds the entries from the customer's login state. It then wires the drawer
 * toggle and click listeners, shows the first screen on a fresh start and fills the toolbar cart
 * label. Two background tasks share one progress dialog field: CartTask refreshes the cart and
 * opens the cart screen, and LogoutTask signs the customer out and returns to Intro. LoginChanged
 * must be called after the login state changes so the entries are rebuilt.
 */
package com.obvavel.unlock_lib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.obvavel.magento.core.MagentoidApp;
import com.obvavel.utils.Toaster;

public class MainActivity extends SherlockFragmentActivity implements OnItemClickListener  {

	private TextView carttext=null;
	/**
	 * Shared by CartTask and LogoutTask: each task's onPreExecute replaces it, and its
	 * onPostExecute or onCancelled dismisses whatever the field holds at that moment.
	 */
	private ProgressDialog progress = null;  
	private CartTask mCartTask = null;
	private LogoutTask mLogoutTask = null;
	
	private DrawerLayout drawlayout = null;
	public ListView listview = null;

    /**
     * Drawer entries in display order; an entry's index is its list position and its case number
     * in selectItem, and the array is rebuilt whenever the login state is read again.
     */
    private DItem[] mitems;
    
	private ActionBarDrawerToggle actbardrawertoggle = null;
	
	MagentoidApp mApp = MagentoidApp.getInstance();
	private Dialog dialog = null; 

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs right after setContentView because it walks the view tree upward from the content
		// view.
		overrideFonts();
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setLogo(R.drawable.action_logo);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		
	    setTitle("store.example");
	    
	    drawlayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    listview   = (ListView) findViewById(R.id.listview_drawer);
	    
	    drawlayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
	    drawlayout.setBackgroundColor(Color.WHITE);
	    // Must run before the adapter below is built, since the adapter copies mitems when it is
	    // constructed.
	    createDrawerMenu();
	    // setDisplayOptions replaces every option at once, so only the custom view stays on;
	    // abs_layout then supplies the cart label and the drawer title.
	    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout);
		carttext = (TextView) findViewById(R.id.carttext);
	
		
	    MenuListAdapter menuadapter = new MenuListAdapter(getApplicationContext(), mitems);
		listview.setAdapter(menuadapter);
		
		actbardrawertoggle = new ActionBarDrawerToggle(this, drawlayout,R.drawable.ic_drawer_wide, R.string.drawer_open, R.string.drawer_close) {
				   
	    	
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        
        drawlayout.setDrawerListener(actbardrawertoggle);
        listview.setOnItemClickListener(this);
        // The custom title view toggles the left drawer in place of the home button.
        findViewById(R.id.activitytitle_drawer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (drawlayout.isDrawerOpen(listview))
					drawlayout.closeDrawer(Gravity.LEFT);
				else
					drawlayout.openDrawer(Gravity.LEFT);
				
			}
		});
        // Only on a first start; after recreation the fragment manager restores the screen that
        // was showing.
        if (savedInstanceState == null) {
            selectItem(0);
        }
	    
        findViewById(R.id.cart).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					SyncCart();
			}
		});
        // Fills the label from the cart the app already holds, without a server call.
        SyncToolbarCart();
  	}
	
	/**
	 * Shows the cart's grand total, or the empty-cart text when the total is zero. A null cart,
	 * CartDs or total throws NullPointerException, which is caught so that a missing cart also
	 * reads as empty.
	 */
	public void SyncToolbarCart()
	{
		try{
		if (mApp.getCart().CartDs.getGrandTotal().isZero())
			carttext.setText(getString(R.string.emptycart));
		else
			carttext.setText(mApp.getCart().CartDs.getGrandTotal().toString());
		}catch(NullPointerException e)
		{
			carttext.setText(getString(R.string.emptycart));
		}
	}
	
	/**
	 * A new CartTask is started on each tap; the task clears mCartTask when it finishes or is
	 * cancelled.
	 */
	private void SyncCart()
	{
		mCartTask = new CartTask();
		mCartTask.execute((Void) null);
	}
 
    /**
     * A fresh adapter is needed because MenuListAdapter keeps its own copy of the array and would
     * not see the rebuilt entries.
     */
    public void LoginChanged()
    {
    	createDrawerMenu();
	    MenuListAdapter menuadapter = new MenuListAdapter(getApplicationContext(), mitems);
		listview.setAdapter(menuadapter);
    }
    
	/**
	 * Fills six entries: dashboard, unlock, orders, account, help, then sign-out or sign-in. Each
	 * icon is looked up by a drawable name read from string resources, and a name with no matching
	 * drawable gives id 0.
	 */
	private void createDrawerMenu()
	{
		
	    mitems =  new DItem[6]; 
	    
		// Logged in only when the customer, its ds and the flag all exist and the flag is exactly
		// "1"; any other value, such as "0", counts as logged out.
		Boolean loggedin = false;
		if (mApp.getCustomer()!=null && mApp.getCustomer().ds!=null && mApp.getCustomer().ds.getIsLoggined()!=null && mApp.getCustomer().ds.getIsLoggined().contentEquals("1"))
			loggedin = true;
		
		mitems[0] = new DItem();
		mitems[0].setType(DItem.Type.link);
		mitems[0].setIcon(getResources().getIdentifier(getString(R.string.menu_dashboard_ico),"drawable", getPackageName()));
		mitems[0].setTitle(getString(R.string.menu_dashboard_title));
		mitems[0].setSubtitle(getString(R.string.menu_dashboard_subtitle));
		mitems[0].setEnabled(true);
	   	
		mitems[1] = new DItem();
		mitems[1].setType(DItem.Type.link);
		mitems[1].setIcon(getResources().getIdentifier(getString(R.string.menu_unlock_ico),"drawable", getPackageName()));
		mitems[1].setTitle(getString(R.string.menu_unlock_title));
		mitems[1].setSubtitle(getString(R.string.menu_unlock_subtitle));
		mitems[1].setEnabled(true);
		
		mitems[2] = new DItem();
		mitems[2].setType(DItem.Type.link);
		mitems[2].setIcon(getResources().getIdentifier(getString(R.string.menu_orders_ico),"drawable", getPackageName()));
		mitems[2].setTitle(getString(R.string.menu_orders_title));
		mitems[2].setSubtitle(getString(R.string.menu_orders_subtitle));
		mitems[2].setEnabled(loggedin);
	

		mitems[4] = new DItem();
		mitems[4].setType(DItem.Type.link);
		mitems[4].setIcon(getResources().getIdentifier(getString(R.string.menu_help_ico),"drawable", getPackageName()));
		mitems[4].setTitle(getString(R.string.menu_help_title));
		mitems[4].setSubtitle(getString(R.string.menu_help_subtitle));
		mitems[4].setEnabled(true);

		mitems[3] = new DItem();
		mitems[3].setType(DItem.Type.link);
		mitems[3].setIcon(getResources().getIdentifier(getString(R.string.menu_accountinfo_ico),"drawable", getPackageName()));
		mitems[3].setTitle(getString(R.string.menu_accountinfo_title));
		mitems[3].setSubtitle(getString(R.string.menu_accountinfo_subtitle));
		mitems[3].setEnabled(loggedin);

		// Only the resources differ, auth when logged in and authin otherwise; selectItem picks
		// the action for entry 5 from the Facebook session, not from this flag.
		if (loggedin){
			mitems[5] = new DItem();
			mitems[5].setType(DItem.Type.link);
			mitems[5].setIcon(getResources().getIdentifier(getString(R.string.menu_auth_ico),"drawable", getPackageName()));
			mitems[5].setTitle(getString(R.string.menu_auth_title));
			mitems[5].setSubtitle(getString(R.string.menu_auth_subtitle));
			mitems[5].setEnabled(true);
		}
		else{
			
			mitems[5] = new DItem();
			mitems[5].setType(DItem.Type.link);
			mitems[5].setIcon(getResources().getIdentifier(getString(R.string.menu_authin_ico),"drawable", getPackageName()));
			mitems[5].setTitle(getString(R.string.menu_authin_title));
			mitems[5].setSubtitle(getString(R.string.menu_authin_subtitle));
			mitems[5].setEnabled(true);
		}
		
    }
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Aligns the drawer indicator with the drawer's restored open or closed state.
		actbardrawertoggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actbardrawertoggle.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectItem(position);
		
	}
  
	/**
	 * position indexes mitems, so it must lie between 0 and 5.
	 */
	private void selectItem(int position) {
		// A disabled entry at position 2 or 3 shows the not-logged-in toast and changes nothing.
		if(mitems[position].getEnabled()==false && (position==2 || position==3))
		{
			Toast.makeText(this, getString(R.string.menu_notloggedin), Toast.LENGTH_LONG).show();
			return;
		}
	    
		// Cases 0 to 4 replace the fragment in content_frame; case 5 adds nothing to the
		// transaction, so the commit below then changes no fragment.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch(position)
		{

		case(0):
			DashboardFragment fragment0 = new DashboardFragment();
			ft.replace(R.id.content_frame, fragment0);
			break;
		case(1):
			UnlockFragment fragment = new UnlockFragment();
			ft.replace(R.id.content_frame, fragment);
			break;
			
		case(2):
			OrdersFragment fragment2 = new OrdersFragment();
			ft.replace(R.id.content_frame, fragment2);
			break;
			
		case(3):
			AccountFragment fragment3 = new AccountFragment();
			ft.replace(R.id.content_frame, fragment3);
			break;
		case(4):
			AssistanceFragment fragment4 = new AssistanceFragment();
			ft.replace(R.id.content_frame, fragment4);
			break;
			
		case(5):
			// With a Facebook session, its tokens are cleared if it is still open and LogoutTask
			// signs the customer out on the server; without one, the activity goes straight to
			// Intro and finishes with no server logout.
			Session session = Session.getActiveSession();
			if (session!=null){
				if (!session.isClosed())
					session.closeAndClearTokenInformation();
				mLogoutTask = new LogoutTask();
				mLogoutTask.execute((Void) null);
			}
			else
			{
				Intent i = new Intent(this, Intro.class);
				startActivity(i);
				finish();
			}
			break;
				
		 }
		ft.commit();
		 // Entry 5 is an action rather than a screen, so it stays unchecked and the current screen
		 // keeps its highlight.
		 if (position!=5){
			 listview.setItemChecked(position, true);
			 
		 }
		 drawlayout.closeDrawer(listview);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer, and the item still goes on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			if (drawlayout.isDrawerOpen(listview)) {
				drawlayout.closeDrawer(listview);
			} else {
				drawlayout.openDrawer(listview);
			}
	    }
		return super.onOptionsItemSelected(item);
	}
	
	 /**
	  * Applies Ubuntu-R to the first TextView found by a depth-first walk that starts at the
	  * parent of the content view.
	  */
	 private void overrideFonts() {

		 	Typeface
	        .createFromAsset(getAssets(), "Ubuntu-R.ttf");
		 	Typeface
		 	.createFromAsset(getAssets(), "Ubuntu-B.ttf");
		 	Typeface
		 	.createFromAsset(getAssets(), "Ubuntu-L.ttf");
		 ViewParent root = findViewById(android.R.id.content).getParent();
		 setCustomFontToActionBarTab(root, "Ubuntu-R.ttf");
		}
		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Depth-first search. A TextView gets the font and returns true, which stops the search. A
	 * ViewGroup other than the content frame tries its children in order and stops at the first
	 * success. Anything else returns false, so each call changes at most one TextView.
	 */
	private boolean setCustomFontToActionBarTab(Object root,
			String font) {
		if (root instanceof TextView) {
			TextView actionBarTitle = (TextView) root;
			Typeface tf = Typeface.createFromAsset(getAssets(), font);
			actionBarTitle.setTypeface(tf);
			return true;
		} else if (root instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) root;
			if (group.getId() != android.R.id.content) {
				final int childCount = group.getChildCount();
				for (int i = 0; i < childCount; i++) {
					if (setCustomFontToActionBarTab(group.getChildAt(i), font)) {
						return true;
					}
				}
			}

		}
		return false;
	}
	
		

    /**
     * Fetches the cart off the UI thread behind a spinner that cannot be cancelled, then reports
     * the outcome on the UI thread.
     */
    public class CartTask extends AsyncTask<Void, Void, Boolean> {
    
    	
    	protected void onPreExecute(){
    		super.onPreExecute();
    	    progress = new ProgressDialog(MainActivity.this);
    	    progress.setCancelable(false);
    	    progress.setMessage(getString(R.string.pleasewait));
    	    progress.setTitle(getString(R.string.cartsync_progress));
    	    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    progress.show();      
    	} 

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// The outcome is read back from CartDs in onPostExecute; this return value is always
			// true.
			mApp.getCart().getCartInfo();
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mCartTask = null;
			progress.dismiss();
			// The label is refreshed before the status check, so it updates even when the fetch
			// reports an error.
			SyncToolbarCart();
			try{
				// The status is compared ignoring case: "success" opens CartFragment, "error"
				// shows the server's text, and anything else shows a generic error. A null cart or
				// status throws into the catch, which only logs.
				if (mApp.getCart().CartDs.getStatus().equalsIgnoreCase("success"))
				{
					
					Toaster.log(MainActivity.this, "Cart Fetching Successfull.");

					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					CartFragment cartfragment = new CartFragment();
					ft.replace(R.id.content_frame, cartfragment);
					ft.commit();
				}
				
				else if (mApp.getCart().CartDs.getStatus().equalsIgnoreCase("error"))
				{
					Toaster.log(MainActivity.this, "Cart Fetching Failed.");
					Toast.makeText(MainActivity.this, mApp.getCart().CartDs.getText(), Toast.LENGTH_LONG).show();
				}
				else
				{
					Toaster.log(MainActivity.this, "Some other error occured");
					Toast.makeText(MainActivity.this, getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				Toaster.log(MainActivity.this, "error connecting to server");

			}
				
		}

		@Override
		protected void onCancelled() {
			mCartTask = null;
			progress.dismiss();
		}
   }
    
    /**
     * Signs the customer out off the UI thread behind a spinner, then goes to Intro or reports the
     * failure.
     */
    public class LogoutTask extends AsyncTask<Void, Void, Boolean> {
        
    	
    	protected void onPreExecute(){
    		super.onPreExecute();
    	    progress = new ProgressDialog(MainActivity.this);
    	    progress.setCancelable(false);
    	    progress.setMessage(getString(R.string.pleasewait));
    	    progress.setTitle(getString(R.string.logout_progress));
    	    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    progress.show();      
    	} 

		@Override
		protected Boolean doInBackground(Void... params) {
			mApp.getCustomer().Logout();		
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mLogoutTask = null;
			progress.dismiss();
			try{
				
				// A null ds after Logout counts as signed out, and the app goes to Intro without
				// calling logoutCustomer. When ds exists, only a "success" status clears the app's
				// customer before leaving.
				if (mApp.getCustomer().ds == null)
				{
					Toaster.log(MainActivity.this, "Log Out Successfull.");

					Intent i = new Intent(MainActivity.this, Intro.class);
					startActivity(i);
					finish();
				}
				else if (mApp.getCustomer().ds.getStatus().equalsIgnoreCase("success"))
				{
					Toaster.log(MainActivity.this, "Log Out Successfull.");
					mApp.logoutCustomer();
					Intent i = new Intent(MainActivity.this, Intro.class);
					startActivity(i);
					finish();
				}
				else if (mApp.getCustomer().ds.getStatus().equalsIgnoreCase("error"))
				{
					Toaster.log(MainActivity.this, "Log Out Failed.");
					Toast.makeText(MainActivity.this, mApp.getCustomer().ds.getText(), Toast.LENGTH_LONG).show();
				}
				else
				{
					Toaster.log(MainActivity.this, "Some other error occured");
					Toast.makeText(MainActivity.this, getString(R.string.error_generic_srv), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				Toaster.log(MainActivity.this, "error connecting to server");

			}
				
		}

		@Override
		protected void onCancelled() {
			mLogoutTask = null;
			progress.dismiss();
		}
   }
    
}
