/*
 * Shows the products of the category whose id arrives in the launching intent as a list, and each
 * row gets an upper-cased, HTML-stripped title and a thumbnail from the image server. onCreate
 * reads the intent extras, loads the products once from IGDatabase, closes the database and binds
 * the list through ProductAdapter. The back and logo buttons finish this screen, and the home
 * button returns to the home activity. The footer button starts hidden, yet it still gets its
 * footer image and a click action looked up for footer "2". SubPageAdapter is a second row binder:
 * tapping a title loads that product's tabs and opens TransportView with the matching tab content.
 */
package com.evdelor.android.boynevalley;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdelor.android.AppPreferences;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Product;
import com.evdelor.android.data.Subpage;
import com.evdelor.android.data.Tab;

import java.util.LinkedList;
import java.util.List;

public class Favourites extends ListActivity {
	private IGDatabase dbr;
	private List<Product> values;
	private List<Tab> valuesNew;
	private ImageButton bWeb;
	private AppPreferences _appPrefs;
	private String sector_title, parent_category_id, parent_category_type;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_appPrefs = new AppPreferences(getApplicationContext());
		// Precondition: the launching intent must carry an extras bundle, because getExtras()
		// returns null without one and these reads would then throw.
		parent_category_id = this.getIntent().getExtras().getString("cat_id");
		sector_title = this.getIntent().getExtras().getString("sector_title");
		parent_category_type = this.getIntent().getExtras().getString("parent_type");
		valuesNew = new LinkedList<Tab>();
		setContentView(R.layout.destinations_list);
		dbr = new IGDatabase(this, getString(R.string.database_name));
		this.getIntent().getExtras().getString("parent_id");

		// The list is read once here and nothing else in this class reloads it, so database
		// changes show only when the activity is created again.
		values = dbr.getProducts(parent_category_id);
		dbr.close();

		getListView();

		// The font is created once and shared by every row the adapter builds, instead of once per
		// row.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"Brandon_light.otf");
		ProductAdapter adapter = new ProductAdapter(this,
				R.layout.destinations_list_item, values, font);
		setListAdapter(adapter);

