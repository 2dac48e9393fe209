/*
 * Adds favourites from two place forms, then checks the favourites list's rows, opening a place
 * from a row, and removing one with its chevron. The favourite table is checked after each step. A
 * second test checks a category sector's place list. setUp gives each test a fresh app with the
 * home already updated.
 */
package com.evdelor.android.boynevalley;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelor.android.DBHelper;
import com.evdelor.android.data.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites: added from a place, listed, opened and removed; and a category's places. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Started in setUp, so each test opens sectors from an updated home.
	 */
	private IGuideboynevalley home;

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
		home = ContentFixture.startHome();
	}

	/** The list's row at position i, laid out as the screen shows it. */
	static View row(ListView lv, int i) {
		// Measuring at 480 × 4000 px and laying out turns the rows into list children. getChildAt
		// then offsets by the first visible position and returns null for a row outside the
		// laid-out range.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	private static String rowText(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the ids sorted as text and joined with commas, or "" when there are none. It reads
	 * the database directly, not the screen.
	 */
	private static String favouriteIds() {
		Cursor c = DBHelper.instance.getReadableDatabase()
				.rawQuery("select favourite_loc_id from favourite order by favourite_loc_id", null);
		StringBuilder ids = new StringBuilder();
		while (c.moveToNext()) ids.append(ids.length() == 0 ? "" : ",").append(c.getString(0));
		c.close();
		return ids.toString();
	}

	@Test
	public void favouriteAddedFromAPlaceIsListedOpenedAndRemoved() throws Exception {
		// Sector 18 opens place 101, Hilltop Castle, directly in its form.
		ProductForm castle = ContentFixture.openSector(home, "18", ProductForm.class);
		castle.findViewById(R.id.bfav).performClick();
		assertEquals("New Favourite added: Hilltop Castle", ShadowToast.getTextOfLatestToast());
		// Adding the same place again keeps one favourite.
		castle.findViewById(R.id.bfav).performClick();

		ListProducts activities = ContentFixture.openSector(home, "2", ListProducts.class);
		ListView products = (ListView) activities.findViewById(R.id.listView);
		// Finds place 105 among the Activities rows by id instead of by position.
		for (int i = 0; i < products.getCount(); i++) {
			if ("105".equals(((Product) products.getItemAtPosition(i)).get("id"))) shadowOf(products).performItemClick(i);
		}
		ContentFixture.next(activities, ProductForm.class).findViewById(R.id.bfav).performClick();
		// Two ids, not three, because the repeated add of 101 left a single favourite.
		assertEquals("101,105", favouriteIds());

		ListFavourites favourites = ContentFixture.openSector(home, "8", ListFavourites.class);
		ListView lv = (ListView) favourites.findViewById(R.id.listView);
		assertEquals(2, lv.getCount());
		// Favourite rows show place titles in upper case.
		assertEquals("HILLTOP CASTLE", rowText(lv, 0, R.id.destination));
		assertEquals("VALLEY KAYAK TOURS", rowText(lv, 1, R.id.destination));

		// Tapping a row's title view, not the row itself, opens that place's form.
		row(lv, 1).findViewById(R.id.destination).performClick();
		ProductForm kayak = ContentFixture.next(favourites, ProductForm.class);
		assertEquals("105", kayak.getIntent().getStringExtra("pid"));
		assertEquals("Valley Kayak Tours", ((TextView) kayak.findViewById(R.id.conText3)).getText().toString());

		// The chevron removes the favourite, and the list drops the row at once without reopening
		// the screen.
		row(lv, 0).findViewById(R.id.chevron).performClick();
		assertEquals("Favourite removed: Hilltop Castle", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getCount());
		assertEquals("VALLEY KAYAK TOURS", rowText(lv, 0, R.id.destination));
		assertEquals("105", favouriteIds());
	}

	@Test
	public void categorySectorListsItsActivePlacesByTitle() throws Exception {
		// Sector 9 opens the Favourites screen listing a category's two places.
		Favourites castles = ContentFixture.openSector(home, "9", Favourites.class);
		ListView lv = castles.getListView();
		assertEquals(2, lv.getCount());
		assertEquals("HILLTOP CASTLE", rowText(lv, 0, R.id.destination));
		assertEquals("RIVERSIDE ABBEY", rowText(lv, 1, R.id.destination));
	}
}
