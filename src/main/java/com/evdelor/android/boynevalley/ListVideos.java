/*
 * Lists videos loaded from the database by getVideos, each row showing its description and a
 * thumbnail fetched from img.youtube.com; a tap opens the video's YouTube watch page. While
 * resumed and online, the bWeb footer button cycles through footer images from the database every
 * 15 seconds using a self-reposting Runnable on imageHandler. Offline, App sets a single image
 * instead, and onPause stops the cycle.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.ShowCaseFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ListVideos extends ListActivity {

	private List<ShowCaseFile> values;
	private IGDatabase dbr;
	private ImageButton bWeb;
	
	private ImageLoader imageLoader;
	
	private String sector_title;

	// bottom Panel image
	List<String []> footerList;
	/**
	 * Index of the next footer entry; 0, or any value at or past the list size, triggers a reload
	 * in updateBottomImage.
	 */
	int footerTracker = 0;
	private String footerID;
	/**
	 * Default footer values used until the database supplies entries.
	 */
	private String footerImage = "FOOTERPANELIMAGE-1352471074BAPPFOOTER-1339592496App-footer-v2.jpg";
	private String footerType = "URL";
	private String footerParam = "null";
	/**
	 * Delay in milliseconds between footer image changes.
	 */
	private int imageInterval = 15000; // fifteen seconds
	private Handler imageHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rn_inbox);

		footerList = new LinkedList<String[]>();
		bWeb = (ImageButton) findViewById(R.id.bWeb);

		dbr = new IGDatabase(this, this.getString(R.string.database_name));

		// initialize the adapter
		imageLoader = App.imageLoader;
		
		// get products from database
		values = new ArrayList<ShowCaseFile>();
		// Replaces the empty list created just above with the database result.
		values = dbr.getVideos();

		ListView lv = getListView();

		Typeface font = Typeface.createFromAsset(getAssets(), "Brandon_light.otf");
		ProductAdapter adapter = new ProductAdapter(this, R.layout.deal_list_item, values, font);
		setListAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		    	
		    	// The row's file_name is used as the video id in the watch URL; ACTION_VIEW lets
		    	// the system choose a browser or app.
		    	String url = "https://www.youtube.com/watch?v="+values.get(position).get("file_name");
		    	Intent i = new Intent(Intent.ACTION_VIEW);
		    	i.setData(Uri.parse(url));
		    	startActivity(i);
		    }
		});

		imageHandler = new Handler();

		App application = (App) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		// Name of the screen.
		mTracker.setScreenName("Video List Page");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());	}
	
	
	/**
	 * Public with a single View parameter, the signature an android:onClick layout attribute
	 * needs.
	 */
	public void backPressed(View view){
        
        finish();
	}

	// ////////////////////////// start bottom image updates
	// ///////////////////////////////////////////////////
	// Method responsible for updating image
	protected void updateBottomImage() {
		try {
			// Reloads the footer list at the start and after each full cycle; if looking up the
			// sector id throws, the footer list for sector id "16" is used.
			if (footerTracker == 0 || footerTracker >= footerList.size()) {
				IGDatabase dbh = new IGDatabase(this,
						this.getString(R.string.database_name));
				try{
					footerList = dbh.getFooterDetails( dbh
							.getSectorIDFromTitle(sector_title));
				}
				catch(Exception e){
					footerList = dbh.getFooterDetails("16");
					}
				dbh.close();
			}
			if (footerTracker < footerList.size()) {
				footerID = footerList.get(footerTracker)[0];
				footerImage = footerList.get(footerTracker)[1];
				footerType = footerList.get(footerTracker)[2];
				footerParam = footerList.get(footerTracker)[3];
				// After the last entry, footerTracker is set to -1 so the increment at the end
				// makes it 0 and the next call reloads; with three entries the calls show 0, 1, 2
				// and then reload. With an empty list nothing is assigned and the tracker becomes
				// 1, which is past the size, so the next call reloads as well.
				if (footerTracker == footerList.size() - 1) {
					footerTracker = -1;
					System.out.println("Tracker Reset");
				}
			}

			if (footerImage != null) {
				App.imageLoader.DisplayImage(footerImage, bWeb);
			}

		} catch (Exception e) {
			// Any failure here is logged and the tracker still advances below.
			Log.e("iguide", "Database cannot be accessed at the moment.");
			e.printStackTrace();

		}

		footerTracker++;
	}

	// the Runnable thread responsible for swapping images
	Runnable imageUpdater = new Runnable() {
	 public void run() {
	 updateBottomImage();
	 imageHandler.postDelayed(imageUpdater, imageInterval); // loop again
	 }
	};

	// Begins image refreshing at intervals
	void startFooterUpdate() {
		// Offline, the footer gets one image from App.updateBottomImageOffline and no loop starts,
		// so cycling only begins at a later onResume with a network present.
		if (isNetworkAvailable() == true) {
			imageUpdater.run();
		} else {
			App.updateBottomImageOffline(bWeb);
		}
	}

	// Stops the image refreshing loop
	void stopFooterUpdate() {
		// removeCallbacks drops the pending repost, ending the loop until startFooterUpdate runs
		// again.
		imageHandler.removeCallbacks(imageUpdater);
	}
	
	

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
	// Check if internet connection is available
		private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// True whenever a default network exists, without checking whether it is connected;
			// getActiveNetworkInfo returns null when there is none.
			return activeNetworkInfo != null;
		}


	private class ProductAdapter extends ArrayAdapter<ShowCaseFile> {

		private List<ShowCaseFile> items;
		private Typeface font;

		public ProductAdapter(Context context, int textViewResourceId, List<ShowCaseFile> values, Typeface font) {
			super(context, textViewResourceId, values);
			items = values;
			this.font = font;
		}

		/**
		 * Reuses convertView when the list supplies one and inflates deal_list_item only
		 * otherwise; the title is set only when the view is found in the layout.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.deal_list_item, null);
			}
			ShowCaseFile p = items.get(position);
			if (p != null) {
				TextView tv = (TextView) v.findViewById(R.id.title);
				if (tv != null) {
					tv.setTypeface(font);
					tv.setText(p.get("file_description"));
				}
				
				ImageView pic = (ImageView) v.findViewById(R.id.image);
				
				// The thumbnail URL uses file_name as the video id and requests that video's
				// default.jpg image.
				App.imageLoader.DisplayImage("http://img.youtube.com/vi/"+p.get("file_name")+"/default.jpg", pic);

			}
			return v;
		}

	}

}
