/*
 * Drives the category accordion, both from the home screen and started directly. After each tap it
 * checks which rows show, and for leaf rows which screen and category are started. Each test
 * starts from freshApp and runs the home's update, so the category tree comes from the served
 * content; one test adds rows in SQL first. The helpers read row text through the adapter and take
 * started intents in the order they were queued.
 */
package com.evdelor.android.boynevalley;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelor.android.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The category accordion (home sector 1 lists the children of category 1) and its footer. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	/**
	 * Clears the statics and the database helper, so one test's data and update state do not carry
	 * into the next.
	 */
	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	/** The category names the list shows, in order. */
	private static List<String> names(ListCategory cats) {
		// getView with a null convertView builds each row afresh, so rows outside the visible area
		// are read too.
		ListAdapter adapter = cats.getListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, cats.getListView()).findViewById(R.id.destination)).getText().toString());
		}
		return names;
	}

	/** Taps the row at this position once the list has laid out its rows. */
	private static void tap(ListCategory cats, int position) {
		// Idling first lets the list finish its layout. Idling afterwards runs work the tap
		// posted, such as rebuilding the rows.
		ContentFixture.idle();
		shadowOf(cats.getListView()).performItemClick(position);
		ContentFixture.idle();
	}

	private static String startedCategory(ListCategory cats) {
		// Takes the next started intent off the queue, so each call checks the following start.
		Intent started = shadowOf(cats).getNextStartedActivity();
		assertEquals(ListProducts.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("cat_id");
	}

	@Test
	public void parentExpandsAndALeafOpensItsPlaces() throws Exception {
		ListCategory cats = ContentFixture.openSector(ContentFixture.startHome(), "1", ListCategory.class);
		// The three closed top-level children of category 1.
		assertEquals("[Attractions, Activities, Gallery]", names(cats).toString());
		tap(cats, 0);
		// Tapping row 0 (Attractions) inserts its two children directly below it.
		assertEquals("[Attractions, Castles and Abbeys, Gardens, Activities, Gallery]", names(cats).toString());

		// Row 1 is now the leaf Castles and Abbeys, which starts ListProducts for category 31.
		tap(cats, 1);
		ListProducts places = ContentFixture.next(cats, ListProducts.class);
		assertEquals("31", places.getIntent().getStringExtra("cat_id"));
		assertEquals("Castles and Abbeys", places.getIntent().getStringExtra("sector_title"));
		ListView lv = (ListView) places.findViewById(R.id.listView);
		assertEquals(2, lv.getCount());
		assertEquals("Hilltop Castle", lv.getAdapter().getItem(0).toString());
		assertEquals("Riverside Abbey", lv.getAdapter().getItem(1).toString());
	}

	@Test
	public void aLongListAndAGroupOpenedAtItsEndShowEveryRow() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		SQLiteDatabase db = DBHelper.instance.getWritableDatabase();
		String insert = "insert into category (cat_id, cat_parent_id, cat_name, orderid, active, cat_description) values (?, ?, ?, ?, '1', '')";
		// Adds 19 children of category 1, with ids "74" to "722", names Area 4 to Area 22 and
		// orderid i. With the three existing rows that makes 22.
		for (int i = 4; i <= 22; i++) db.execSQL(insert, new Object[] { "7" + i, "1", "Area " + i, i });
		// Two children of Area 22 ("722"), so the last row becomes an expandable group.
		db.execSQL(insert, new Object[] { "801", "722", "Upper Area", 1 });
		db.execSQL(insert, new Object[] { "802", "722", "Lower Area", 2 });
		ListCategory cats = ContentFixture.openSector(home, "1", ListCategory.class);
		assertEquals(22, names(cats).size());

		ListView list = cats.getListView();
		// AdapterView.performItemClick calls the item-click listener directly, with a row view
		// taken from the adapter.
		list.performItemClick(list.getAdapter().getView(21, null, list), 21, 0);
		// The group opened at the end adds its two children after it, giving 24 rows.
		assertEquals("[Area 22, Upper Area, Lower Area]", names(cats).subList(21, 24).toString());
	}

	@Test
	public void galleryShortcutAndFooterBannerActions() throws Exception {
		ListCategory cats = ContentFixture.openSector(ContentFixture.startHome(), "1", ListCategory.class);
		// Row 2 is Gallery, which opens the photo gallery grid instead of a places list.
		tap(cats, 2);
		MainGalleryGrid gallery = ContentFixture.next(cats, MainGalleryGrid.class);
		assertEquals("1", gallery.getIntent().getStringExtra("isPhotoGallery"));

		// The banner shows the sector's footer panels in turn, one every 4 s: URL, LOCATION, YOUTUBE.
		cats.findViewById(R.id.footerBtn).performClick();
		// The first panel is the URL, opened as an ACTION_VIEW intent.
		Intent web = shadowOf(cats).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.com/visit", web.getDataString());

		// idleFor advances the main looper's clock by 4 s, so the banner's timed switch runs
		// without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		cats.findViewById(R.id.footerBtn).performClick();
		// The second panel opens the place form for place 101.
		ProductForm place = ContentFixture.next(cats, ProductForm.class);
		assertEquals("101", place.getIntent().getStringExtra("pid"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		cats.findViewById(R.id.footerBtn).performClick();
		Intent video = shadowOf(cats).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.youtube.com/watch?v=video000001", video.getDataString());

		// The audio button starts ListAudio with pid "0".
		cats.findViewById(R.id.playAudioButton).performClick();
		ListAudio audio = ContentFixture.next(cats, ListAudio.class);
		assertEquals("0", audio.getIntent().getStringExtra("pid"));
	}

	@Test
	public void accordionMapsPositionsAroundTheOpenGroup() throws Exception {
		ContentFixture.startHome();
		// Opens the top level (cat_id and parent_id "0") directly. startHome has already filled
		// the database.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListCategory.class)
				.putExtra("cat_id", "0").putExtra("parent_id", "0").putExtra("parent_type", "1")
				.putExtra("show", "1").putExtra("sector_title", "Explore");
		ListCategory cats = Robolectric.buildActivity(ListCategory.class, intent).setup().get();
		assertEquals("[Explore, Eat and Stay, Event Venues, Plan Your Visit]", names(cats).toString());

		// Opening Explore at row 0 adds its three children at rows 1 to 3.
		tap(cats, 0);
		assertEquals("[Explore, Attractions, Activities, Gallery, Eat and Stay, Event Venues, Plan Your Visit]",
				names(cats).toString());
		// A row below the open group is the category three rows up in the closed list.
		tap(cats, 5);
		// Row 5 minus the three open children is closed row 2, Event Venues, whose category is 9.
		assertEquals("9", startedCategory(cats));

		// Opening a parent below the open group closes that group first.
		tap(cats, 4);
		assertEquals("[Explore, Eat and Stay, Restaurants, Accommodation, Event Venues, Plan Your Visit]",
				names(cats).toString());
		// With Eat and Stay open at row 1, row 2 is its first child, Restaurants, category 51.
		tap(cats, 2);
		assertEquals("51", startedCategory(cats));

		// A parent above the open group keeps its position; tapping the open parent closes it.
		tap(cats, 0);
		assertEquals("[Explore, Attractions, Activities, Gallery, Eat and Stay, Event Venues, Plan Your Visit]",
				names(cats).toString());
		tap(cats, 0);
		assertEquals("[Explore, Eat and Stay, Event Venues, Plan Your Visit]", names(cats).toString());
	}
}
