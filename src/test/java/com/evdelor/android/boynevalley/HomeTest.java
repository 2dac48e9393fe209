/*
 * Checks the first launch of the home activity IGuideboynevalley and the content update it starts.
 * The home queues UpdateService through startService, and Robolectric only records that intent.
 * Each test therefore takes the intent from the application shadow, runs the service's
 * onHandleIntent on the test thread, then idles the main looper so the results reach the screen.
 * Later tests check the guard against a second update within the interval, the rows the update
 * keeps or drops, and how a sector row reaches its screen through HeroImage.
 */
package com.evdelor.android.boynevalley;

import static com.evdelor.android.boynevalley.ContentFixture.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the update job and the sectors opened through HeroImage. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Runs before every test, so each test starts from the state ContentFixture.freshApp prepares
	 * and not from what an earlier test left behind.
	 */
	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	@Test
	public void startShowsSplashThenListsSectorsAfterTheUpdate() throws Exception {
		// setup() runs create, start and resume, which is where the home opens the splash and
		// queues the update; the list has no rows until the update has run.
		IGuideboynevalley home = Robolectric.buildActivity(IGuideboynevalley.class).setup().get();
		SplashActivity splash = ContentFixture.next(home, SplashActivity.class);
		assertEquals(0, home.getListView().getCount());
		// The service is given this exact queued intent, so it sees the same extras that the home
		// set.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());

		// Calls onHandleIntent directly on the test thread, so the whole import has ended before
		// the next line runs.
		Robolectric.buildService(UpdateService.class, update).create().get().onHandleIntent(update);
		// Idles before the checks, so work the update posted to the main thread has run before the
		// splash and list are inspected.
		ContentFixture.idle();

		assertTrue(splash.isFinishing());
		ListView list = home.getListView();
		assertEquals(21, list.getCount());
		assertEquals("Explore", list.getItemAtPosition(0));
		// The update must clear App.isUpdating when it ends.
		assertFalse(App.isUpdating);
	}

	@Test
	public void secondHomeWithinTheIntervalStartsNoUpdate() throws Exception {
		// startHome has already run one update, and App.lastUpdate is not moved back as
		// ImporterTest does, so a second home built right after must queue no service.
		IGuideboynevalley home = ContentFixture.startHome();
		home.finish();
		Robolectric.buildActivity(IGuideboynevalley.class).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void updateImportsEveryTableStreamsTabsAndDropsInactiveRows() throws Exception {
		ContentFixture.startHome();
		// Each single-id count of zero checks a row from the fixture answers that the test name
		// says is marked inactive and must not be stored.
		assertEquals(5, count("tab", null));
		assertEquals(2, count("news", null));
		assertEquals(0, count("news", "id='503'"));
		assertEquals(0, count("deal", "id='204'"));
		assertEquals(0, count("product", "id='199'"));
		assertEquals(0, count("category", "cat_id='99'"));
		assertEquals(0, count("tbl_AppSectors", "sectorID='22'"));
		assertEquals(3, count("destination", null));
		// Only a lower bound is checked for the language strings, not an exact count.
		assertTrue(count("tbl_LanguageStrings", null) > 40);
	}

	@Test
	public void sectorOpensItsScreenThroughHeroImageWithItsExtras() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		// Sector "4" must reach ListEvents with the extra cid "1" passed through HeroImage and
		// list two events.
		ListEvents events = ContentFixture.openSector(home, "4", ListEvents.class);
		assertEquals("1", events.getIntent().getStringExtra("cid"));
		assertEquals(2, events.getListView().getCount());
	}

	@Test
	public void heroImageShowsTheSectorsImage() throws Exception {
		ContentFixture.startHome();
		// HeroImage gets the activity class to open next and the sector whose image it should
		// show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeroImage.class)
				.putExtra("class", ListNews.class).putExtra("sectorID", "5");
		HeroImage hero = Robolectric.buildActivity(HeroImage.class, intent).setup().get();
		ImageView image = (ImageView) hero.findViewById(R.id.imageView);
		// The image is downloaded off the main thread and set when it arrives.
		for (int i = 0; i < 50 && image.getBackground() == null; i++) {
			ContentFixture.idle();
			Thread.sleep(100);
		}
		// The cast throws if the background is any drawable other than a BitmapDrawable.
		assertNotNull(((BitmapDrawable) image.getBackground()).getBitmap());
	}
}
