/*
 * Lists the saved favourites from the app database in a bold asset font. Tapping a name opens
 * ProductForm for that favourite's location id. Tapping the row icon deletes the favourite from
 * the database and drops its row from the adapter. The favourites are read once in onCreate and
 * the database is closed at once, so each delete opens and closes its own handle. A screen view is
 * sent to Google Analytics on create.
 */
package com.evdelor.android.boynevalley;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Favourite;
import com.evdelor.android.data.Product;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ListFavourites extends FragmentActivity {

	private IGDatabase dbr;
	private List<Favourite> favourites;
	private ListView lv;
	private List<Product> values;
	public FavouriteAdapter adapter;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		// This empty list is replaced by the database result two lines below.
		favourites = new LinkedList<Favourite>();
		setContentView(R.layout.product_list);

		dbr = new IGDatabase(this, this.getString(R.string.database_name));
		favourites = dbr.getAllFavourites();
		dbr.close();

		lv = (ListView) findViewById(R.id.listView);

		// Lets typed keys filter the rows through the adapter's filter.
		lv.setTextFilterEnabled(true);

		// Loaded once here and shared by every row the adapter builds.
		Typeface font = Typeface.createFromAsset(getAssets(), "Brandon_bld.otf");

		adapter = new FavouriteAdapter(this,
				R.layout.destinations_list_item, favourites, font);
		lv.setAdapter(adapter);

		// With this on, adapter.remove in the delete handler refreshes the list by itself.
		adapter.setNotifyOnChange(true);

		// Google Analytics screen view

		App application = (App) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Favourite List Page");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	private class FavouriteAdapter extends ArrayAdapter<Favourite> {

		private List<Favourite> items;
		private Typeface font;

		public FavouriteAdapter(Context context, int textViewResourceId,
				List<Favourite> values, Typeface font) {
			super(context, textViewResourceId, values);
			items = values;
			this.font = font;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v = convertView;

			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.destinations_list_item, null);

			}

			TextView tv = (TextView) v.findViewById(R.id.destination);
			ImageView delete = (ImageView) v.findViewById(R.id.chevron);

			// Final so the click listeners below can capture this row's favourite.
			final Favourite p = items.get(position);

			tv.setTypeface(font);

			// set title as upper-case plain text

			String title = Html
					.fromHtml(p.get("favourite_loc_name").toUpperCase())
					.toString();
			tv.setText(title);

			// Listen for navigation

			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent i = new Intent(ListFavourites.this,
							ProductForm.class);
					// Only pid varies, taken from the favourite's location id; the other extras
					// are fixed strings passed to ProductForm.
					i.putExtra("sector_title", "0");
					i.putExtra("parent_id", "0");
					i.putExtra("pid", p.get("favourite_loc_id"));
					i.putExtra("cat_id", "999");
					i.putExtra("parent_type", "1");
					startActivity(i);

				}
			});

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) delete
					.getLayoutParams();
			// Forces the icon to 40 by 40 raw pixels; the cast requires the icon's parent to be a
			// LinearLayout.
			layoutParams.height = 40;
			layoutParams.width = 40;
			delete.setLayoutParams(layoutParams);

			delete.setBackgroundResource(R.drawable.bv_icon);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The onCreate handle is already closed, so each delete opens a new one, which
					// is closed after the try.
					dbr = new IGDatabase(ListFavourites.this,
							ListFavourites.this
									.getString(R.string.database_name));

					try {
						// If this throws JSONException, the toast, the reload and the row removal
						// are all skipped and only the stack trace is printed.
						dbr.removeFavourite(p);

						Toast.makeText(getApplicationContext(),
								"Favourite removed: "
										+ p.get("favourite_loc_name"),
								Toast.LENGTH_SHORT).show();
						favourites = dbr.getAllFavourites();
						// Removes the row from the adapter's own list; the reloaded list is only
						// stored in the field.
						adapter.remove(p);
						adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}

					dbr.close();
					// Posts one more refresh to the UI thread, after the handle is closed.
					runOnUiThread(new Runnable() {
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			});
			return v;
		}
	}

}
