/*
 * Lists the mp3 files attached to the product held in ListProducts.curprod, titles each row with
 * the file's description, and hands a tapped file to an app that can play audio. onCreate reads
 * the files once into the files field. FileAdapter and the click listener both index that field by
 * list position, so rows and clicks stay aligned. The back button finishes this screen, and both
 * home buttons return to IGuideboynevalley.
 */
package com.evdelor.android.boynevalley;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.DBItem;
import com.evdelor.android.data.ShowCaseFile;

import java.io.File;
import java.util.List;

public class ProductAudio extends ListActivity {

	private DBItem product;
	private List<ShowCaseFile> files; // List of files for this production
	private Typeface font;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_av);
		font = Typeface.createFromAsset(getAssets(),"Brandon_light.otf");

		IGDatabase dbr = new IGDatabase(this, getString(R.string.database_name));
		// curprod must already be set by ListProducts when this activity starts; its id selects
		// the files.
		product = ListProducts.curprod; // Get the selected product
		files = dbr.getFilesByExtension(product.get("id"),"mp3");
		// The query result is kept in files, so the database can be closed before the list is
		// built.
		dbr.close();
		ListView lv = getListView();
		setListAdapter(new FileAdapter(this));

		// Handle clicks on the list items by playing the selected audio file.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Play audio here..
				Intent intent = new Intent();
			    intent.setAction(android.content.Intent.ACTION_VIEW);
			    // Appending the File object uses its path form, which java.io.File normalizes, for
			    // example by dropping a trailing slash; that path is joined onto image_root_url to
			    // form the URL.
			    String FILE_URI = (files.get(position).get("file_name"));
			    File file = new File(FILE_URI);
			    intent.setDataAndType(Uri.parse(getString(R.string.image_root_url)+file), "audio/*");
			    startActivity(intent);
			}
		});


		ImageButton bBack = (ImageButton) findViewById(R.id.bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish(); // Go to previous layout
			}
		});

		ImageButton bHome = (ImageButton) findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finish all layouts above and go to home.
				Intent intent = new Intent(ProductAudio.this, IGuideboynevalley.class);
				// With CLEAR_TOP, an IGuideboynevalley already in the back stack is brought
				// forward and the activities above it, this one included, are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		final ImageButton button = (ImageButton) findViewById(R.id.bHome2);
		// bHome2 may be absent from the layout, so its listener is attached only when the view
		// exists.
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					// Finish all layouts above and go to home.
					Intent intent = new Intent(ProductAudio.this, IGuideboynevalley.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});
		}
		// Get tracker.
		  App application = (App) getApplication();
		  Tracker mTracker = application.getDefaultTracker();
		      
        // Set screen name.
        mTracker.setScreenName("Audio Detail Page");

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        
	}
	
	
	// Class for displaying the list of audio files
	public class FileAdapter extends BaseAdapter {
		private Context mContext;
		int width;

		public FileAdapter(Context c) {
			mContext = c;
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			width = display.getWidth()/4;
		}

		public int getCount() {
			return files.size();
		}

		/**
		 * Returns the position, not the ShowCaseFile; the click listener reads files directly
		 * instead of calling getItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Create a new view for each item referenced by the Adapter

			ShowCaseFile file = files.get(position);
			View v = convertView;

			// Rows are recycled through convertView, and the typeface and title are set again on
			// each bind.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.gallery_av_item, null);
			}

			if (file != null) {
				// Get the title from the file description..
				TextView tv = (TextView) v.findViewById(R.id.av_title);
				if (tv != null) {
					tv.setTypeface(font);
					String fname = file.get("file_description");
					tv.setText(fname);
				}
			}
			return v;
		}
	}

}