		ImageButton bBack = (ImageButton) findViewById(R.id.bBack);
		bBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finish this activity.
				Favourites.this.finish();
			}
		});

		ImageButton bHome = (ImageButton) findViewById(R.id.bHome);
		bHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Go back to the home page.
				Intent intent = new Intent(Favourites.this, IGuideboynevalley.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if the home activity is already in the task, every
				// activity above it, this one included, is closed rather than a new copy being
				// stacked. The second setFlags call replaces the flags with the same value.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Favourites.this.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		ImageButton bHome2 = (ImageButton) findViewById(R.id.bHomeLogo);
		bHome2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finish this activity.
				Favourites.this.finish();
			}
		});
		
		bWeb = (ImageButton) findViewById(R.id.bWeb);
		
		// Hide the footer button.
		bWeb.setVisibility(View.GONE);
		
		// The listener stays attached while the button is hidden, so making the button visible is
		// enough to enable it.
		bWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IGDatabase dbh = new IGDatabase(Favourites.this,
						getString(R.string.database_name));
				// The result is read as [action type, parameter]. A parameter equal to the text
				// "null" counts as no target.
				String[] atts = dbh.getFooterAction("2");
				String action_type = atts[0];
				String action_param = atts[1];
				dbh.close();
				// URL and YOUTUBE both hand the parameter to the system's view intent. LOCATION
				// opens ProductForm with the parameter as the product id and fixed "6" and "1"
				// extras. Any other type does nothing.
				if (action_type.equalsIgnoreCase("URL")
						&& !action_param.equalsIgnoreCase("null")) {
					Intent iView = new Intent(Intent.ACTION_VIEW);
					iView.setData(Uri.parse(action_param));
					startActivity(iView);
				} else if (action_type.equalsIgnoreCase("YOUTUBE")
						&& !action_param.equalsIgnoreCase("null")) {
					Intent iView = new Intent(Intent.ACTION_VIEW);
					iView.setData(Uri.parse(action_param));
					startActivity(iView);
				} else if (action_type.equalsIgnoreCase("LOCATION")
						&& !action_param.equalsIgnoreCase("null")) {
					Intent i = new Intent(Favourites.this, ProductForm.class);
					i.putExtra("pid", action_param);
					i.putExtra("cat_id", "6");
					i.putExtra("parent_type", "1");
					Favourites.this.startActivity(i);
				}
			}
		});
		updateBottomImage();
	}

	/**
	 * Looks up the image URL for footer "2" and has the shared image loader draw it onto bWeb. Any
	 * exception is caught and logged, so the screen still opens when the database can't be read.
	 */
	protected void updateBottomImage() {
		try {
			IGDatabase dbh = new IGDatabase(this,
					getString(R.string.database_name));
			String imageURL;
			try {
				// A failed lookup is tried once more; if the second try throws as well, the outer
				// catch handles it.
				imageURL = dbh.getFooterImage("2");
			} catch (Exception e) {
				imageURL = dbh.getFooterImage("2");
			}
			if (imageURL != null)
				App.imageLoader.DisplayImage(imageURL, bWeb);
			dbh.close();
		} catch (Exception e) {
			Log.e("iguide", "Database cannot be accessed at the moment.");
			e.printStackTrace();
		}
    }

	/**
	 * Binds Product rows. It reuses convertView when the list offers one and inflates the row
	 * layout only when none exists.
	 */
	private class ProductAdapter extends ArrayAdapter<Product> {

		private List<Product> items;
		private Typeface font;

		public ProductAdapter(Context context, int textViewResourceId,
				List<Product> values, Typeface font) {
			super(context, textViewResourceId, values);
			items = values;
			this.font = font;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.destinations_list_item, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.destination);
			ImageView iv = (ImageView) v.findViewById(R.id.image);
			Product p = items.get(position);
			tv.setTypeface(this.font);

			// Strip html from the title.
			String title = android.text.Html
					.fromHtml(p.get("title").toUpperCase()).toString();

			tv.setText(title);

			// An empty "webheader" gets the app icon instead. The else branch also matters because
			// recycled rows would otherwise keep an earlier product's thumbnail.
			if (iv != null && !p.get("webheader").equalsIgnoreCase("")) {
				App.imageLoader.DisplayImage(
						getString(R.string.image_root_url) + p.get("webheader"),
						iv, 80, 60);
			} else {
				iv.setImageResource(R.drawable.icon);
			}
			return v;
		}
	}
	
	/**
	 * Binds Subpage titles. Their click handlers read products from the parent list by position.
	 */
	private class SubPageAdapter extends ArrayAdapter<Subpage> {

		private List<Subpage> items;
		private Typeface font;

		public SubPageAdapter(Context context, int textViewResourceId,
				List<Subpage> values, Typeface font) {
			super(context, textViewResourceId, values);
			items = values;
			this.font = font;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.destinations_list_item, null);
			}
			Subpage p = items.get(position);
			if (p != null) {
				TextView tv = (TextView) v.findViewById(R.id.destination);
				if (tv != null) {
					tv.setTypeface(this.font);

					String title = p.get("title").toUpperCase();

					tv.setText(title);
					
					// The product comes from the parent AdapterView at the same position, not from
					// items, so this cast needs that list's adapter to hold a Product there.
					final Product prod = (Product) ((AdapterView) parent)
							.getItemAtPosition(position);
					
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Subpage thisSubpage = null;
							// Each tap overwrites the activity's dbr and valuesNew fields.
							dbr = new IGDatabase((Favourites) v.getContext(),
									getString(R.string.database_name));
							valuesNew = dbr.getTabs(prod.get("id"));
							dbr.close();

							// Every tab whose ref_location_id equals the product id replaces
							// thisSubpage, so the last match wins. For example, two tabs for
							// product "7" give the second tab's content, and no match opens
							// nothing.
							for (Tab t : valuesNew) {
								System.out.println(prod.get("id")
										+ t.get("ref_location_id")
										+ t.get("tab_title"));
								if (prod.get("id").equals(
										t.get("ref_location_id"))) {
									thisSubpage = new Subpage(
											prod.get("title"), t
													.get("tab_content"));
								}
							}
							if (thisSubpage != null) {
								Intent i = new Intent(Favourites.this,
										TransportView.class);
								i.putExtra("title", thisSubpage.get("title"));
								i.putExtra("content", thisSubpage.get("content"));
								startActivity(i);
							}
						}
					});
				}
			}
			return v;
		}
	}
}
