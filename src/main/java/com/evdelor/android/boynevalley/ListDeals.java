/*
 * Shows a list of deals from IGDatabase, chosen by intent extras: a search term, a set of place
 * ids, or otherwise all deals, optionally narrowed by a text filter. onCreate reads the extras,
 * queries the database, builds a ProductAdapter over the result and wires row clicks to DealForm
 * with the chosen deal's id. As a LocationListener the activity also keeps the latest GPS fix in
 * myPosition and refreshes the adapter when one arrives. onResume starts listening for updates,
 * and onStop stops listening and closes dbr, the database handle opened in onCreate.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.evdelor.android.data.Deal;
import com.evdelor.android.data.Product;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

// Defines a class that implements LocationListener
public class ListDeals extends ListActivity implements LocationListener {

	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, the main
	 * thread, so Useless can post to it from a background thread and showContent still runs on the
	 * UI thread. Any message reveals the content, whatever its what value.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			showContent();
		}
	};

	private String news;

	private ImageLoader imageLoader;

	private IGDatabase dbr;

	protected ProductAdapter adapter;

	/**
	 * Deals currently loaded; each query step in onCreate replaces it, the adapter is built over
	 * the final list, and getProductIdStringList reads it.
	 */
	private List<Deal> values;


	public static Product curprod;

	private String search_string;

	private String sectorID;

	private String parent_category_type;

	private String sector_title;

	private String parent_category_id;
	private ViewSwitcher sv;

	private LinearLayout li;

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		dbr.close();
		// Stops GPS updates while the activity is not visible; ignoreLocationUpdate also clears
		// myPosition, so after a restart the position stays null until a new fix arrives.
		this.ignoreLocationUpdate();
		System.out.println("list products stopped");
	}

	protected void onFinish() {
		super.onStop();
		dbr.close();
		System.out.println("list products finished");
	}

	// lock the orientation to portrait
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Requesting portrait on every reported configuration change keeps the screen in portrait
		// even when a rotation reaches this activity.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private Button bViewMap;

	private Button bViewList;

	private String cat_id2;

	/**
	 * Clearing the window background and making li visible reveals the list once msgHandler fires;
	 * li must refer to a view before this runs.
	 */
	protected void showContent() {
		getWindow().setBackgroundDrawable(null);
		li.setVisibility(android.widget.LinearLayout.VISIBLE);

	}

	/**
	 * Static, so the category id set by the latest onCreate stays readable from other classes
	 * after this activity ends.
	 */
	public static String currentcatid;

	private String parentid;

	private Button bViewDeals;

	private ImageButton bHome;

	private ImageButton bWeb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras are assumed present. A search term is wrapped into a LIKE pattern for the title,
		// e.g. "ski" becomes "%ski%".
		search_string = this.getIntent().getExtras().getString("search_string");
		if (search_string!=null) {
			search_string="%" + search_string + "%";
		}


		parent_category_type = this.getIntent().getExtras()
				.getString("parent_type");
		parent_category_id = this.getIntent().getExtras().getString("parent_id");
		// getString returns null for a missing key, so an absent optional extra just leaves the
		// field null; the catch only matters when the extras bundle itself is absent.
		try {
			sector_title = this.getIntent().getExtras()
					.getString("sector_title");
		} catch (NullPointerException e) {
		}

		try {
			sectorID = this.getIntent().getExtras().getString("sector");
		} catch (NullPointerException e) {
		}

		parentid = this.getIntent().getExtras().getString("parent_id");

		try {
			news = this.getIntent().getExtras().getString("news");
		} catch (NullPointerException e) {
		}
		// setup the UI
		setContentView(R.layout.deal_list2);

		// Opened once per onCreate and shared by every query below; onStop closes it.
		dbr = new IGDatabase(this, this.getString(R.string.database_name));
		this.imageLoader = App.imageLoader;

			currentcatid = parent_category_id;

		ListView lv = this.getListView();

		

		lv.setTextFilterEnabled(true);

		// A search loads the valid deals whose title matches; every other branch loads all valid
		// deals and differs only in cat_id2. That mapping is "2"->"4", "3"->"3", "4"->"2",
		// "5"->"1", i.e. 6 minus sector_title. A null
		// sector_title throws inside the try, leaving values from this line and cat_id2 null.
		values = dbr.getDealsByFilter(null);
		
		
		if (search_string!=null) {
			values = dbr.getDealsByFilter(search_string);
		} else {
			
			try {
			if ((sector_title).equalsIgnoreCase("2")) {
				values = dbr
						.getDealsByFilter(null); 
				cat_id2 = "4";
			} else if ((sector_title).equalsIgnoreCase("3")) {
				values = dbr
						.getDealsByFilter(null); 
				cat_id2 = "3";
			} else if ((sector_title).equalsIgnoreCase("4")) {
				values = dbr
						.getDealsByFilter(null); 
				cat_id2 = "2";
			} else if ((sector_title).equalsIgnoreCase("5")) {
				values = dbr
						.getDealsByFilter(null); 
				cat_id2 = "1";
			} else {
				values = dbr
						.getDealsByFilter(null); 
			}
			} catch (NullPointerException e) {
				
			}
		}
		// ListProducts sends the ids of the places it lists: then only their valid deals are shown.
		if (this.getIntent().hasExtra("deal")) {
			// Collects product_0, product_1 and so on up to the first missing index, so a gap ends
			// the list; extras product_0 and product_1 with no product_2 give two ids.
			List<String> products = new ArrayList<String>();
			for (int i = 0; this.getIntent().hasExtra("product_" + i); i++) {
				products.add(this.getIntent().getStringExtra("product_" + i));
			}
			// Replaces whatever the search or sector branch loaded above.
			values = dbr.getDealsForProducts(products);
		}
		// Registers for location updates and fills myPosition from a cached fix, if any, before
		// the position check below; it may show the GPS-disabled or no-fix dialogs.
		initLocation();

		if (search_string != null || this.myPosition == null) {
			Log.w("iguide", "position is not available");
		}
		if (search_string != null || this.myPosition == null) {
			Log.w("iguide", "position is not available");
		}
		try {
			// The adapter keeps values as both its visible and its original list, so later
			// filtering can be undone.
			adapter = new ProductAdapter(values);
		} catch (NullPointerException e) {
		}
		
		System.out.println("VALUES" + values);
		try {
			setListAdapter(adapter);
		} catch (java.lang.NullPointerException e) {
		}

		// find_location, when present, narrows the list to deals whose toString contains it,
		// ignoring case; adapter must exist at this point.
		String finda = this.getIntent().getExtras().getString("find_location");
		if (finda != null) {
			adapter.filterProducts(finda);
		}

		try {
			TextView tv2 = (TextView) findViewById(R.id.label);
			// sectorID comes from the sector extra; when it is absent, toUpperCase throws and the
			// label keeps its layout text and font.
			String sectorLabel = sectorID.toUpperCase();
			tv2.setTypeface(App.font);
			tv2.setText(sectorLabel);

		} catch (NullPointerException e) {
		}
		
		if ("Read All about it".equalsIgnoreCase(this.sector_title)) {
			
		  }
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Rows come from ProductAdapter.getItem, which returns the Deal at that position
				// in the current filtered list.
				Deal d = (Deal) parent.getItemAtPosition(position);
				// Re-reads cat_id from the extras on each click and overwrites the field set in
				// onCreate.
				parent_category_id = getIntent().getExtras().getString("cat_id");

					
					Intent i = new Intent(ListDeals.this, DealForm.class);
					// DealForm gets the deal id under pid and sector_title under cat_id, not the
					// cat_id extra read just above.
					i.putExtra("pid", d.get("id"));
					i.putExtra("cat_id", ListDeals.this.sector_title);
					i.putExtra("parent_type", ListDeals.this.parent_category_type);
		    		  i.putExtra("parentid", parentid);
		    		  
		    		  startActivity(i);
			}
		});
		bViewMap = (Button) this.findViewById(R.id.bViewMap2);
		bViewMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		bViewList = (Button) this.findViewById(R.id.bViewList2);
		bViewList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the previous screen by finishing this activity.
				finish();
			}
		});

		App application = (App) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		// Sends one screen view hit per onCreate, so a recreated activity is counted again.
		mTracker.setScreenName("Deal List Page");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}


	@Override
	public void onWindowFocusChanged(boolean estFocus) {

	}

	/**
	 * Keeps org_items as the full list and items as the shown subset; getCount, getItem and
	 * getView read items only, so filterProducts changes what the list shows without losing the
	 * original.
	 */
	private class ProductAdapter extends BaseAdapter {
		private List<Deal> items;
		String curFilter;
		private List<Deal> org_items;
		TextView tv;
		TextView dv;
		ImageView iv;
		LayoutInflater li;
		Typeface font;
		Typeface fontTwo;

		public ProductAdapter(List<Deal> values) {
			this.items = values;
			this.org_items = values;


			this.curFilter = null;

			font = Typeface.createFromAsset(getAssets(), "Brandon_bld.otf");
			fontTwo = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");

			li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without using convertView; tv, dv and iv are fields
			// reassigned for each row.
			View v = li.inflate(R.layout.deal_list_item, null);
			tv = (TextView) v.findViewById(R.id.title);
			dv = (TextView) v.findViewById(R.id.description);
			iv = (ImageView) v.findViewById(R.id.image);



			Deal p = items.get(position);

			tv.setTypeface(font);
			dv.setTypeface(fontTwo);

			String title = p.get("title");
			tv.setText(title);
			// Descriptions are stored as HTML and rendered with Html.fromHtml, so markup shows as
			// styled text.
			dv.setText(Html.fromHtml(p.get("description")));

			if (iv!=null) {
		    	if (p.get("panelimage").equalsIgnoreCase("")) {
		    		
		    	} else {

		    	}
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
			// The id is the position, so ids shift whenever the filter changes the list.
			return position;
		}

		/**
		 * A null filter restores the original list; otherwise a new list keeps deals whose
		 * toString contains fp ignoring case, e.g. fp "Ski" keeps a deal whose toString includes
		 * "ski lift". An empty fp matches every deal.
		 */
		public void filterProducts(String fp) {
			if (fp != null) {
				items = new ArrayList<Deal>();
				for (Deal p : org_items) {
					if (p.toString().toLowerCase().contains(fp.toLowerCase())) {
						items.add(p);

					}
				}
				if (items.size() == 0) {

				}
			} else {
				items = org_items;
			}
			curFilter = fp;
			// Makes the ListView query getCount and getView again over the new items.
			this.notifyDataSetChanged();

		}

		public String getCurrentFilter() {
			return curFilter;
		}

	}

	static class ViewHolder {
		TextView title;
		TextView description;
		ImageView img;
		Bitmap bm;
		Product p;
		int position;
	}


	// GPS Distance sorting function
	static final double EARTH_RADIUS = 3958.75;
	static final int METER_CONVERSION = 1609;

	private LatLng myPosition;

	private LocationManager lm;

	/**
	 * Orders products nearest first from me by comparing whole-meter distances; each compare
	 * parses the latitude and longitude strings, so a non-numeric coordinate throws
	 * NumberFormatException.
	 */
	public class CmpByDistance implements Comparator<Product> {
		LatLng me;
		Location a;

		public CmpByDistance(LatLng s) {
			this.me = s;
		}

		@Override
		public int compare(Product p1, Product p2) {
			int x = distFrom(me.latitude, me.longitude,
					Double.parseDouble(p1.get("latitude")),
					Double.parseDouble(p1.get("longitude")));
			int y = distFrom(me.latitude, me.longitude,
					Double.parseDouble(p2.get("latitude")),
					Double.parseDouble(p2.get("longitude")));

			// The subtraction cannot overflow: the longest distance, half the Earth's
			// circumference, is about 3958.75 × π × 1609 ≈ 20,011,000 meters.
			return x - y;
		}

		/**
		 * Haversine formula: a is the haversine of the central angle and c the angle in radians.
		 * Two points one degree of latitude apart give c ≈ 0.017453, dist ≈ 69.09 miles and a
		 * result of 111170 meters.
		 */
		public int distFrom(double startLat, double startLng, double endLat,
				double endLng) {
			double dLat = Math.toRadians(endLat - startLat);
			double dLng = Math.toRadians(endLng - startLng);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(Math.toRadians(startLat))
					* Math.cos(Math.toRadians(endLat)) * Math.sin(dLng / 2)
					* Math.sin(dLng / 2);
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
			double dist = EARTH_RADIUS * c;

			// The cast truncates toward zero, so two products less than a meter apart in distance
			// compare as equal.
			return (int) (dist * METER_CONVERSION);
		}

	}

	/**
	 * Sorts by the number in a title's first two characters with whitespace removed: "7 Falls"
	 * gives 7 and "12 Peaks" gives 12; a title shorter than two characters or not starting with a
	 * number throws.
	 */
	public class CmpByNum implements Comparator<Product> {

		@Override
		public int compare(Product o1, Product o2) {

			int n1 = Integer.parseInt(o1.get("title").substring(0, 2)
					.replaceAll("\\s", ""));
			int n2 = Integer.parseInt(o2.get("title").substring(0, 2)
					.replaceAll("\\s", ""));

			return n1 - n2;
		}
	}

	/**
	 * The delay runs on a separate thread so the UI thread is not blocked; the content is revealed
	 * through msgHandler.
	 */
	private void hideSplash() {
		Useless killer = new Useless();
		killer.start();
	}

	// Waits two seconds, then asks the handler to show the content
	private class Useless extends Thread {
		@Override
		public void run() {
			int cycles = 0;
			try {
				// Two one-second sleeps: cycles goes from 0 to 1000 to 2000, then the loop exits.
				while (cycles < 2000) {
					sleep(1000);
					cycles += 1000;
				}
				msgHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS is disabled! Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("Enable GPS",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens the system location source settings, where the user can
								// turn GPS on.
								ListDeals.this.showGpsOptions();
							}
						});
		builder.setNegativeButton("Do nothing",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void createNoFixAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"The GPS position is not available at the moment.")
				.setCancelable(false)
				.setPositiveButton("Dismiss",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	/**
	 * Registers for GPS updates before reading a cached fix, so later fixes reach
	 * onLocationChanged even when none is cached. It falls back to the network provider's last
	 * fix; with neither, myPosition is left unchanged and the no-fix dialog appears. Without
	 * location permission the calls throw SecurityException, which is only logged.
	 */
	private void initLocation() {
		try {
			lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			if (!lm
					.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				createGpsDisabledAlert();
			}
			listenLocationUpdate();
			Location fix = lm
					.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
			if (fix == null) {
				Log.e("iguide", "GPS fix not working trying network");
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (fix != null) {
				double lat = fix.getLatitude();
				double lng = fix.getLongitude();
				myPosition = new LatLng(lat, lng);
			}
			if (fix == null) {
				createNoFixAlert();
				Log.e("iguide", "Location fix is not available");
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private void listenLocationUpdate() {
		try {
			// Asks for GPS fixes with a minimum interval of 120000 ms, two minutes, and a minimum
			// movement of 50 meters between updates.
			lm.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 120000,
					50, this);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private void ignoreLocationUpdate() {
		try {
			lm.removeUpdates(this);
			myPosition = null;
		} catch (SecurityException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers on every resume because onStop removed this listener.
		listenLocationUpdate();

	}

	// Once the location is found, save it
	@Override
	public void onLocationChanged(Location loc) {

		if (loc != null) {
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			System.out.println(lat);
			System.out.println(lng);

			this.myPosition = new LatLng(lat, lng);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

		System.out.println("LP: disabled provider " + provider);

	}

	@Override
	public void onProviderEnabled(String provider) {

		System.out.println("LP: enabled provider " + provider);

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		System.out.println("LP: provider " + provider + " status changed to "
				+ status);

	}

	/**
	 * Returns each loaded deal's id in list order; an empty values gives an empty list.
	 */
	private List<String> getProductIdStringList() {
		List<String> where = new LinkedList<String>();
		for (Deal p : values) {
			where.add(p.get("id"));
		}
		return where;
	}


}
