/*
 * Builds the home list from the database's top-level sectors and sends each tap to that sector's
 * screen. onCreate registers the "Got Events" receiver and then may start UpdateService. When the
 * update broadcasts, the receiver closes any splash or loading screen and reloads the list. The
 * sectors field and the adapter's rows share one order, so a tapped position indexes straight into
 * sectors.
 */
package com.evdelor.android.boynevalley;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.AppSector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The home screen and launcher. It lists the top-level app sectors and opens each one's screen
 * through HeroImage. On the first launch of the process it shows the splash screen, and it starts
 * UpdateService when the data is older than App.updateInterval.
 */
public class IGuideboynevalley extends ListActivity {

	// The screen of each sector type; type 20 opens the category selector instead.
	private static final Class[] SCREENS = { null, ListCategory.class, ListProducts.class,
			EventList.class, ListEvents.class, ListNews.class, ListDeals.class, PlanVisit.class,
			ListFavourites.class, Favourites.class, ListDestinations.class, ListLanguages.class,
			ListSearch.class, TandC.class, SubPageView.class, MainGalleryGrid.class,
			ListVideos.class, ListAudio.class, ProductForm.class,
			MenuWithCustomActionButtonActivity.class };
	/**
	 * Package-visible and replaced by every loadSectors call. Its order matches the adapter's
	 * rows, which onListItemClick and ContentFixture.openSector in the tests rely on.
	 */
	List<AppSector> sectors = new ArrayList<AppSector>();

	/**
	 * Runs on the local "Got Events" broadcast. The Instance checks let it end whichever waiting
	 * screen is open, or none, before showing the fresh sectors.
	 */
	private BroadcastReceiver updated = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SplashActivity.Instance != null) SplashActivity.Instance.endLoading();
			if (LoadingActivity.Instance != null) LoadingActivity.Instance.endLoading();
			loadSectors();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Registered before the update can start, so the update's finishing broadcast has a
		// listener.
		LocalBroadcastManager.getInstance(this).registerReceiver(updated, new IntentFilter("Got Events"));

		// App.showSplash is static and is cleared here, so the splash appears once per process.
		// The local copy still tells the update step below whether the splash is already covering
		// the wait.
		boolean splash = App.showSplash;
		if (splash) {
			App.showSplash = false;
			startActivity(new Intent(this, SplashActivity.class).putExtra("type", "splash"));
		}
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Updates only with an active network, no update already running, and at least
		// App.updateInterval ms since App.lastUpdate. The tests set lastUpdate to new Date(1), so
		// the elapsed time is far past the interval and each fresh app updates.
		if (cm.getActiveNetworkInfo() != null && !App.isUpdating
				&& new Date().getTime() - App.lastUpdate.getTime() >= App.updateInterval) {
			startService(new Intent(this, UpdateService.class).putExtra("tables", ListCategory.TABLES));
			// The loading screen is skipped when the splash was just started, since the receiver
			// ends either one.
			if (!splash) startActivity(new Intent(this, LoadingActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up sectors and labels written while another screen was
		// in front.
		loadSectors();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updated);
		super.onDestroy();
	}

	private void loadSectors() {
		IGDatabase dbr = new IGDatabase(this, getString(R.string.database_name));
		// Parent ID "0" selects the top-level sectors.
		sectors = dbr.getAppSectorsForParentID("0");
		// The language strings need the settings, which the first update brings with the sectors.
		List<String[]> texts = sectors.isEmpty() ? new ArrayList<String[]>() : dbr.getLanguageStrings();
		List<String> labels = new ArrayList<String>();
		for (AppSector s : sectors) {
			String label = s.get("sectorName");
			for (String[] text : texts) {
				// There is no break, so when several language rows share the sector ID the last
				// one wins. With no match, the sectorName stays.
				if (text[0].equals(s.get("sectorID"))) label = text[1];
			}
			labels.add(label);
		}
		// The labels are plain strings, so the database can close before the adapter is set.
		dbr.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final AppSector s = sectors.get(position);
		String refID = s.get("refID");
		// Integer.parseInt throws on a type that is not a number.
		int type = Integer.parseInt(s.get("type"));
		if (type == 20) {
			final CategorySelector selector = new CategorySelector(this, new int[3], refID);
			selector.bSelect.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A tap before a category is chosen leaves the dialog open.
					if (selector.selectedCategory == null) return;
					selector.dismiss();
					startActivity(new Intent(IGuideboynevalley.this, ListProducts.class)
							.putExtra("cat_id", selector.selectedCategory)
							.putExtra("sector_title", s.get("sectorName"))
							.putExtra("parent_type", "1").putExtra("show", "1"));
				}
			});
			selector.show();
			return;
		}
		Intent hero = new Intent(this, HeroImage.class);
		// SCREENS is indexed by the type itself; for example, type 6 sends ListDeals.
		hero.putExtra("class", SCREENS[type]);
		hero.putExtra("sectorID", s.get("sectorID"));
		hero.putExtra("sector_title", s.get("sectorName"));
		hero.putExtra("show", "1");
		hero.putExtra("parent_type", "1");
		// The same refID goes under every key the target screens read, so each screen finds it
		// under its own name.
		for (String name : new String[] { "parent_id", "cat_id", "pid", "cid", "subid" }) {
			hero.putExtra(name, refID);
		}
		startActivity(hero);
	}
}
