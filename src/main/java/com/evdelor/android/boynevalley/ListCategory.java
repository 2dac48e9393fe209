/*
 * Shows a sector's categories from the local database as a list tinted along a green gradient.
 * Tapping a category that has subcategories opens its children inline under it, with one parent
 * open at a time; tapping a category that holds products opens the product list. The click handler
 * and the adapter share clickedRow and the children list to map list positions to categories.
 * While the screen is resumed, a footer under the list rotates through the sector's banners, and
 * its button acts on the current banner's type. For parents 1 and 2, a background refresh of the
 * data tables starts when the network is up and the update interval has passed.
 */
package com.evdelor.android.boynevalley;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Category;
import com.evdelor.android.data.ImageCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity for one category level; the intent must carry extras with "parent_id" set, since
 * parentID is dereferenced without a null check.
 */
public class ListCategory extends ListActivity{
	private List<Category> values;
	private IGDatabase dbr;
	private String cat_id;
	private String parentID;
	private String sector_id;
	private String sector_title;
	private String time = "none";
	public String sectorName;
	private String show;
	protected ProgressDialog pd;
	/**
	 * Children of the open parent, or null when nothing is open; they fill list positions
	 * clickedRow+1 through clickedRow+extraValues.size().
	 */
	private List<Category> extraValues;
	/**
	 * List position of the open parent, counted in the collapsed list, or -1 when no parent is
	 * open.
	 */
	private int clickedRow; 
	private ImageButton bWeb;
	private Handler imageHandler;
	List<String[]> footerList;
	private String footerImage;
	private String footerID;
	private ImageCache cache;
	protected Dialog mSplashDialog;
	
	/**
	 * Index of the next footer entry to show; it is set to -1 after the last entry so the
	 * increment that follows brings it back to 0.
	 */
	int footerTracker = 0;
	/**
	 * These start as the text "null" so the footer button does nothing until the first banner has
	 * loaded.
	 */
	private String footerType = "null";
	private String footerParam = "null";
	
