/*
 * Shows a saved trip plan one day at a time. onCreate reads the trip's start and end dates from
 * the "boyne2" preferences and parses them into Date fields. getProductsForDate then scans the
 * stored preference values for the selected day and builds the list, with a header row for each
 * time of day. onClick moves between days within the start..end range and opens a dialog that
 * sends the user to ListCategory to add a place for a chosen time slot. The date fields are shared
 * between onCreate and onClick, so onCreate must parse them before any click is handled.
 */
package com.evdelor.android.boynevalley;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Product;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class Itinerary  extends ListActivity implements OnClickListener
{		
		private List<Product> products;
		private ProductAdapter adapter;
		private ListView lv;
		/**
		 * Snapshot of every entry in "boyne2"; it is taken again on each getProductsForDate call,
		 * so entries added elsewhere appear once the list is rebuilt.
		 */
		private Map<String, ?> keys;
		/**
		 * Set to "yes" when the caller wants back and home to open IGuideboynevalley; any other
		 * value just closes this screen.
		 */
		private String back;
		private ImageView nextMonth;
		private ImageView prevMonth;
		/**
		 * The day on screen, kept as "dd-MMM-yyyy" text because stored entries are matched against
		 * it by substring, not by date.
		 */
		private String selectedDate;
		private int numOfDays;
		private String startDate;
		private String endDate;
		private String thisDay;
		private TextView dateText;
		/**
		 * curDate always moves one calendar day at a time between staDate and enDate.
		 */
		private Date curDate;
		private Date enDate;
		private Date staDate;
		private ImageView plus;
		
		/**
		 * super.onBackPressed already finishes this activity, so the "yes" branch both closes it
		 * and starts the main screen.
		 */
		public void onBackPressed() {
			super.onBackPressed();
			
			if(back.equalsIgnoreCase("yes")) {
				// call to the main
				Intent n = new Intent(Itinerary.this, IGuideboynevalley.class);
			    startActivity(n);
				
			} else {
				finish();	
			}
		}
		
		
		@Override
		public void onCreate(Bundle state)
		{
			super.onCreate(state);
			setContentView(R.layout.itinerary_list);
			
			// check back button 
			try {
				// getExtras() is null when the screen is started with no extras, and a missing
				// "back" makes toString throw; both cases land in the empty catch.
				back = getIntent().getExtras().getString("back").toString();
			} catch (NullPointerException e) {}
			
			// Defaulting to "no" keeps the equalsIgnoreCase calls in the back and home handlers
			// from throwing.
			if (back == null) back = "no";
			
			// get some shared prefs
			SharedPreferences savedPrefs = getSharedPreferences("boyne2", MODE_PRIVATE);
			
			// Trip dates are stored as "dd-MMM-yyyy" text. The "" default fails to parse below,
			// and the screen then closes, since no trip is saved.
			numOfDays = savedPrefs.getInt("numOfDays", 0);
			startDate = savedPrefs.getString("startDate", "");
			endDate = savedPrefs.getString("endDate", "");
			
			
			// get the prefs
			SharedPreferences prefs = getSharedPreferences("boyne2", MODE_PRIVATE);
			
		    keys = prefs.getAll();
		    		    
			
			products = new ArrayList<Product>();
			
			TextView delete = (TextView) findViewById(R.id.delte);
			
			delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing "boyne2" removes the trip dates and every planned entry together,
					// so the whole plan is gone before the main screen is started.
					SharedPreferences.Editor editorTwo = getSharedPreferences("boyne2", MODE_PRIVATE).edit();
					editorTwo.clear(); 
					editorTwo.commit();	
					
					SharedPreferences prefs = getSharedPreferences("boyne2", MODE_PRIVATE);

			        SharedPreferences.Editor edit= prefs.edit();
				    edit.clear();
				    edit.commit();
					
					// call to the main
					Intent n = new Intent(Itinerary.this, IGuideboynevalley.class);
				    startActivity(n);
					
				}
			});
			
			ImageView homeLogo = (ImageView) findViewById(R.id.bHomeLogo);
			homeLogo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(back.equalsIgnoreCase("yes")) {
						// call to the main
						Intent n = new Intent(Itinerary.this, IGuideboynevalley.class);
					    startActivity(n);
						
					} else {
						finish();	
					}
					
				}
			});
			
			
			
			
			
			lv = this.getListView();
					
			// The view always opens on the trip's first day.
			selectedDate = startDate;
			
			prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
			nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
			
			prevMonth.setOnClickListener(this);
			nextMonth.setOnClickListener(this);
			
			plus = (ImageView) this.findViewById(R.id.imageView1);
			
			plus.setOnClickListener(this);
			
			// Locale.ENGLISH keeps the month abbreviation the same on every device language, so
			// stored text and parsed dates agree.
			DateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
			try {
				staDate = format.parse(startDate);
				curDate = format.parse(selectedDate);
				enDate = format.parse(endDate);
			} catch (ParseException e) {
				e.printStackTrace();
				finish();
				return;
			}
			
			// Day numbers start at 1, so the start date shows "Day 1" and the following day, where
			// daysBetween returns 1, shows "Day 2".
			int numberOfDays = daysBetween(staDate , curDate) + 1;
			
			thisDay = String.valueOf(numberOfDays);
			
			dateText = (TextView)this.findViewById(R.id.currentMonth);
			
			dateText.setText(selectedDate + " (Day "  + thisDay + ")");
			
			// This needs selectedDate to be set first, because matching in getProductsForDate uses
			// that text.
			getProductsForDate(); 
			
			// Get tracker.
	        App application = (App) getApplication();
	        Tracker mTracker = application.getDefaultTracker();

	        // Set screen name.
	        mTracker.setScreenName("Itinerary Page");

	        // Send a screen view.
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			
		    
		}
		
		/**
		 * Rebuilds the list for selectedDate in three passes over the same entries, one each for
		 * Morning, Afternoon and Night. This keeps the slots in that order whatever order the map
		 * returns. An entry counts when its value contains both the date text and the slot word,
		 * and its key is then looked up as a product id. A new adapter replaces the old one on
		 * every call.
		 */
		public void getProductsForDate() {
			
			products = new ArrayList<Product>();
			
			SharedPreferences prefs = getSharedPreferences("boyne2", MODE_PRIVATE);
			
		    keys = prefs.getAll();
		    
		    
		    int morningCount = 0;
		    int afternoonCount = 0;
		    int nightCount = 0;
		    
		    // morning
		    for(Entry<String, ?> entry : keys.entrySet()) {

			    
		    	// An entry whose value names the day but no slot word is never listed, and one
		    	// containing two slot words is listed under both.
		    	if (entry.getValue().toString().contains(selectedDate)
		    			&& entry.getValue().toString().contains("Morning")){
		    		// The counter lets the header row be added only before the first match in this
		    		// slot, so a slot with no matches gets no header.
		    		if (morningCount < 1) {
				    	// A header is a bare Product with only a "title"; ProductAdapter spots it
				    	// by that title.
				    	Product s = new Product();
				    	s.set("title","Morning");
				    	products.add(s);
				    	morningCount++;
				    }
		    		// A database helper is created for each matching entry.
		    		IGDatabase dbr = new IGDatabase(Itinerary.this, getString(R.string.database_name));
					Product p = dbr.getProductById(entry.getKey());
					// A planned place that a later update removed or deactivated is left out.
					if (p != null)
						products.add(p);
				}

			    
		    	
			}
		    
			// afternoon
		    for(Entry<String, ?> entry : keys.entrySet()) {

			    
		    	if (entry.getValue().toString().contains(selectedDate)
		    			&& entry.getValue().toString().contains("Afternoon")){
		    		if (afternoonCount < 1) {
				    	Product s = new Product();
				    	s.set("title","Afternoon");
				    	products.add(s);
				    	afternoonCount++;
				    }
		    		IGDatabase dbr = new IGDatabase(Itinerary.this, getString(R.string.database_name));
					Product p = dbr.getProductById(entry.getKey());
					if (p != null)
						products.add(p);
				}

			    
		    	
			}
		    
		    // night
		    for(Entry<String, ?> entry : keys.entrySet()) {

			    
		    	if (entry.getValue().toString().contains(selectedDate)
		    			&& entry.getValue().toString().contains("Night")){
		    		if (nightCount < 1) {
				    	Product s = new Product();
				    	s.set("title","Night");
				    	products.add(s);
				    	nightCount++;
				    }
		    		IGDatabase dbr = new IGDatabase(Itinerary.this, getString(R.string.database_name));
					Product p = dbr.getProductById(entry.getKey());
					if (p != null)
						products.add(p);
				}

			    
		    	
			}
		
			adapter = new ProductAdapter(products);
			setListAdapter(adapter);
		}
		
		/**
		 * Draws the itinerary rows. A row titled Morning, Afternoon or Night uses the
		 * time_list_item header layout, and any other row shows the product title and its header
		 * image.
		 */
		private class ProductAdapter extends BaseAdapter 
		{
			private List<Product> items;
			private List<Product> org_items;
			String curFilter;
			LayoutInflater li;
			Typeface font;
			Typeface fontTwo;
			TextView tv;
			TextView pv;
			TextView dv;
			ImageView iv;
			
			String sD;
			
			int counter = 0;
			
			public ProductAdapter(List<Product> values) 
			{
				items = values;
				// Both fields point at the same list; filterProducts swaps in a new list for items
				// and keeps org_items as the unfiltered source.
				org_items = values;
				curFilter = null;
				font = Typeface.createFromAsset(getAssets(), "Brandon_bld.otf");
				fontTwo = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");
				li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				// A new row view is inflated on every call, and convertView is never reused.
				convertView = li.inflate(R.layout.product_list_item, null);
				
				tv = (TextView)convertView.findViewById(R.id.title);
				pv = (TextView)convertView.findViewById(R.id.textView1);
				dv = (TextView)convertView.findViewById(R.id.description);
				dv.setVisibility(View.GONE);
				iv = (ImageView)convertView.findViewById(R.id.image);
				
				Product p = items.get(position);
				String title = p.get("title");
				
				tv.setTypeface(font);
				dv.setTypeface(fontTwo);
				
				// The check goes by title alone, so any product whose title equals one of these
				// words, ignoring case, is drawn as a slot header.
				if (title.equalsIgnoreCase("Morning") || title.equalsIgnoreCase("Afternoon") || title.equalsIgnoreCase("Night")) {
					// This replaces the view inflated above, so the title, image and font set on
					// the first view are dropped for header rows.
					convertView = li.inflate(R.layout.time_list_item, null);
					tv = (TextView)convertView.findViewById(R.id.textView1);
					tv.setText(title);
					
				} else {
					tv.setText(title);
					if (iv != null) {
						// The image is only requested when "webheader" is non-empty; otherwise the
						// image view keeps its layout default.
						if (!p.get("webheader").equalsIgnoreCase(""))
							App.imageLoader.DisplayImage(getString(R.string.image_root_url) + p.get( "webheader"), iv, 80, 60);
						
					}
				}
				
				
				
				
				return convertView;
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
				return position;
			}
			
			
			/**
			 * Keeps the products whose toString contains the constraint, ignoring case. A null
			 * constraint restores the full list. The adapter is told to redraw in either case.
			 */
			public void filterProducts(String constraint) 
			{
				if (constraint != null) 
				{
					items = new ArrayList<Product>();
					
					for (Product p : org_items) 
					{
						if (p.toString().toLowerCase().contains(constraint.toLowerCase()))
							items.add(p);
					}
					
					if (items.size() == 0) 
					{}
				}
				else 
				{
					items = org_items;
				}
				
				curFilter = constraint;
				notifyDataSetChanged();
			}
			
			public String getCurrentFilter() 
			{
				return curFilter;
			}
		}
		
		// whole days between two dates, rounded so a daylight saving shift does not lose a day
		public int daysBetween(Date d1, Date d2){
			// A day is 86,400,000 ms. Across a one-hour spring shift two midnights are 23 hours
			// apart, about 0.958 days, which rounds to 1, where plain integer division would give
			// 0.
			return (int) Math.round((d2.getTime() - d1.getTime()) / (double) (1000 * 60 * 60 * 24));
		}

		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance(); 
			SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
			DateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

			if (v == prevMonth){
				// The date only steps back while it is after the start date; on the first day the
				// label is redrawn unchanged.
				if(staDate.before(curDate)){
					c.setTime(curDate);
					// Calendar.add rolls over month and year ends, so stepping back from the 1st
					// gives the last day of the previous month.
					c.add(Calendar.DATE, -1);
					selectedDate = df.format(c.getTime());
					try {
						// Parsing the formatted text again keeps curDate equal to what
						// selectedDate says; if parsing failed, curDate would keep the old day.
						curDate = format.parse(selectedDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}



					int numberOfDays = daysBetween(staDate , curDate) + 1;

					thisDay = String.valueOf(numberOfDays);

					dateText.setText(selectedDate +  " (Day "  + thisDay + ")");

				}else{

					int numberOfDays = daysBetween(staDate , curDate) + 1;

					thisDay = String.valueOf(numberOfDays);

					dateText.setText(selectedDate +  " (Day "  + thisDay + ")");

				}

				// The list is rebuilt even when the date did not change.
				getProductsForDate();
			}
			if (v == nextMonth){
				// Forward steps stop at enDate, so the last day is the latest one reachable.
				if(enDate.after(curDate)){

					c.setTime(curDate);
					c.add(Calendar.DATE, 1);
					selectedDate = df.format(c.getTime());
					try {
						curDate = format.parse(selectedDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					int numberOfDays = daysBetween(staDate , curDate) + 1;

					thisDay = String.valueOf(numberOfDays);

					dateText.setText(selectedDate +  " (Day "  + thisDay + ")");

				}else{

					int numberOfDays = daysBetween(staDate , curDate) + 1;

					thisDay = String.valueOf(numberOfDays);

					dateText.setText(selectedDate +  " (Day "  + thisDay + ")");

				}
				
				getProductsForDate();

			}
			
			if (v==plus) {
				// The dialog asks which time slot to plan; each slot button starts ListCategory
				// with the same category extras and differs only in "time".
				final Dialog dialog = new Dialog(Itinerary.this);
                dialog.setContentView(R.layout.dialog2);
                dialog.setTitle("When?");

                Button morning = (Button) dialog.findViewById(R.id.morning);
                Button afternoon = (Button) dialog.findViewById(R.id.afternoon);
                Button night = (Button) dialog.findViewById(R.id.Night);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                
                morning.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                    	// call the listCategory to add to
                    	Intent hero = new Intent(Itinerary.this, ListCategory.class);
                		
                		// add the sector title
                		hero.putExtra("sector_title", "Plan Your Visit");
                		
                		// set the id of sector
                		hero.putExtra("sectorID", "1");
                		
                		// id of the sector
                		hero.putExtra("parent_id", "5");
                		
                		// class
                		hero.putExtra("class", ListCategory.class);
                		
                		// id of the cat
                		hero.putExtra("cat_id", "5");
                		
                		hero.putExtra("parent_type", "1");
                		
                		hero.putExtra("show", "1");
                		
                		// "time" joins the slot word and the current day with a hyphen, so the
                		// chosen place is tied to this slot on this date.
                		hero.putExtra("time", "Morning-" + selectedDate);
                		
                		// do the call
                		Itinerary.this.startActivity(hero);

                    }
                });
                
                afternoon.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                    	// call the listCategory to add to
                    	Intent hero = new Intent(Itinerary.this, ListCategory.class);
                		
                		// add the sector title
                		hero.putExtra("sector_title", "Plan Your Visit");
                		
                		// set the id of sector
                		hero.putExtra("sectorID", "1");
                		
                		// id of the sector
                		hero.putExtra("parent_id", "5");
                		
                		// class
                		hero.putExtra("class", ListCategory.class);
                		
                		// id of the cat
                		hero.putExtra("cat_id", "5");
                		
                		hero.putExtra("parent_type", "1");
                		
                		hero.putExtra("show", "1");
                		
                		hero.putExtra("time", "Afternoon-" + selectedDate);
                		
                		// do the call
                		Itinerary.this.startActivity(hero);

                    }
                });
                
                night.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                    	// call the listCategory to add to
                    	Intent hero = new Intent(Itinerary.this, ListCategory.class);
                		
                		// add the sector title
                		hero.putExtra("sector_title", "Plan Your Visit");
                		
                		// set the id of sector
                		hero.putExtra("sectorID", "1");
                		
                		// id of the sector
                		hero.putExtra("parent_id", "5");
                		
                		// class
                		hero.putExtra("class", ListCategory.class);
                		
                		// id of the cat
                		hero.putExtra("cat_id", "5");
                		
                		hero.putExtra("parent_type", "1");
                		
                		hero.putExtra("show", "1");
                		
                		hero.putExtra("time", "Night-" + selectedDate);
                		
                		// do the call
                		Itinerary.this.startActivity(hero);

                    }
                });
                
                cancel.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        // Only cancel closes the dialog here.
                        dialog.dismiss();
                    }
                });
                dialog.show();

			}
		}

}
