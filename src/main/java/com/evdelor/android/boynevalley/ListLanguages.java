/*
 * Lists the languages stored in the app database; picking one asks the database to switch language
 * and goes back to the home screen so it reloads. The header buttons either close this screen or
 * return home. The footer button takes its image and its target from the database's footer entry
 * "2", but it is hidden. The handle from onCreate is closed as soon as the languages are read, so
 * every handler and updateBottomImage open their own.
 */
package com.evdelor.android.boynevalley;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Language;

import java.util.List;

public class ListLanguages extends ListActivity {

	private List<Language> values;
	private IGDatabase dbr;

	private ImageButton bWeb;

	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.destinations_list);

		dbr = new IGDatabase(this, this.getString(R.string.database_name));

		Bundle extras = this.getIntent().getExtras();

		// The intent must carry extras, or getExtras returns null and this call throws.
		final String parent = extras.getString("parent_id");

		values = dbr.getLanguages();

		// Closed at once because the language list is read only this once.
		dbr.close();

		// make a ListView
		ListView lv = getListView();

		// A single light font object is shared by every row.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"Brandon_light.otf");

		// make an ProductAdapter, ArrayAdapter
		ProductAdapter adapter = new ProductAdapter(this,
				R.layout.destinations_list_item, values, font);
		setListAdapter(adapter);

		// Capture onclick listener

		
		

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Here parent is the ListView; the cast relies on the adapter holding Language
				// items.
				Language d = (Language) parent.getItemAtPosition(position);

				
				IGDatabase dbh = new IGDatabase(ListLanguages.this, ListLanguages.this
						.getString(R.string.database_name));
				
				// The database is told to switch to the chosen language by its id.
				dbh.changeLanguage(d.getId());
				
				Toast.makeText(getApplicationContext(), "Changing language to " + d.getTitle(),Toast.LENGTH_LONG).show();
				
				// Return to the home screen so it reloads in the new language
				Intent i = new Intent(ListLanguages.this, IGuideboynevalley.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if the home activity is already in the task, the
				// activities above it, this one included, are finished and home comes to the
				// front.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				   startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		ImageButton bBack = (ImageButton) findViewById(R.id.bBack);

		// listen to action
		bBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Back only finishes this screen and returns to whatever launched it.
				finish();

			}
		});

		ImageButton bHome = (ImageButton) findViewById(R.id.bHome);

		// listen to action
		bHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// start HOME activity
				
				 Intent i = new Intent(ListLanguages.this, IGuideboynevalley.class);
				  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				     startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				

			}
		});

		// Home logo button closes this screen
		
		ImageButton bHomeLogo = (ImageButton) findViewById(R.id.bHomeLogo);
		
		bHomeLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

		        // The logo works like Back, not like Home.
		        finish();
		     		
		    	
		    	}
		    });
		
		
		
		bWeb = (ImageButton) findViewById(R.id.bWeb);

		// Hidden from the start; the click handler and the image set by updateBottomImage stay
		// attached while it is gone.
		bWeb.setVisibility(View.GONE);

		bWeb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// start web site activity

				final IGDatabase dbh = new IGDatabase(ListLanguages.this,
						ListLanguages.this
								.getString(R.string.database_name));

				// Index 0 holds the link type and index 1 the target; both are read without a
				// length check, so the array must have at least two entries.
				String[] actions = dbh.getFooterAction("2");

				String linkType = actions[0];
				String linkId = actions[1];

				dbh.close();

				// Types are compared case-insensitively, and the literal text "null" as target
				// means no link; for example {"url","null"} matches no branch and nothing happens.
				if (linkType.equalsIgnoreCase("URL")
						&& !linkId.equalsIgnoreCase("null")) {
					Intent iView = new Intent(Intent.ACTION_VIEW);
					iView.setData(Uri.parse(linkId));
					startActivity(iView);
				}

				else if (linkType.equalsIgnoreCase("YOUTUBE")
						&& !linkId.equalsIgnoreCase("null")) {
					// Handled exactly like URL: any app that can view the Uri opens it.
					Intent iView = new Intent(Intent.ACTION_VIEW);
					iView.setData(Uri.parse(linkId));
					startActivity(iView);
				}

				else if (linkType.equalsIgnoreCase("LOCATION")
						&& !linkId.equalsIgnoreCase("null")) {
					// Opens the location in ProductForm with the target as product id, a fixed
					// cat_id of "6" and a parent_type of "1".
					Intent i = new Intent(ListLanguages.this,
							ProductForm.class);
					i.putExtra("pid", linkId);
					i.putExtra("cat_id", "6");
					i.putExtra("parent_type", "1");

					startActivity(i);
				}

			}
		});

		updateBottomImage();

	}

	/**
	 * Loads the image of footer entry "2" into bWeb through the shared App.imageLoader.
	 */
	protected void updateBottomImage() {
		// Grab bottom image URL
		try {

			final IGDatabase dbh = new IGDatabase(ListLanguages.this,
					ListLanguages.this.getString(R.string.database_name));
			String url = "";

			// A failing first read is retried once; if the retry also throws, the outer catch logs
			// the failure.
			try {
				url = dbh.getFooterImage("2");
			} catch (Exception e) {
				url = dbh.getFooterImage("2");

			}

			// A null url leaves the button's current image unchanged.
			if (url != null) {
				App.imageLoader.DisplayImage(url, bWeb);
			}

			dbh.close();

		} catch (Exception e) {
			Log.e("iguide", "Database cannot be accessed at the moment.");
			e.printStackTrace();

		}

	}

	/**
	 * Builds rows that show each language's title in the light font.
	 */
	private class ProductAdapter extends ArrayAdapter<Language> {

		private List<Language> items;
		private Typeface font;

		public ProductAdapter(Context context, int textViewResourceId,
				List<Language> values, Typeface font) {
			super(context, textViewResourceId, values);
			items = values;
			this.font = font;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v = convertView;

			// Inflates a row only when the ListView has no recycled view to reuse.
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.destinations_list_item, null);

			}

			Language l = items.get(position);
			if (l != null) {

				TextView tv = (TextView) v.findViewById(R.id.destination);

				// Font and title are set only when the layout has the destination TextView, so a
				// missing view leaves the row unchanged.
				if (tv != null) {
					tv.setTypeface(font);
					tv.setText(l.getTitle());
				}

			}

			return v;
		}
	}

}