	// Footer image rotation delay in milliseconds
	private int imageInterval = 4000;
	/**
	 * Each run shows the next banner and reposts itself, so a single run keeps the rotation going
	 * until stopFooterUpdate removes the pending callback.
	 */
	Runnable imageUpdater = new Runnable(){
	    @Override
	    public void run() {
	     updateBottomImage();
	     imageHandler.postDelayed(imageUpdater, imageInterval);
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cat_list);
		
		clickedRow=-1;

		dbr = new IGDatabase(this, getString(R.string.database_name));
		
		show = getIntent().getExtras().getString("show");
		parentID = getIntent().getExtras().getString("parent_id");
		String parenttype = getIntent().getExtras().getString("parent_type");
		try{
			cat_id = getIntent().getExtras().getString("cat_id");
		}catch(Exception ex){}
		
		// getString returns null rather than throwing for a missing key, so the null check below
		// covers an absent "time".
		try{
			time = getIntent().getExtras().getString("time");
		}catch(NullPointerException ex){
			time="none";
		}
		if(time==null) time="none";
		
		Typeface font = Typeface.createFromAsset(this.getAssets(), "Brandon_light.otf");
		sector_title = getIntent().getExtras().getString("sector_title");
		// The sector id found from the title selects which footer banners are shown.
		sector_id = dbr.getSectorIDFromTitle(sector_title);
	
		ImageView back = (ImageView)findViewById(R.id.bHomeLogo);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		values = dbr.getCats(cat_id);
		
		if(parentID.equalsIgnoreCase("2") || parentID.equalsIgnoreCase("1") ){
			if (isNetworkAvailable()) {
				if(!App.isUpdating){
					// Milliseconds since the last update. The isUpdating flag stops a second
					// refresh from starting while one is still running.
					long currenttime = (new Date()).getTime() - App.lastUpdate.getTime();
			        // Once the interval has passed, the tables are refreshed in the background.
			        if ( currenttime >= App.updateInterval ) {
			        	System.out.println("It has been more than 12 hours since the last update");
			        	refreshDatabase();
			 	    }
				}
	 	    } else {
	    		AlertDialog.Builder bd = new AlertDialog.Builder(this);
				bd.setCancelable(false);
				bd.setMessage("The network connection is not available or very weak. You may still proceed into this section of the app, but please enable data roaming for the latest updates");
				bd.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int id) {
						d.cancel();
					}
				});
				bd.show();
			}
		}
		
		
		
		// The adapter holds the same values list that the click handler indexes, so both resolve
		// positions against the same data.
		final CatAdapter adapter = new CatAdapter(this, R.layout.cat_list_item, values, font);
		setListAdapter(adapter);
		ListView lv = getListView();
				
		footerList = new LinkedList<String[]>();
		footerList = dbr.getFooterDetails( sector_id );
		imageHandler = new Handler();		
		View footerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.menu_footer, null, false);
		bWeb = (ImageButton) footerView.findViewById(R.id.footerBtn);
		
	    bWeb.setScaleType(ImageView.ScaleType.FIT_XY);
		bWeb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(footerType.equalsIgnoreCase("URL") && 
						!footerParam.equalsIgnoreCase("null") && 
						!footerParam.equalsIgnoreCase("") &&
						!footerParam.equalsIgnoreCase("http://") ){
					Intent iView = new Intent(Intent.ACTION_VIEW);
					iView.setData(Uri.parse(footerParam));
					startActivity(iView);
				}else if(footerType.equalsIgnoreCase("YOUTUBE") && 
						!footerParam.equalsIgnoreCase("null") && 
						!footerParam.equalsIgnoreCase("") ){
					Intent iView = new Intent(Intent.ACTION_VIEW);
					iView.setData( Uri.parse(footerParam) );
					startActivity( iView );
				}else if(footerType.equalsIgnoreCase("LOCATION") && 
						!footerParam.equalsIgnoreCase("null") && 
						!footerParam.equalsIgnoreCase("") ){
					// A LOCATION banner opens the product form, with the banner parameter as the
					// product id and fixed category and parent type values.
					Intent i = new Intent(ListCategory.this, ProductForm.class);
					i.putExtra("pid", footerParam);
					i.putExtra("cat_id", "6");
					i.putExtra("parent_type", "1");
					startActivity(i);
				}
			}
		});

        ImageButton playAudioBtn = (ImageButton) footerView.findViewById(R.id.playAudioButton);
        playAudioBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent hero = new Intent(ListCategory.this, ListAudio.class);
        		hero.putExtra("pid", "0");
        		startActivity(hero);
        	}
        });
			
		lv.addFooterView(footerView);
		// One builder is reused for every "No results found." dialog; each tap sets its icon,
		// message and button again before showing it.
		AlertDialog.Builder dd = new AlertDialog.Builder(this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinearLayout lv = (LinearLayout) view.findViewById(R.id.lv);
				// Marks the tapped row; getView sets the row's gradient colour again the next time
				// the row is drawn.
				lv.setBackgroundColor(Color.parseColor("#005000"));
				Category d;
				// Example: with clickedRow 2 and three children open, positions 3 to 5 map to
				// children 0 to 2, position 6 maps to values[3], and positions 0 to 2 map straight
				// to values.
				if(clickedRow!=-1){
					if(position>(clickedRow)  && position<(clickedRow)+(extraValues.size()+1) ){
						d = extraValues.get(position - clickedRow - 1);
					}
					else{
						if(position<=clickedRow){
							d = values.get(position);
						}				
						else{
							d = values.get(position - extraValues.size());
						}				
					}
				}
				else{
					d = values.get(position);				
				}			
				
				System.out.println("clicked cat " + d.getDescription() + 
						" subs " + d.subcat_count + 
						" prods " + d.product_count +
						" catloccount " + d.prod_count_by_loc);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("catName", d.getDescription());
				// The category is empty when it has no products, no location products and no
				// subcategories; id 9999 is exempt. Id 18 opens the gallery and any other empty id
				// shows the alert.
				if(d.prod_count_by_loc==0 && d.subcat_count==0 && d.product_count==0 && !( d.getId().equalsIgnoreCase("9999") ) ){
					if (d.getId().equalsIgnoreCase("18")) { //Short-Cut for Gallery
						Intent listB = new Intent(ListCategory.this, MainGalleryGrid.class);
						listB.putExtra("isPhotoGallery", "1");
						startActivity(listB);
					} 
					else{
						dd.setIcon(android.R.drawable.ic_dialog_alert);
				        dd.setMessage("No results found.");
				        dd.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            }       	
				            });
				        dd.show();
					}
				}
				
				// Tapping the open parent again closes it. Any other parent becomes the open one,
				// and its children are loaded from the database.
				if(d.subcat_count!=0){
					if(position==clickedRow){
						clickedRow=-1;
						extraValues=null;
					}
					else{							
						if(clickedRow!=-1){
							// A tapped row below the open children is shifted back to its
							// collapsed position. Example: clickedRow 2 with three children and a
							// tap at position 7 gives clickedRow 4.
							if(position>(extraValues.size()+clickedRow)){
								clickedRow = position-extraValues.size();
							}
							else{
								clickedRow = position;
							}
						}
						else{
							clickedRow = position;
						}
						
						extraValues = dbr.getCats(d.getId());
					}
					// The new children list, or null, must reach the adapter before the redraw so
					// getView maps positions the same way as this handler.
					adapter.updateExtraItems(extraValues);
					adapter.notifyDataSetChanged();
					
				}
				// A leaf with products opens the product list; "time" is passed on only when this
				// screen received one.
				if(d.subcat_count==0 && (d.product_count>0 || d.prod_count_by_loc>0)){
					Intent hero = new Intent(ListCategory.this, ListProducts.class);
					hero.putExtra("sector_title", d.getName());
					hero.putExtra("cat_id", d.getId());
					hero.putExtra("parent_type", parenttype);
					hero.putExtra("parentid", parentID);
					if(!time.equalsIgnoreCase("none")){
						hero.putExtra("time", time);
					}
					hero.putExtra("show", show);
					startActivity(hero);
				}
			}
		});
	
		ImageButton bBack = (ImageButton) findViewById(R.id.catBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton bHome = (ImageButton) findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ListCategory.this,
						IGuideboynevalley.class);
				// CLEAR_TOP brings back the existing home activity and closes the screens stacked
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});	
		ImageButton bHome2 = (ImageButton)findViewById(R.id.bHomeLogo);
		bHome2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Get tracker.
	    Tracker t = ((App) this.getApplication()).getDefaultTracker();
	    // Set screen name.
	    t.setScreenName("Category List Page");
	   // Send a screen view.
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dbr.close();
        System.out.println("list categories stopped");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		CatAdapter ca = (CatAdapter) getListAdapter();
		ca.notifyDataSetChanged();
		startFooterUpdate();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopFooterUpdate();
	}
	
	/**
	 * Draws the collapsed category list with the open parent's children inserted after it. It
	 * reads the activity's clickedRow directly, so clickedRow and the children list set through
	 * updateExtraItems must change together before notifyDataSetChanged.
	 */
	private class CatAdapter extends BaseAdapter {
		private List<Category> items;
		private List<Category> extraitems;
		private Typeface font;
		private LinearLayout lv;
		private TextView cv;
		private View bottomView;
		public int counter=0;
		private ArrayList<String> bgColors;
		private ArrayList<String> dotColors;

		public CatAdapter(Context context, int textViewResourceId,
				List<Category> values, Typeface typeface) {
			items = values;
			this.font = typeface;
			font = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");

			//Populate background colors array here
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
			bgColors.add("#9dc63b");
			bgColors.add("#8dbc3d");
			bgColors.add("#7cb23f");
			bgColors.add("#6baa41");
			bgColors.add("#57a142");
			bgColors.add("#449843");
			bgColors.add("#279143");
			bgColors.add("#088942");
			bgColors.add("#018443");
			bgColors.add("#007d43");


			//Populate dot colors array here
			dotColors.add("#afd138");
			dotColors.add("#9dc63b");
			dotColors.add("#8dbc3d");
			dotColors.add("#7cb23f");
			dotColors.add("#6baa41");
			dotColors.add("#57a142");
			dotColors.add("#449843");
			dotColors.add("#279143");
			dotColors.add("#088942");
			dotColors.add("#018443");
			dotColors.add("#007d43");
			dotColors.add("#018443");
			dotColors.add("#088942");
			dotColors.add("#279143");
			dotColors.add("#449843");
			dotColors.add("#57a142");
			dotColors.add("#6baa41");
			dotColors.add("#7cb23f");
			dotColors.add("#8dbc3d");
			dotColors.add("#9dc63b");
			dotColors.add("#afd138");
		}

		@Override
		public int getCount() {
			if(extraitems!=null)
				return items.size()+extraitems.size();
			else
				return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void updateExtraItems(List<Category> updatedExtraItems){
			extraitems = updatedExtraItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cat_list_item, null);

			}		

			Category p = null;
			int avoidinsidecounter=position;
			cv = (TextView) v.findViewById(R.id.chevron2);
			boolean isInside = false;
			bottomView = v.findViewById(R.id.bottomView);
			if(clickedRow!=-1){
				if(position>(clickedRow)  && position<(clickedRow)+(extraitems.size()+1) ){
					p = extraitems.get(position-clickedRow-1);
					cv.setVisibility(View.INVISIBLE);
					isInside = true;
					if(bottomView!=null)
						bottomView.setVisibility(View.VISIBLE);
				}
				else{
					if(position<=clickedRow){
						p = items.get(position);
						cv.setVisibility(View.VISIBLE);
						
						if(bottomView!=null)
							bottomView.setVisibility(View.INVISIBLE);
					}													
					else{
						// Rows below the open children take the colour of their index in the
						// collapsed list, so a parent keeps its colour whether or not a row above
						// it is open.
						avoidinsidecounter =  position-extraitems.size();
						p = items.get(position-extraitems.size());
						cv.setVisibility(View.VISIBLE);
						if(bottomView!=null)
							bottomView.setVisibility(View.INVISIBLE);
					}					
				}
			}
			else{
				p = items.get(position);
				cv.setVisibility(View.VISIBLE);	
				if(bottomView!=null)
					bottomView.setVisibility(View.INVISIBLE);
			}			
			
			// Rows past the 21st, children included, take the colours again from the start.
			if(position>20){
				// Example: collapsed index 25 gives colour index 4, so the index always stays
				// within the 21 colours.
				avoidinsidecounter = avoidinsidecounter % 21;
			}
			
			lv = (LinearLayout) v.findViewById(R.id.lv);
			if(isInside){ //row is one level in!
				lv.setBackgroundColor(Color.parseColor("#7cb23f"));
				if(bottomView!=null)
				bottomView.setBackgroundColor(Color.parseColor("#088942"));
			}			
			else{
				lv.setBackgroundColor(Color.parseColor(bgColors.get(avoidinsidecounter).toString()));
				if(bottomView!=null)
				bottomView.setBackgroundColor(Color.parseColor(bgColors.get(avoidinsidecounter).toString()));
			}
						
			// The chevron2 background must be a GradientDrawable. The corner radius 0 makes it
			// square, and the stroke is 14 pixels wide. mutate() gives this row its own state.
			GradientDrawable circle = (GradientDrawable) cv.getBackground().mutate();
			circle.setCornerRadius(0);   // change this value to determine its shape.
			// The stroke colour draws the row's dot in the matching entry of the reversed palette.
			circle.setStroke(14, Color.parseColor(dotColors.get(avoidinsidecounter).toString()));
			
			if(position<=30 && counter <= 30){
				counter++;
			}
			
			if (p != null) {
				TextView tv = (TextView) v.findViewById(R.id.destination);
				if (tv != null) {
					// Names may contain HTML markup. sectorName is left holding the name of the
					// row bound most recently.
					tv.setText(Html.fromHtml(p.getName()));
					tv.setTypeface(font);
					sectorName = p.getName();
				}
				TextView imgTv = (TextView) v.findViewById(R.id.chevron);
				imgTv.setText("");
			}
			return v;
		}
	}
	
	private void refreshDatabase() {
		// The thread only starts UpdateService; the refresh work happens in that service.
		Handler h = new Handler();
		Refresher rf = new Refresher(h);
		rf.start();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// The network counts as available whenever the system reports an active network.
		return activeNetworkInfo != null;
	}
	
	// The tables UpdateService refreshes; the home screen asks for the same.
	static final String[] TABLES = { "application", "categories", "deals", "events",
			"featuresenabled", "location", "mainappgalleryimages",
			"news", "sequence", "showcasefiles", "subpages",
			"loccategories", "catlocalisations", "appsectors",
			"heroimages", "languages", "languagestrings",
			"footerpanels", "api_eventloc", "destinations" };

	/**
	 * Runs off the UI thread and asks UpdateService to refresh every table in TABLES.
	 */
	private class Refresher extends Thread {
		Handler mHandler;

		Refresher(Handler h) {
			mHandler = h;
		}

		public void run() {
			Intent intent = new Intent(ListCategory.this, UpdateService.class);
			intent.putExtra("tables", TABLES);
			startService(intent);
		}
	}
	
	/**
	 * Shows the next footer banner and advances the index. Example with three entries: calls show
	 * entries 0, 1 and 2; after entry 2 the index becomes -1 and then 0, so the next call reloads
	 * the list from the database and shows entry 0 again.
	 */
	protected void updateBottomImage() {
		try {
			// Reload the footer list at the start of each cycle
			if( footerTracker == 0 || footerTracker >= footerList.size() ){
				IGDatabase dbh = new IGDatabase(this, getString(R.string.database_name));
				try{
					footerList = dbh.getFooterDetails(sector_id);
				}
				catch(Exception e){}
				
				dbh.close();
			}
			
			if (footerTracker < footerList.size()) {				
				// Each footer row holds the id, the image, the action type and the action
				// parameter, in that order.
				footerID = footerList.get(footerTracker)[0];
				footerImage = footerList.get(footerTracker)[1];
				footerType = footerList.get(footerTracker)[2];
				footerParam = footerList.get(footerTracker)[3];
				
				if(footerType.equalsIgnoreCase("URL") || footerType.equalsIgnoreCase("YOUTUBE")){
					if(!footerParam.startsWith("http://") && !footerParam.startsWith("https://")){
						footerParam = "http://" + footerParam;
					}
				}
				
				if (footerTracker == footerList.size()-1)
					footerTracker = -1;
				System.out.println("Footer Image: " + footerImage);
			}
			if (footerImage != null) {
				App.imageLoader.DisplayImage(footerImage,bWeb);
			}
		} catch (Exception e) {
			Log.e("iguide", "Database cannot be accessed at the moment.");
			e.printStackTrace();
		}
		
		footerTracker = footerTracker + 1;
	}
	
	void startFooterUpdate()
	{
		// Online, the first banner shows at once and the updater schedules the rest; offline, App
		// shows its offline image and no rotation is scheduled.
		if (isNetworkAvailable()) {
			imageUpdater.run();
		}
		else {
			App.updateBottomImageOffline(bWeb);
		}
	}
	
	void stopFooterUpdate()
	{
		// Removes the pending repost, which ends the rotation chain started by startFooterUpdate.
		imageHandler.removeCallbacks(imageUpdater);
	}
}
