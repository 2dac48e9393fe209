/*
 * Shows a list of news items read from the local database, with social network buttons, a home
 * button and back text. onCreate reads the launching intent's extras, opens IGDatabase, loads the
 * news list and checks for a location fix. It then hands the list to ProductAdapter, which keeps
 * the full list and a filtered list and inflates one row per item. Location updates are registered
 * in initLocation and onResume and removed in onStop, which also closes the database. A background
 * thread can post to msgHandler after about two seconds so that showContent runs on the UI thread.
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
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.News;
import com.evdelor.android.data.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ListNews extends ListActivity implements LocationListener {

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * handleMessage runs there; any message, whatever its what value, triggers showContent.
	 */
	private Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			showContent();
		}
	};

	protected ProductAdapter adapter;
	/**
	 * Set once in onCreate; the adapter's full list refers to this same list object, and
	 * getProductIdStringList reads it.
	 */
	private List<News> values;
	private IGDatabase dbr;
	public static Product curprod;
	/**
	 * Static, so the category id set in onCreate stays readable from other classes after this
	 * activity is gone.
	 */
	public static String currentcatid;
	private LocationManager lm;
	/**
	 * Filled from the last known GPS or network fix in initLocation and cleared to null by
	 * ignoreLocationUpdate; onLocationChanged leaves it unchanged.
	 */
	private LatLng myPosition;
	private ViewSwitcher sv;
	private Button bViewMap;
	private Button bViewDeals;
	private Button bViewList;
	private ImageButton bWeb;
	private ImageButton bHome;
	private String search_string;
	private String parent_category_id;
	private String parent_category_type;
	private String parentid;
	private ImageLoader imageLoader;
	private String sectorID;
	private String sector_title;
	private String news;
	private LinearLayout li;

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Counterpart of onResume: location updates registered there are removed here, and the
	 * database opened in onCreate is closed.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		dbr.close();
		ignoreLocationUpdate();
		System.out.println("list products stopped");
	}

	/**
	 * Not an Activity lifecycle override, so it runs only if called directly; it invokes the
	 * superclass onStop and closes the database but leaves location updates registered.
	 */
	protected void onFinish() {
		super.onStop();

		dbr.close();
		System.out.println("list products finished");
	}

	/* Called when the orientation of the hand set changes. */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// keep the screen in portrait orientation
		super.onConfigurationChanged(newConfig);

		// Each configuration change re-requests portrait, so the activity returns to portrait if
		// the device rotates.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Requires the launching intent to carry extras: getExtras() returns null otherwise and
		// this call throws NullPointerException before the guarded reads below.
		search_string = getIntent().getExtras().getString("search_string");

		// Construct the search string used to retrieve products from the
		// database
		if (search_string != null) {
			// The raw search text is wrapped into a LIKE condition, so the input cafe becomes
			// title like '%cafe%'.
			search_string = " title like '%" + search_string + "%'";
		}
		parent_category_type = getIntent().getExtras().getString("parent_type");

		System.out.println("NEWS SECTION");
		// The category id is fixed here rather than read from the extras; currentcatid and the
		// visibility checks below compare against this value.
		parent_category_id = "85";
		sector_title = getIntent().getExtras().getString("sector_title");
		parentid = getIntent().getExtras().getString("parentid");
		// If extras are absent, the NullPointerException is swallowed and the field stays null.
		try {
			news = getIntent().getExtras().getString("news");
		} catch (NullPointerException e) {
		}
		try {
			sectorID = getIntent().getExtras().getString("sectorID");
		} catch (NullPointerException e) {
		}

		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.product_list);
		((TextView) findViewById(R.id.header)).setText("News");
		((TextView) findViewById(R.id.hide)).setVisibility(View.GONE);
		// Opened here and closed in onStop.
		dbr = new IGDatabase(this, this.getString(R.string.database_name));

		// initialize the adapter
		imageLoader = App.imageLoader;
		currentcatid = parent_category_id;
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		// get products from database
		if (search_string != null) {
			// Both branches load the full news list through getNews(); search_string does not
			// narrow this query, and only the else branch logs the row count.
			values = dbr.getNews();
		} else {
			values = dbr.getNews();
			Log.i("iguide", values.size() + " products selected from "
					+ "LocCat" + " table id " + parent_category_id);
		}

		// initialize gps location listener
		initLocation();

		// Logs when a search was requested or initLocation found no last known fix.
		if (search_string != null || myPosition == null) {
			Log.w("iguide", "position is not available");
		}

		if (search_string != null || myPosition == null) {
			Log.w("iguide", "position is not available");
		}

		// The adapter starts with items and org_items both pointing at values, so the full list is
		// shown until a filter is applied.
		adapter = new ProductAdapter(values);

		setListAdapter(adapter);

		// An optional find_location extra narrows the rows to news whose toString() contains it,
		// ignoring case; without it every news item stays listed.
		String searchLocation = getIntent().getExtras().getString(
				"find_location");
		if (searchLocation != null) {
			adapter.filterProducts(searchLocation);
		}

		// Sets the category listing page's title
		TextView tv2 = (TextView) findViewById(R.id.label);

		// This formatted current date only goes to standard output; the label below gets a fixed
		// heading instead.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MMMMMMMMM, dd, yyyy");
		Calendar cal = Calendar.getInstance();

		System.out.println(dateFormat.format(cal.getTime()));

		tv2.setTypeface(App.font);
		tv2.setText("READ ALL ABOUT IT");

		if (sector_title.equalsIgnoreCase("Read All about it")) {

		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// A tap resolves the row to its News object through ProductAdapter.getItem.
				final News item = (News) parent.getItemAtPosition(position);
			}
		});

		// Set social network destinations.

		bViewMap = (Button) findViewById(R.id.bViewMap);
		// Opens the configured URL with ACTION_VIEW so the system picks a browser or app for it;
		// if no activity can handle the intent, startActivity throws ActivityNotFoundException.
		// The two buttons below follow the same pattern.
		bViewMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "https://twitter.com/SampleTownCentre";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		bViewList = (Button) findViewById(R.id.bViewList);
		bViewList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "https://www.facebook.com/pages/Sample-Town-Centre/100000000000000";

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});

		bViewDeals = (Button) findViewById(R.id.bViewDeals);
		bViewDeals.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://instagram.com/sampletowncentre";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});
		if (parent_category_id.equalsIgnoreCase("7")) {
			bViewDeals.setVisibility(View.GONE);
			bViewList.setVisibility(View.GONE);
			bViewMap.setVisibility(View.GONE);
		}

		TextView backText = (TextView) findViewById(R.id.ibArrowUp2);
		backText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing the activity returns to whichever screen launched it.
				finish();
			}
		});
		bHome = (ImageButton) findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of
				// the home screen in the task and brings that instance forward; setting the same
				// flag twice has no extra effect.
				Intent intent = new Intent(ListNews.this, IGuideboynevalley.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		if (parent_category_id.equalsIgnoreCase("0")) {
			((RelativeLayout) findViewById(R.id.RelativeLayout1))
					.setVisibility(View.GONE);

		}

		// Set the current button of the social network bar pressed
		bViewList.setPressed(true);

		// Needs the Application object to be App; one screen view hit named News List Page is sent
		// per onCreate.
		App application = (App) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		// Name of the screen.
		mTracker.setScreenName("News List Page");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Re-applies the pressed look of bViewList each time the window regains focus, such as after
	 * one of the GPS alert dialogs is dismissed.
	 */
	@Override
	public void onWindowFocusChanged(boolean estFocus) {
		if (estFocus)
			bViewList.setPressed(true);
	}

	/**
	 * Runs on the UI thread via msgHandler; removing the window background and showing li reveals
	 * the content, so li must already refer to a view.
	 */
	protected void showContent() {
		this.getWindow().setBackgroundDrawable(null);
		li.setVisibility(View.VISIBLE);
	}

	/**
	 * Also runs after onCreate, so on first start the listener is registered both here and in
	 * initLocation; removal happens in onStop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bViewList.setEnabled(true);
		bViewList.setPressed(true);
		listenLocationUpdate();
	}

	// Change the product list from objects to a list of product IDs
	private List<String> getProductIdStringList() {

		// Collects each news item's id in list order; an empty values list yields an empty list.
		List<String> where = new LinkedList<String>();
		for (News news : values) {
			where.add(news.get("id"));
		}
		return where;
	}

	/**
	 * Sleeps twice for 1000 ms (i takes 0 and 1000 before reaching 2000), about two seconds in
	 * total. It then sends an empty message so msgHandler calls showContent on the UI thread. If
	 * interrupted, it prints the trace and sends nothing.
	 */
	private class Useless extends Thread {
		public void run() {
			try {
				for (int i = 0; i < 2000; i += 1000) {
					sleep(1000);
				}
				msgHandler.sendEmptyMessage(0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Returns at once; the delay and the message run on the new thread.
	 */
	private void hideSplash() {
		Useless killer = new Useless();
		killer.start();
	}

	// ///////////////////////////// Helper classes and
	// methods/////////////////////

	/**
	 * Comparator class to sort products by the number leading their title
	 */
	public class CmpByNum implements Comparator<Product> {
		/**
		 * Takes the first two characters of each title, strips whitespace and parses them: 7 Walks
		 * gives 7 and 12 Trails gives 12, so 7 - 12 = -5 sorts the lower number first. Titles
		 * shorter than two characters throw StringIndexOutOfBoundsException and non-numeric
		 * prefixes throw NumberFormatException. The difference of two such small numbers cannot
		 * overflow.
		 */
		public int compare(Product first, Product second) {
			int firstInt = Integer.parseInt(first.get("title").substring(0, 2)
					.replaceAll("\\s", ""));
			int secondInt = Integer.parseInt(second.get("title")
					.substring(0, 2).replaceAll("\\s", ""));

			return firstInt - secondInt;
		}
	}

	// Alerts when the GPS is not enabled
	private void createGpsDisabledAlert() {
		// setCancelable(false) blocks dismissal by the back key, so the user must choose one of
		// the two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS is disabled! Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("Enable GPS",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								// Opens the system location settings screen through
								// showGpsOptions.
								showGpsOptions();
							}
						});
		builder.setNegativeButton("Do nothing",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Alerts when no location fix is available
	private void createNoFixAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("The GPS position is not available at the moment.")
				.setCancelable(false).setPositiveButton("Dismiss",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Displays the gps settings of the device
	private void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	// Initializes the gps location and provider
	private void initLocation() {
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Warns first if GPS is off, but continues either way.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			createGpsDisabledAlert();
		}

		listenLocationUpdate();
		// Falls back to the network provider's last fix only when GPS has none; both are cached
		// fixes, not fresh readings.
		Location location = lm
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			Log.e("iguide", "GPS fix not working trying network");
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			myPosition = new LatLng(lat, lng);
		}
		// With neither cached fix, myPosition stays null; if GPS was also disabled, this alert
		// shows along with the earlier one.
		if (location == null) {
			createNoFixAlert();
			Log.e("iguide", "Location fix is not available");
		}
	}

	// Start listening for updates from the location sensor
	private void listenLocationUpdate() {
		// Asks for GPS updates at most every 120000 ms (two minutes) and after moving at least 50
		// metres. They are delivered to this activity's LocationListener methods on the main
		// looper, since this is called from the main thread. The location permission is needed, or
		// the call throws SecurityException.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 120000, 50,
				this);
	}

	// Stops listening for updates from the location sensor
	private void ignoreLocationUpdate() {

		// Clears myPosition along with the listener so a fix from before the stop is not kept.
		lm.removeUpdates(this);
		myPosition = null;
	}

	

	@Override
	public void onLocationChanged(Location location) {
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
	public void onStatusChanged(@SuppressWarnings("unused") String provider,
			@SuppressWarnings("unused") int status,
			@SuppressWarnings("unused") Bundle extras) {
		System.out.println("LP: provider " + provider + " status changed to "
				+ status);
	}

	static class ViewHolder {
		Product p;
		int position;
		TextView title;
		TextView description;
		ImageView img;
		Bitmap bm;
	}

	/**
	 * items is what the list shows and org_items the full list; filterProducts swaps items between
	 * a filtered copy and org_items, and getCount, getItem and getView all read items.
	 */
	private class ProductAdapter extends BaseAdapter {

		private List<News> items;

		private List<News> org_items;
		TextView tv;
		ImageView iv;
		TextView dv;
		Typeface font;
		Typeface fontTwo;
		LayoutInflater li;
		String curFilter;

		public ProductAdapter(List<News> values) {
			super();
			items = values;
			org_items = values;
			curFilter = null;
			// Both typefaces are loaded from the same asset file once per adapter, not once per
			// row.
			font = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");
			fontTwo = Typeface.createFromAsset(getAssets(),
					"Brandon_light.otf");
			li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused; tv, dv and iv are
			// overwritten each time, so they only refer to the last row built.
			View v = li.inflate(R.layout.product_list_item, null);
			tv = ((TextView) v.findViewById(R.id.title));
			dv = ((TextView) v.findViewById(R.id.description));
			iv = ((ImageView) v.findViewById(R.id.image));

			News p = items.get(position);

			tv.setTypeface(font);
			dv.setTypeface(fontTwo);

			String title = p.get("title");
			String date = p.get("date");
			SimpleDateFormat simpleFormat = new SimpleDateFormat(
					"MMMMMMMMMM, dd, yyyy");
			String date_string = p.get("date");

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			// Defaults to the current time, so a date that fails to parse shows today's date; a
			// null date makes parse throw NullPointerException, which is not caught.
			java.util.Date convertedDate = new Date();
			try {
				convertedDate = dateFormat.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

			// The pattern is switched before formatting, so a value stored as yyyy-MM-dd is shown
			// as dd-MMM-yyyy: two-digit day, abbreviated month name in the default locale,
			// four-digit year.
			sdf.applyPattern("dd-MMM-yyyy");
			String converted = sdf.format(convertedDate);

			tv.setText(title);
			dv.setText(converted);

			// Each item needs a non-null image value. An empty one leaves the freshly inflated
			// ImageView as the layout defines it; otherwise the file name is appended to the
			// image_root_url string and passed with 80 and 60 to the loader.
			if (iv != null && p.get("image").equalsIgnoreCase("") == false) {

				App.imageLoader.DisplayImage(
						getString(R.string.image_root_url) + p.get("image"), iv,
						80, 60);
			}

			return v;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Row ids are positions, so they change when a filter is applied.
			return index;
		}

		/**
		 * A null s restores the full list. Otherwise a new list keeps the items whose lower-cased
		 * toString() contains s lower-cased, so Park matches a title containing park, and an empty
		 * s keeps every item. notifyDataSetChanged makes the ListView redraw from the new items.
		 */
		public void filterProducts(String s) {
			if (s != null) {
				items = new ArrayList<News>();
				for (News p : org_items) {
					if (p.toString().toLowerCase().contains(s.toLowerCase())) {
						items.add(p);
					}
				}
				if (items.size() == 0) {
				}
			} else {
				items = org_items;
			}
			curFilter = s;
			notifyDataSetChanged();
		}

		public String getCurrentFilter() {
			return curFilter;
		}
	}
}
