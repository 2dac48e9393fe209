/*
 * Shows the categories that dbr.getCats returns for "19" as a coloured list whose rows open
 * SubPageView, and runs a two-step date picker flow that saves a trip plan. When no plan is stored
 * in the "boyne2" preferences, a row opens a start-date picker. Its listener sets the mindate and
 * maxdate fields and opens an end-date picker, whose listener turns the range into a day count
 * with daysBetween, stores it with both dates and opens Itinerary. Once a count is stored,
 * onCreate shows a row that opens Itinerary directly.
 */
package com.evdelor.android.boynevalley;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Category;
import com.evdelor.android.data.ImageCache;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlanVisit extends FragmentActivity {
	/**
	 * Set by the picker listeners in onCreate: mindate is midnight of a picked start day and
	 * maxdate is the latest day the next picker allows; itineraryListener reads mindate as the
	 * trip start.
	 */
	private Date mindate,maxdate;
	private Typeface font;
	private IGDatabase dbr;
	private Button mButton;
	private String send,show, sector_id,cat_id,sector_title;
	protected ProgressDialog pd;
	private ImageCache cache;
	private ImageView bWeb;
	protected Dialog mSplashDialog;
	public String sectorName;
	private List<Category> values;
	private SimpleDateFormat mFormatter = new SimpleDateFormat("MMMM dd yyyy hh:mm aa");
	private SlideDateTimeListener listener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
		}

		@Override
		public void onDateTimeCancel() {
		}
	};

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.itinerary);
		this.dbr = new IGDatabase(PlanVisit.this, getString(R.string.database_name));
		values = new ArrayList<Category>();
		// The empty list made on the line above is replaced at once by the query result, which
		// CatAdapter then displays and indexes by position.
		values = dbr.getCats("19");
		ImageView back = (ImageView)findViewById(R.id.bHomeLogo);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		font = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");
		CatAdapter adapter = new CatAdapter(this,R.layout.cat_list_item,values,font);
		
		ListView lv = (ListView) findViewById(R.id.lv1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the tapped category id to the subid extra: cat_id 12 to 16 give 4 to 8 in
				// order, so 14 sends 6.
				Category category = (Category) parent.getItemAtPosition(position);
				Intent subIntent = new Intent(PlanVisit.this, SubPageView.class);
				if (category.get("cat_id").equalsIgnoreCase("12")) {
					send = "4";
				}
				if (category.get("cat_id").equalsIgnoreCase("13")) {
					send = "5";
				}
				if (category.get("cat_id").equalsIgnoreCase("14")) {
					send = "6";
				}
				if (category.get("cat_id").equalsIgnoreCase("15")) {
					send = "7";
				}
				if (category.get("cat_id").equalsIgnoreCase("16")) {
					send = "8";
				}
				subIntent.putExtra("subid", send);
				startActivity(subIntent);
			}
		});
		// Handles the end-date choice. It is declared before planListener because that listener
		// passes it to the second picker, and a local must exist before an inner class can capture
		// it.
		SlideDateTimeListener itineraryListener = new SlideDateTimeListener() {
			@Override
			public void onDateTimeSet(Date date) {
				// mindate is midnight of the start day and date carries a time of day. The count
				// includes the start day: an end two days later at 3 pm gives 3, the same day 1.
				int numberOfDays = daysBetween(mindate,date) + 1;
				// Locale.ENGLISH keeps the month abbreviations English whatever the device
				// language, so startDate and endDate are stored in the same form on every device.
				SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
				String formattedDate = df.format(mindate);
				String formattedDate2 = df.format(date);			
				Intent itineraryIntent = new Intent(PlanVisit.this, Itinerary.class);
				SharedPreferences.Editor editor = getSharedPreferences("boyne2", MODE_PRIVATE).edit();
				editor.putInt("numOfDays", numberOfDays);
				editor.putString("startDate", formattedDate);
				editor.putString("endDate", formattedDate2);
				// commit() writes synchronously, so the three values are stored before Itinerary
				// is started.
				editor.commit();
				startActivity(itineraryIntent);
			}

			@Override
			public void onDateTimeCancel() {
			}         
		};

		// Handles the start-date choice and then opens the end-date picker with itineraryListener.
		SlideDateTimeListener planListener = new SlideDateTimeListener() {
			@Override
			public void onDateTimeSet(Date date) {
				Calendar calendar = Calendar.getInstance(); // creates calendar
				System.out.println("Current time => " + calendar.getTime());
				SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
				String formattedDate = df.format(date);
				DateFormat formatter;
				formatter = new SimpleDateFormat("dd-MMM-yyyy");
				try {
					// Formatting and parsing back with a day-only pattern drops the time: a pick
					// at 2:30 pm becomes midnight of that day in the default time zone.
					mindate = formatter.parse(formattedDate);
					calendar.setTime(df.parse(formattedDate));
					calendar.add(Calendar.DAY_OF_MONTH, 14); // trip may last up to two weeks
					formattedDate = df.format(calendar.getTime());

					// maxdate is midnight 14 days after the start day, the last day the end picker
					// offers; that picker's minimum is the picked start date itself, time
					// included.
					maxdate = formatter.parse(formattedDate);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setInitialDate(new Date())
				.setMinDate(date)
				.setMaxDate(maxdate)
				.setListener(itineraryListener)
				.setIndicatorColor(Color.parseColor("#007d43"))
				.build()
				.show();   
			}
			@Override
			public void onDateTimeCancel() {
			}
		};

		// A stored count above zero means a plan exists, so the row that opens Itinerary is shown.
		// A saved plan counts at least its start day, so only a missing plan shows the date picker.
		int nums = getSharedPreferences("boyne2", MODE_PRIVATE).getInt("numOfDays",0);
		if (nums>0){
			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.custom);
			RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.custom2);
			rl2.setVisibility(View.GONE);
			rl1.setVisibility(View.VISIBLE);
			rl1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent itineraryIntent = new Intent(PlanVisit.this, Itinerary.class);
					startActivity(itineraryIntent);
				}
			});
		} else {
			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.custom);
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.custom2);
			// Exactly one of the two rows is visible, and the choice is made once, here in
			// onCreate.
			rl.setVisibility(View.VISIBLE);
			rl1.setVisibility(View.GONE);
			rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Calendar calendar = Calendar.getInstance(); // creates calendar
					System.out.println("Current time => " + calendar.getTime());
					SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
					// Today is reduced to midnight the same way as in planListener, so the start
					// picker offers today up to 100 days ahead.
					String formattedDate = df.format(calendar.getTime());
					DateFormat formatter;
					formatter = new SimpleDateFormat("dd-MMM-yyyy");
					try {
						mindate = formatter.parse(formattedDate);
						calendar.setTime(df.parse(formattedDate));
						calendar.add(Calendar.DAY_OF_MONTH, 100); // start date may be up to 100 days ahead
						formattedDate = df.format(calendar.getTime());

						maxdate = formatter.parse(formattedDate);

					} catch (ParseException e) {
						e.printStackTrace();
					}
					new SlideDateTimePicker.Builder(getSupportFragmentManager())
					.setInitialDate(new Date())
					.setMinDate(mindate)
					.setMaxDate(maxdate)
					.setListener(planListener)
					.setIndicatorColor(Color.parseColor("#007d43"))
					.build()
					.show();   
				}
			});
		}
		// Get tracker.
		  App application = (App) getApplication();
		  // The screen name is set on the tracker before the hit is built, so this screen view
		  // carries it.
		  Tracker mTracker = application.getDefaultTracker();
		      
	    // Set screen name.
		mTracker.setScreenName("Plan Visit Page");

	        // Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Builds each category row with a background shade and a framed chevron whose stroke colour
	 * comes from a second palette, both picked by row position.
	 */
	private class CatAdapter extends ArrayAdapter<Category> {
		private List<Category> items;

		private Typeface font;
		private TextView cv;
		private LinearLayout lv;
		private ArrayList<String> bgColors;
		private ArrayList<String> dotColors;
		public int counter=0;

		public CatAdapter(Context context, int textViewResourceId, List<Category> values, Typeface typeface) {
			super(context,textViewResourceId,values);
			items = values;
			font = typeface;
			bgColors = new ArrayList<String>();
			dotColors = new ArrayList<String>();
			bgColors.add("#007d43");
			bgColors.add("#018443");
			bgColors.add("#088942");
			bgColors.add("#279143");
			bgColors.add("#449843");
			bgColors.add("#57a142");
			bgColors.add("#6baa41");
			bgColors.add("#7cb23f");
			bgColors.add("#8dbc3d");
			bgColors.add("#9dc63b");
			bgColors.add("#afd138");
			// dotColors holds the same 11 shades in reverse, so row 0 pairs the first background
			// shade with the last one as its stroke; entry 5 is then replaced with the same value
			// as entry 0.
			dotColors.addAll(bgColors);
			Collections.reverse(dotColors);		
			dotColors.set(5, "#afd138");
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// A recycled row is reused as it is; its background and stroke are set again below for
			// the new position.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cat_list_item, null);
			}	
				Category category = items.get(position);
				int colorPos;
				
				// colours repeat every 11 rows
				if(position <= 10) {
					colorPos = position;
				}else {
					// For any position this equals position % 11: row 13 takes colour 2, while row
					// 10 keeps colour 10.
					colorPos = position % 11;
				
				}
				lv = (LinearLayout) v.findViewById(R.id.lv);
				lv.setBackgroundColor(Color.parseColor(bgColors.get(colorPos).toString()));
				cv = (TextView) v.findViewById(R.id.chevron2);
								
				// The chevron2 background must be a GradientDrawable, or this cast throws. The
				// stroke is 14 px wide with square corners. mutate() gives this row its own state,
				// so the colour set here does not change the state every row shares.
				GradientDrawable circle = (GradientDrawable) cv.getBackground().mutate();
				circle.setCornerRadius(0);				
				circle.setStroke(14, Color.parseColor(dotColors.get(colorPos).toString()));
				
				
				if (category != null) {
					TextView tv = (TextView) v.findViewById(R.id.destination);
					if (tv != null) {			
						// The name is rendered as HTML, so tags and entities in it are shown
						// formatted rather than as literal text.
						tv.setText(Html.fromHtml(category.getName()));
						tv.setTypeface(font);
						sectorName = category.getName();
					}
					TextView cv = (TextView) v.findViewById(R.id.chevron);
					cv.setText("");
				}

				return v;
		}
	}
	
	/**
	 * Counts whole days by dividing the millisecond difference by 86,400,000 and truncating toward
	 * zero: 1 day 23 hours apart gives 1, and a d2 before d1 gives zero or a negative count.
	 */
	public int daysBetween(Date d1, Date d2){
        return (int)( (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

}
