/*
 * Lists event products and opens EventForm for the tapped one. onCreate fills the list from a
 * title search or, with no search, from location category "9". Without a search it then orders the
 * list by distance from the last known GPS or network fix. GPS updates are requested from onCreate
 * and onResume until onStop; each new fix re-sorts the shown list through CmpByDistance and
 * refreshes ProductAdapter. The adapter keeps the full list next to a filtered view of it, and the
 * header shows today's date while the calendar grid stays hidden.
 */
package com.evdelor.android.boynevalley;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Product;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class EventList extends ListActivity implements LocationListener {

	private String parent_category_id;
	private String parent_category_type;
	private ImageLoader imageLoader;
	private IGDatabase dbr;
	protected ProductAdapter adapter;
	private String news,search_string;
	private List<Product> values;
	/**
	 * Set on each item click to the product being opened; being static, it outlives this activity
	 * instance.
	 */
	public static Product curprod;
	public static String currentcatid;
	private String sectorID;
	private String sector_title;
	private String parentid;
	
	private Button bViewDeals, bViewList, bViewMap;
	private ImageButton bHome, bWeb;
	private LocationManager lm;
	private LatLng myPosition;
	private ViewSwitcher sv;
	private LinearLayout li;
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen closes the database and drops the GPS listener and the current
		// position. onResume registers the listener again, and the next fix sets myPosition anew.
		dbr.close();
		ignoreLocationUpdate();
		System.out.println("list products stopped");
	}

	protected void onFinish() {
		super.onStop();
		dbr.close();
		System.out.println("list products finished");
	}
	


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forces portrait whenever a configuration change reaches this activity.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	};
	
	@Override
	public void onCreate( Bundle state ) {
		super.onCreate( state );
		search_string  = getIntent().getExtras().getString("search_string");
		if (search_string!=null) {
			// Turns the term into an SQL condition, doubling each single quote so it stays inside
			// the literal. For example, it's becomes title like '%it''s%', which matches titles
			// containing it anywhere.
			search_string = " title like '%" + search_string.replace("'", "''") + "%'";
		}
		parent_category_type  = getIntent().getExtras().getString("parent_type");
		parent_category_id = getIntent().getExtras().getString("cat_id");
		sector_title = getIntent().getExtras().getString("sector_title");
		parentid = getIntent().getExtras().getString("parentid");
		try {
			news = getIntent().getExtras().getString("news");
		}
		catch (NullPointerException e) {
			// news - optional parameter - may be missing
		}
		try {
			sectorID = getIntent().getExtras().getString("sectorID");
		}
		catch (NullPointerException e) {
			// sectorID - optional parameter - may be missing
		}
		setContentView(R.layout.calendar_events);

		
		dbr = new IGDatabase(this, getString(R.string.database_name));
		imageLoader = App.imageLoader;
		currentcatid = parent_category_id;
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

	    // With no search, products come from location category "9", whatever cat_id was passed.
	    if (search_string!=null) {
	    	 values = dbr.getProductsByFilter(search_string);
	    }	    
	    else {
	    	 values = dbr.getProductsFromLocCat("9");
	      	 Log.i("iguide", values.size()+" products selected from LocCat table id "+parent_category_id);
	    }
	    
	    // initLocation must run before the sort, because it sets myPosition from the last known
	    // fix; with no fix the list keeps database order.
	    initLocation();
	    //Sort by distance from current location
	    if (search_string==null && myPosition!=null) {
	    	Collections.sort(values, new CmpByDistance(myPosition));
	    }
	    else {
	    	 Log.w("iguide", "position is not available");
	    }
	     
	     // sorting all events by distance from current location
	     if (search_string==null && myPosition!=null) {
	    	 Collections.sort(values, new CmpByDistance(myPosition));
	     }
	     else {
	    	 Log.w("iguide", "position is not available");
	     }
	     
		adapter = new ProductAdapter(values);
		setListAdapter(adapter);
		// An optional find_location extra narrows the list at once through filterProducts.
		String searchLocation = getIntent().getExtras().getString("find_location");
		if (searchLocation!=null) {
			adapter.filterProducts(searchLocation);
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taken from the adapter, so this is the product at that position in the list as
				// currently filtered and sorted.
				Product d = (Product)parent.getItemAtPosition(position);
				EventList.curprod = d;
				Intent i = new Intent(EventList.this, EventForm.class);
				i.putExtra("pid", d.get("id"));
				i.putExtra("cat_id", parent_category_id);
				i.putExtra("parent_type", parent_category_type);
				i.putExtra("parentid", parentid);
				EventList.this.startActivity(i);				
			}
		});
		

        /** Initializing calendar instance */
        _calendar = Calendar.getInstance(Locale.getDefault());

        /** Current Month and Year */
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);

        /** Getting a reference to TextView to display current month on header */
        currentMonth = (TextView) this.findViewById(R.id.currentMonth);
		// The header shows today in the dateTemplate pattern: two-digit day, full month name and
		// four-digit year.
		currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));

		Typeface font = Typeface.createFromAsset(
                EventList.this.getAssets(), "Brandon_light.otf");
		currentMonth.setTypeface(font);
		bHome = (ImageButton) findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventList.this, IGuideboynevalley.class);
			    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing home activity in the task and
			    // closes the activities above it, this list included.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));	
			}
			
		});
		
	    GridView calendarView = (GridView) findViewById(R.id.calendar);
		ImageView calendarHeader = (ImageView) findViewById(R.id.calendarheader);
		
	    // The calendar grid and its header image are hidden, leaving the date line and the list.
	    calendarView.setVisibility(View.GONE);
        calendarHeader.setVisibility(View.GONE);
	    
		// calendar_events has no view buttons, so these fields stay null and there is nothing to hide.
		if (parent_category_id.equalsIgnoreCase("7") && bViewDeals != null) {
			bViewDeals.setVisibility(View.GONE);
			bViewList.setVisibility(View.GONE);
			bViewMap.setVisibility(View.GONE);
		}
		
		App application = (App) getApplication();
    	Tracker mTracker = application.getDefaultTracker();
    	String screenName = "Event List Page";
    	mTracker.setScreenName(screenName);
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onWindowFocusChanged( boolean hasWinFocus ) {
	}
	
	protected void showContent() {
		getWindow().setBackgroundDrawable(null);
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        listenLocationUpdate();
    }
	
	private List<String> getProductIdStringList() {
		List<String> where = new LinkedList<String>();
		for (Product product: values) {
			where.add(product.get("id"));
		}
		return where;
	}
	
	/**
	 * Sleeps one second twice, then sends an empty message so msgHandler clears the window
	 * background on the main thread. An interrupt ends it before the message is sent.
	 */
	private class Useless extends Thread {
		@Override
		public void run() {
			int waited = 0;
			try {
				while (waited<2000) {
					sleep(1000);
					waited+=1000;
				}
				msgHandler.sendEmptyMessage(0);
			}
			catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Built while the activity is constructed, so it is bound to that thread and handleMessage may
	 * touch the window.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showContent();
		}
	};
	
	private void hideSplash() {
		Useless killer = new Useless();
		killer.start();
	}

	private void createGpsDisabledAlert(){  
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setMessage("Your GPS is disabled! Would you like to enable it?")  
		.setCancelable(false)  
		.setPositiveButton("Enable GPS",new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				// Only opens the system location settings; the app does not switch GPS on itself.
				EventList.this.showGpsOptions();  
			}
		});
		builder.setNegativeButton("Do nothing",new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				dialog.cancel();  
			}  
		});  
		AlertDialog alert = builder.create();  
		
		alert.show();
	}  
	
	private void createNoFixAlert(){  
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setMessage("The GPS position is not available at the moment.")  
		.setCancelable(false)  
		.setPositiveButton("Dismiss",new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int id) {  
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();  
		alert.show();
	}

	private void showGpsOptions(){  
		Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
		startActivity(gpsOptionsIntent);  
	}  
	
	private void initLocation() {
		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The disabled-GPS prompt does not stop this method: updates are still requested and a
			// cached fix is still read.
			if( !lm.isProviderEnabled( LocationManager.GPS_PROVIDER ))  {  
				createGpsDisabledAlert();  
			}  
			listenLocationUpdate();
			
			// Tries the cached GPS fix first, then the network one. Either may be old; fresh fixes
			// arrive later through onLocationChanged.
			Location lastFix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastFix==null) {
				Log.e("iguide","GPS fix not working trying network");
				lastFix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);   //Trying hard to get position
			}
			if (lastFix!=null) {
				double lat = lastFix.getLatitude();
				double lng = lastFix.getLongitude();
				myPosition = new LatLng(lat, lng);
			}
			if (lastFix==null) {
				createNoFixAlert();
				Log.e("iguide","Location fix is not available");
			}
			
		} catch (SecurityException e) {
			// Without location permission, the exception is printed and myPosition keeps its
			// value, null in onCreate, so no distance sort happens.
			e.printStackTrace();
		}
	}
	
	private void listenLocationUpdate() {
		try {
			// Requests GPS updates with a minimum interval of 2*60*1000 = 120000 ms and a minimum
			// move of 50 metres, delivered to onLocationChanged.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2*60*1000, 50, this);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	private void ignoreLocationUpdate() {
		try {
			lm.removeUpdates(this);
			// Once cleared, the position is unknown until a new fix arrives in onLocationChanged.
			myPosition = null;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {

		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();			
			System.out.println(lat);
			System.out.println(lng);
			myPosition = new LatLng(lat, lng);
			// Sorts the list currently shown, except search results, which keep database order.
			// When unfiltered, this is the same list object as values and org_items, so those are
			// reordered too.
			if (search_string==null) Collections.sort(adapter.items, new CmpByDistance(myPosition));
    		// Rows are refreshed even during a search, where the order is left unchanged.
    		adapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		System.out.println("LP: disabled provider "+provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		System.out.println("LP: enabled provider "+provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		System.out.println("LP: provider "+provider+" status changed to "+status);
	}
	
	/**
	 * Rows come from items, the list on screen, while org_items keeps the full list passed in.
	 * Both start as the same object; only filterProducts makes items a separate list.
	 */
	private class ProductAdapter extends BaseAdapter {
		private List<Product> items;
		private List<Product> org_items;
		String curFilter;
		Typeface font,fontTwo;
		LayoutInflater li;
		TextView tv, dv;
		ImageView iv;
		
		public ProductAdapter(List<Product> values) {
			items = values;
			org_items = values;
			curFilter = null;
			font = Typeface.createFromAsset(
                    EventList.this.getAssets(), "Brandon_light.otf");
			fontTwo = Typeface.createFromAsset(
                    EventList.this.getAssets(), "Brandon_light.otf");
			li = (LayoutInflater) EventList.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			
			// Each call inflates a new row and points the tv, dv and iv fields at that row's
			// views.
			View v = li.inflate(R.layout.product_list_item, null);

			tv = (TextView) v.findViewById(R.id.title);
			dv = (TextView) v.findViewById(R.id.description);
			iv = (ImageView) v.findViewById(R.id.image);
			Product p = items.get(position);
			tv.setTypeface(font);
			dv.setTypeface(fontTwo);
			
			String title = p.get("title").toUpperCase();
			tv.setText(title);
			dv.setText(Html.fromHtml(p.get("description")));
			
			// An image is requested, with 80 and 60 passed, only when the row has an image view
			// and the webheader path, appended to image_root_url, is non-empty.
			if (iv!=null && !p.get("webheader").equalsIgnoreCase("")) {
				App.imageLoader.DisplayImage(getString(R.string.image_root_url)+p.get("webheader"), iv, 80, 60);
			}
			
			return v;
		}

		@Override
		public int getCount() {
			return items.size();
		}
		
			

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when the list is filtered or re-sorted.
			return position;
		}
		
		public void filterProducts(String s) {
			// A non-null term keeps, in their order, the products whose toString() contains it
			// ignoring case: "ab" keeps text with "AB" or "Ab". The result goes into a new list,
			// and null restores the full list. curFilter records the term for getCurrentFilter.
			if (s!=null) {
				items = new ArrayList<Product>();
				for (Product p:org_items) if (p.toString().toLowerCase().contains(s.toLowerCase())) items.add(p);
				if (items.size()==0) ;
			}
			else items = org_items;
			curFilter = s;
			notifyDataSetChanged();
		}
		
		public String getCurrentFilter() {
			return curFilter;
		}
		
		
	}
	
    
 // CALENDAR FIELDS
	private static final String dateTemplate = "dd MMMM yyyy";

	/** Calendar instance for getting a reference to the current Month */
	private Calendar _calendar;
	
	/** Current month */
	private int month;

	/** Current Year */
	private int year;
	

	/**
	 * Reference to the Text View in the HEADER of calendar which displays
	 * Current Month
	 **/
	private TextView currentMonth;
	
	private final DateFormat dateFormatter = new DateFormat();
	
    public class CmpByNum implements Comparator<Product> {
		
    	@Override
		public int compare(Product a, Product b) {
    		// Compares the numbers in the first two characters of each title, with whitespace
    		// removed. "7 Bridges" gives 7 and "12 Arches" gives 12, so the first sorts earlier. A
    		// title shorter than two characters, or not starting with digits, throws.
    		return  Integer.parseInt(a.get("title").substring(0, 2).replaceAll("\\s","")) - 
    				Integer.parseInt(b.get("title").substring(0, 2).replaceAll("\\s",""));
		}
	}
    
    public class CmpByDistance implements Comparator<Product> {
    	Location a;
		LatLng me;
		
    	
    	public CmpByDistance(LatLng s) {
    		this.me = s;
    	}
    	@Override
		public int compare(Product lhs, Product rhs) {
    		// Both products are measured from me, and the result is their difference in metres, so
    		// an ascending sort puts the nearest first. Latitude and longitude must parse as
    		// doubles.
    		int xy = distFrom(me.latitude, me.longitude, Double.parseDouble(lhs.get("latitude")), Double.parseDouble(lhs.get("longitude")));
    		int xz = distFrom(me.latitude, me.longitude, Double.parseDouble(rhs.get("latitude")), Double.parseDouble(rhs.get("longitude")));
    		int diff = xy-xz; 
			return diff;
		}

		/**
		 * Haversine great-circle distance, with earthRadius in miles; multiplying by 1609 metres
		 * per mile and truncating gives whole metres. For points one degree of latitude apart, c ≈
		 * 0.017453, 3958.75 × 0.017453 ≈ 69.09 miles, and × 1609 ≈ 111,170 m.
		 */
		public int distFrom(double lat1, double lng1, double lat2, double lng2) {
		    double earthRadius = 3958.75;
		    double dLat = Math.toRadians(lat2-lat1);
		    double dLng = Math.toRadians(lng2-lng1);
		    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
		               Math.sin(dLng/2) * Math.sin(dLng/2);
		    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		    double dist = earthRadius * c;
		    int meterConversion = 1609;

		    return (int)(dist * meterConversion);
		}
		
	}
    
    static class ViewHolder {
        int position;
        TextView title;
        TextView description;
        ImageView img;
        Bitmap bm;
        Product p;
    }
	

}
