/*
 * Lists destinations from IGDatabase, the social set when the parent_id extra is "social" and the
 * full set otherwise, and opens a tapped row's link with an ACTION_VIEW intent. A footer image
 * button cycles through the current sector's footer records: onResume runs imageUpdater, which
 * updates the footer and reposts itself every imageInterval on imageHandler, and onPause removes
 * it. Each record holds an id, an image, a type and a parameter, and the type decides what a
 * footer tap opens. Footer updates open and close their own database handle, separate from dbr.
 */
package com.evdelor.android.boynevalley;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Destination;

import java.util.LinkedList;
import java.util.List;

public class ListDestinations extends ListActivity {

	private IGDatabase dbr;
	private List<Destination> values;
	
	private String sector_title;
	private ImageButton bWeb;

	private String footerID;
	List<String[]> footerList;
	/**
	 * Index of the next footer record; it is set to -1 after the last record and incremented to 0,
	 * and 0 triggers a reload of footerList.
	 */
	int footerTracker = 0;
	private String footerImage = "FOOTERPANELIMAGE-1352471074BAPPFOOTER-1339592496App-footer-v2.jpg";
	private String footerType = "URL";
	/**
	 * Until the first update sets real values, the footer uses these; the text "null", not a Java
	 * null, marks a missing parameter and is what the click handler checks.
	 */
	private String footerParam = "null";
	private Handler imageHandler;
	/**
	 * 15 seconds between footer changes.
	 */
	private int imageInterval = 15 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.destinations_list);
		
		footerList = new LinkedList<String[]>();
		
		dbr = new IGDatabase(this, this.getString(R.string.database_name));

		// Required: when absent, getString returns null and the equalsIgnoreCase below throws
		// NullPointerException.
		String parent = this.getIntent().getExtras().getString("parent_id");

		sector_title = this.getIntent().getExtras()
				.getString("sector_title");
		
		TextView t2 = (TextView) this.findViewById(R.id.label);
		t2.setTypeface(App.font);
		
		if (parent.equalsIgnoreCase("social")) {
			values = dbr.getSocialDestinations();
		} else {
			values = dbr.getDestinations();
		}
		ListView lv = getListView();
		if (parent.equalsIgnoreCase("social")) {
		}
		Typeface font = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");
		
		ProductAdapter adapter = new ProductAdapter(this, R.layout.destinations_list_item,
				values, font);
		setListAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			String message = "I'm exploring Lisburn using the Lisburn app!";
			String title = "Lisburn";

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// rows 2 and 3 do not open a link
				if ((position<2)||(position>3)) {
				Destination d = (Destination) parent.getItemAtPosition(position);
				
				Intent iView = new Intent(Intent.ACTION_VIEW);
				   iView.setData(d.getUrl());
				   startActivity(iView);
				}
			}
		});

		TextView bBack = (TextView) this.findViewById(R.id.ibArrowUp2);
		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		ImageButton bHome = (ImageButton) this.findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ListDestinations.this, IGuideboynevalley.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing IGuideboynevalley to the front and
				// finishes the activities above it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		
		ImageButton bHome2 = (ImageButton) this.findViewById(R.id.bHomeLogo);
		bHome2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		bWeb = (ImageButton) this.findViewById(R.id.bWeb);
		bWeb.setVisibility(View.GONE);

		bWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// URL and YOUTUBE both open footerParam with ACTION_VIEW, LOCATION opens
				// ProductForm with footerParam as the product id, and any other type or a "null"
				// parameter does nothing.
				if (footerType.equalsIgnoreCase("URL")
						&& (!footerParam.equalsIgnoreCase("null"))) {
					Intent iView = new Intent(Intent.ACTION_VIEW);
					iView.setData(Uri.parse(footerParam));
					startActivity(iView);
				} else if (footerType.equalsIgnoreCase("YOUTUBE")
						&& (!footerParam.equalsIgnoreCase("null"))) {
					Intent iView = new Intent(Intent.ACTION_VIEW);
					iView.setData(Uri.parse(footerParam));
					startActivity(iView);
				} else if (footerType.equalsIgnoreCase("LOCATION")
						&& (!footerParam.equalsIgnoreCase("null"))) {
					Intent i = new Intent(ListDestinations.this, ProductForm.class);
					i.putExtra("pid", footerParam);
					i.putExtra("cat_id", "6");
					i.putExtra("parent_type", "1");
					
					startActivity(i);
				}
				

			}
		});

		imageHandler = new Handler();

	}
	
	
	
	
	
	protected void updateBottomImage() {

		try {
			// Reloads the records when the tracker is 0 or past the end. With three records, calls
			// show indexes 0, 1 and 2; at 2 the tracker becomes -1, the increment at the end makes
			// it 0, and the next call reloads and starts over at 0.
			if (footerTracker == 0 || footerTracker >= footerList.size()) {
				IGDatabase dbh = new IGDatabase(this,
						ListDestinations.this.getString(R.string.database_name));

								try {
					// Footer records come from the sector id that matches sector_title; if that
					// lookup throws, the set for sector "16" is used.
					footerList = dbh.getFooterDetails(dbh
							.getSectorIDFromTitle(sector_title));
				} catch (Exception e) {
					footerList = dbh.getFooterDetails("16");
				}
				dbh.close();
			}

			if (footerTracker < footerList.size()) {
				
				footerID = footerList.get(footerTracker)[0];
				footerImage = footerList.get(footerTracker)[1];
				footerType = footerList.get(footerTracker)[2];
				footerParam = footerList.get(footerTracker)[3];

				if (footerTracker == footerList.size() - 1) {
					footerTracker = -1;
					System.out.println("Tracker Reset");
				}
			}

			if (footerImage != null) {
				App.imageLoader.DisplayImage(footerImage, bWeb);
			}
		} catch (Exception e) {
			Log.e("iguide", "Database cannot be accessed at the moment.");
			e.printStackTrace();
		
		}
		// Runs even after a caught exception, so the tracker still advances.
		footerTracker++;

	}

	void startFooterUpdate() {
		if (isNetworkAvailable()) {
			// Online, runs imageUpdater at once and it then reposts itself; offline, App sets a
			// single offline image and nothing repeats.
			imageUpdater.run();
		} else {
			App.updateBottomImageOffline(bWeb);
			
		}

	}

	void stopFooterUpdate() {
		// Removes pending posts so no footer update runs while the activity is paused.
		imageHandler.removeCallbacks(imageUpdater);
	}

	Runnable imageUpdater = new Runnable() {
		@Override
		public void run() {
			updateBottomImage();
			imageHandler.postDelayed(imageUpdater, imageInterval);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		startFooterUpdate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopFooterUpdate();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network counts as available, even one not yet connected.
		return activeNetworkInfo != null;
	}

	

	/**
	 * Reuses convertView when given and inflates cat_list_item only for new rows; each row shows
	 * the destination title in the supplied font and a ">" chevron.
	 */
	private class ProductAdapter extends ArrayAdapter<Destination> {
		private List<Destination> items;
		private Typeface font;

		public ProductAdapter(Context context, int textViewResourceId, List<Destination> values, Typeface f) {
			super(context, textViewResourceId, values);
			this.items = values;
			this.font = f;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cat_list_item, null);
			}
			Destination p = items.get(position);
			if (p != null) {
				TextView tv = (TextView) v.findViewById(R.id.destination);

				if (tv != null) {

					tv.setTypeface(font);
					tv.setText(p.getTitle());
				}
				TextView chevron = (TextView) v.findViewById(R.id.chevron);
				

				chevron.setText(">");
				
			}
			return v;
		}
	}

}
