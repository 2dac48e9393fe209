/*
 * Robolectric tests of a place screen (ProductForm), mostly opened as home sector 18, which shows
 * product 101. Each test resets the app and opens home in setUp, then drives the screen through
 * clicks, the description WebView's client, map callbacks and the main looper's clock. Results are
 * read from the shadow's queue of started intents, from view state and from shadow WebView,
 * MediaPlayer and looper state. The back tests depend on delays: the footer place starts the
 * calendar 400 ms after back, and the map needs 500 ms to show.
 */
package com.evdelor.android.boynevalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelor.android.data.Product;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A place (ProductForm): details, description, share, text size, photos, audio and the back route. */
@RunWith(RobolectricTestRunner.class)
public class PlaceFormTest {

	/**
	 * Home activity from setUp, used by each test to open its sector.
	 */
	private IGuideboynevalley home;

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
		home = ContentFixture.startHome();
	}

	/**
	 * The shadow WebView renders nothing; it only records the last loadDataWithBaseURL call, and
	 * this returns that call's HTML.
	 */
	private static String description(ProductForm place) {
		WebView descr = (WebView) place.findViewById(R.id.description);
		return shadowOf(descr).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void placeShowsItsTitleAndOverviewTab() throws Exception {
		ProductForm place = ContentFixture.openSector(home, "18", ProductForm.class);
		assertEquals("Hilltop Castle", ((TextView) place.findViewById(R.id.conText3)).getText().toString());
		assertTrue(description(place).contains("Hilltop Castle was built in the twelfth century."));
		assertEquals(View.VISIBLE, place.findViewById(R.id.playAudioButton).getVisibility());
		// The cover stays over the details until the description has loaded.
		View cover = place.findViewById(R.id.coverView);
		assertEquals(View.VISIBLE, cover.getVisibility());
		WebView descr = (WebView) place.findViewById(R.id.description);
		// The shadow never finishes a page, so the test fires the client's onPageFinished itself;
		// the cover must go from VISIBLE to GONE on that call.
		shadowOf(descr).getWebViewClient().onPageFinished(descr, "http://platform.twitter.com");
		assertEquals(View.GONE, cover.getVisibility());
	}

	@Test
	public void placeWithoutOverviewTabFromAListRowShowsItsDescription() throws Exception {
		ListProducts list = ContentFixture.openSector(home, "2", ListProducts.class);
		ListView lv = (ListView) list.findViewById(R.id.listView);
		int kayak = -1;
		for (int i = 0; i < lv.getCount(); i++) {
			// Finds product 105's row by id, not by a fixed position. If 105 is absent, kayak
			// stays -1.
			if ("105".equals(((Product) lv.getItemAtPosition(i)).get("id"))) kayak = i;
		}
		shadowOf(lv).performItemClick(kayak);
		ProductForm place = ContentFixture.next(list, ProductForm.class);
		assertEquals("105", place.getIntent().getStringExtra("pid"));
		assertEquals("Valley Kayak Tours", ((TextView) place.findViewById(R.id.conText3)).getText().toString());
		assertEquals("<p>Guided kayak trips on the river for all levels.</p>", description(place));
		// Product 105 has no audio files, so the audio button is hidden; place 101 in the first
		// test shows it.
		assertEquals(View.GONE, place.findViewById(R.id.playAudioButton).getVisibility());
	}

	@Test
	public void descriptionLinksGoToDialerMailAndBrowser() throws Exception {
		ProductForm place = ContentFixture.openSector(home, "18", ProductForm.class);
		WebView descr = (WebView) place.findViewById(R.id.description);
		WebViewClient client = shadowOf(descr).getWebViewClient();

		// A true result means the client takes the link itself and starts an intent, instead of
		// the WebView loading it.
		assertTrue(client.shouldOverrideUrlLoading(descr, "tel:+353410000001"));
		Intent dial = shadowOf(place).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+353410000001", dial.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(descr, "mailto:info101@example.com"));
		// The mail link starts a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT.
		Intent mail = shadowOf(place).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info101@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		assertTrue(client.shouldOverrideUrlLoading(descr, "www.example.com/101"));
		Intent web = shadowOf(place).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/101", web.getDataString());
	}

	@Test
	public void sharingStartsASendChooserNamingThePlace() throws Exception {
		ProductForm place = ContentFixture.openSector(home, "18", ProductForm.class);
		place.findViewById(R.id.sharing).performClick();
		Intent chooser = shadowOf(place).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("I found the listing Hilltop Castle on the Boyne Valley Android App",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void textSizeControlTogglesTitleAndDescriptionBetweenLargeAndNormal() throws Exception {
		ProductForm place = ContentFixture.openSector(home, "18", ProductForm.class);
		TextView title = (TextView) place.findViewById(R.id.conText3);
		TextView control = (TextView) place.findViewById(R.id.circle);
		WebView descr = (WebView) place.findViewById(R.id.description);
		// getTextSize returns pixels, so a size in sp is compared as sp times scaledDensity; at a
		// density of 2.0, 22 sp is 44 px.
		float density = place.getResources().getDisplayMetrics().scaledDensity;

		// The first click switches to large: title 22 sp, WebView default font 20, green control.
		// The second click goes back to 18 sp, 16 and white.
		control.performClick();
		assertEquals(22f * density, title.getTextSize(), 0.01f);
		assertEquals(20, descr.getSettings().getDefaultFontSize());
		assertEquals(Color.parseColor("#10db10"), control.getCurrentTextColor());
		// The description still holds the place text after the size change.
		assertTrue(description(place).contains("Hilltop Castle was built"));

		control.performClick();
		assertEquals(18f * density, title.getTextSize(), 0.01f);
		assertEquals(16, descr.getSettings().getDefaultFontSize());
		assertEquals(Color.WHITE, control.getCurrentTextColor());
	}

	@Test
	public void mapWithoutALocationPermissionStillShowsThePlace() throws Exception {
		// Both location permissions are denied, so the map runs without the user's position.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ProductForm place = ContentFixture.openSector(home, "18", ProductForm.class);
		MapFragment fragment = (MapFragment) place.getFragmentManager().findFragmentById(R.id.mapview);
		final GoogleMap[] map = new GoogleMap[1];
		// getMapAsync answers through a callback. The one-slot array lets the lambda hand the map
		// out, and the idle call below lets it run.
		fragment.getMapAsync(m -> map[0] = m);
		ContentFixture.idle();

		place.findViewById(R.id.mapText).performClick();
		assertEquals(1, map[0].getMarkers().size());
		assertEquals("Hilltop Castle", map[0].getMarkers().get(0).getTitle());
		// The 1e-9 tolerance means the camera target must be exactly the place's stored
		// coordinates.
		assertEquals(53.6947, map[0].getCameraPosition().target.latitude, 1e-9);
		assertEquals(-6.4755, map[0].getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void photosOpenThePagerWithThePlacesLiveImages() throws Exception {
		ProductForm place = ContentFixture.openSector(home, "18", ProductForm.class);
		place.findViewById(R.id.pic).performClick();
		ImagePagerActivity photos = ContentFixture.next(place, ImagePagerActivity.class);
		assertEquals("101", photos.getIntent().getStringExtra("product_id"));
		ViewPager pager = (ViewPager) photos.findViewById(R.id.viewpager);
		// Two images of 101 (castle1, castle2); its mp3 and YOUTUBE files are left out.
		assertEquals(2, pager.getAdapter().getCount());
		// The dots follow the page count: with two pages, dot_2 shows and dot_3 is gone.
		assertEquals(View.VISIBLE, photos.findViewById(R.id.dot_2).getVisibility());
		assertEquals(View.GONE, photos.findViewById(R.id.dot_3).getVisibility());
		// Both pages are built, and they load through one shared Picasso with one dispatcher thread.
		assertEquals(2, pager.getChildCount());
		int dispatchers = 0;
		// Counts live threads named Picasso-Dispatcher across the whole JVM; a second loader
		// instance would make this 2.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Picasso-Dispatcher")) dispatchers++;
		}
		assertEquals(1, dispatchers);
	}

	@Test
	public void audioButtonListsThePlacesFilesAndARowPlaysOne() throws Exception {
		ProductForm place = ContentFixture.openSector(home, "18", ProductForm.class);
		place.findViewById(R.id.playAudioButton).performClick();
		ListAudio audio = ContentFixture.next(place, ListAudio.class);
		ListView lv = (ListView) audio.findViewById(R.id.listView);
		assertEquals(2, lv.getCount());

		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The create listener records every MediaPlayer built from here on, so the size check
		// below counts the players the row tap made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		String url = place.getString(R.string.audio_root_url) + "castle_legend.mp3";
		// Registers a 60000 ms track with no preparation delay for the exact URL the row should
		// play, so the shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Row 1 is castle_legend.mp3. The idle call lets any posted prepare and start steps run
		// before the checks.
		shadowOf(lv).performItemClick(1);
		ContentFixture.idle();
		assertEquals(1, players.size());
		assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void backFromAFooterPlaceTakesTheCalendarRoute() throws Exception {
		ListCategory explore = ContentFixture.openSector(home, "1", ListCategory.class);
		// Sector 1's footer shows its URL panel first, then after 4 s its LOCATION panel (place 101).
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		explore.findViewById(R.id.footerBtn).performClick();
		ProductForm place = ContentFixture.next(explore, ProductForm.class);
		assertEquals("6", place.getIntent().getStringExtra("cat_id"));

		// Back does not finish at once here. The place stays open, and after 400 ms of looper time
		// EventList starts with category 3 and title WhatsOn.
		place.onBackPressed();
		assertFalse(place.isFinishing());
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		EventList calendar = ContentFixture.next(place, EventList.class);
		assertEquals("3", calendar.getIntent().getStringExtra("cat_id"));
		assertEquals("WhatsOn", calendar.getIntent().getStringExtra("sector_title"));
		assertFalse(place.isFinishing());
	}

	@Test
	public void backFinishesForOtherCategoriesAndClosesTheMapFirst() throws Exception {
		ProductForm place = ContentFixture.openSector(home, "18", ProductForm.class);
		place.findViewById(R.id.mapText).performClick();
		// After 500 ms the map is shown and the details view sv1 is gone. The first back only
		// brings sv1 back; the second finishes.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, place.findViewById(R.id.sv1).getVisibility());
		place.onBackPressed();
		assertFalse(place.isFinishing());
		assertEquals(View.VISIBLE, place.findViewById(R.id.sv1).getVisibility());
		place.onBackPressed();
		assertTrue(place.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Drains every intent queued after the final back; none may start EventList for category
		// 18's place.
		for (Intent i; (i = shadowOf(place).getNextStartedActivity()) != null; ) {
			assertFalse(i.getComponent().getClassName().endsWith("EventList"));
		}
	}
}
