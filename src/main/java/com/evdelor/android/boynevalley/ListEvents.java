/*
 * Shows the events of one category, read from the app database by the "cid" extra, as a list of
 * their descriptions. Tapping a row opens the event's "link" with whatever app handles
 * ACTION_VIEW, or shows an alert when the link is empty. The database handle opened in onCreate
 * stays open while the screen is in use and is closed in onStop. Each time the screen is created,
 * a screen view is sent to Google Analytics through the application's default tracker.
 */
package com.evdelor.android.boynevalley;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Destination;
import com.evdelor.android.data.Event;

import java.util.List;

public class ListEvents extends ListActivity {

	private List <Event> values;
	private IGDatabase dbr;
	
	/**
	 * One builder is shared by every empty-link tap; each tap sets it up again, and show builds a
	 * new dialog from it.
	 */
	private AlertDialog.Builder dd;
	
	
	
	@Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.destinations_list);
        dd = new AlertDialog.Builder(this);
        
        
        
        // Kept in a field rather than closed here, because onStop closes it.
        dbr = new IGDatabase(this,this.getString(R.string.database_name));
        
        Bundle extras = this.getIntent().getExtras();
        
        // The intent must carry extras with "cid"; getExtras returns null when there are none, and
        // this call would then throw.
        final String parent = extras.getString("cid");
        
        // The adapter holds this same list, so rows keep its order.
        values = dbr.getEventsByCat(parent);
        
        // make a ListView
        ListView lv = getListView();
        
        // make an EventAdapter, ArrayAdapter
        EventAdapter adapter = new EventAdapter(
        		this, // context, the current activity
        		R.layout.destinations_list_item, // resource id to apply to each item
        		values); // data itself
        setListAdapter(adapter);
        
        // Capture onclick listener
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// Here parent is the ListView, not the category id above; getItemAtPosition
				// returns the adapter's Event for the tapped row.
				Event d = (Event) parent.getItemAtPosition(position);
				Uri url = Uri.parse(d.get("link"));

				System.out.print("dURL"+url+"\n");
				
				
				
				
				// An empty "link" parses to an empty Uri, so comparing its string form with ""
				// selects the alert instead of a view intent.
				if (url.toString().equals("")) {
			    	

    				dd.setIcon(android.R.drawable.ic_dialog_alert);
    				dd.setMessage("No events found.");
    				// The listener is empty, so the button only dismisses the dialog.
    				dd.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,
    							int which) {
    						
    					}
    				});

    				dd.show();
    				
    			}
				else {
					// Only an event with a link opens it.
					Intent iView = new Intent(Intent.ACTION_VIEW);
					// No target class is set: Android picks an app that can view this Uri, for
					// example a browser for an http link.
					iView.setData(url);
					startActivity(iView);
				}
					
			}
        });
        
        
 	    // Google Analytics screen view
 	    App application = (App)getApplication();
 	    Tracker mTracker = application.getDefaultTracker();
 	    mTracker.setScreenName("Event List Page");
 	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
     
    }
	
	@Override

	protected void onStop(){
	   super.onStop();
	   
	   // Pairs with the handle opened in onCreate.
	   dbr.close();
	   System.out.println("list events stopped");
	   
	  
	  }
	
	
	
	

	/**
	 * Keeps the same list that is passed to ArrayAdapter, so items.get(position) returns the Event
	 * that getItemAtPosition gives the click handler.
	 */
	private class EventAdapter extends ArrayAdapter<Event> {

		private List <Event> items;

		public EventAdapter(Context context, int textViewResourceId, List <Event> values) {
			super(context, textViewResourceId, values);
			items = values;
		}

		// Build the row view for the given position

		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled row when the ListView supplies one, and inflates only for new
			// rows.
			View v = convertView;

			// Check if no view to reuse, inflate new one

			if (v == null) {

				LayoutInflater vi = (LayoutInflater)getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.destinations_list_item, null);

			}

			// Grab event we're currently on

			Event p = items.get(position);

			// Check we have an event

			if (p != null) {

				// Set description

				TextView tv = (TextView) v.findViewById(R.id.destination);
               

				// Only the description is set; a row whose event is null keeps whatever text its
				// recycled view already had.
				if (tv != null) {
					tv.setText(p.get("description"));
				}

			}

			// return the view so it can be displayed

			return v;
		}
	}


}
