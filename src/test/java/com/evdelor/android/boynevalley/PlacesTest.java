/*
 * Robolectric tests of the places list, opened as home sector 2, plus one list opened directly for
 * category 31. Helpers open the list and idle the looper, flatten each row to "title | first
 * description line", feed one location fix through both providers, and press a button in the sort
 * dialog. Tests cover ordering with and without a fix, location updates across stop and restart,
 * the deals view, the empty-deals alert, the CmpByDistance comparator, map markers and the row
 * image load. Rows read "(NA)" until a fix gives a distance such as " (129m)".
 */
package com.evdelor.android.boynevalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelor.android.data.Product;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The places list (home sector 2, category 4: Valley Kayak Tours 105, Riverside Walks 106). */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	/**
	 * The idle call lets pending list work finish before the caller reads rows.
	 */
	private static ListProducts openPlaces() throws Exception {
		ListProducts places = ContentFixture.openSector(ContentFixture.startHome(), "2", ListProducts.class);
		ContentFixture.idle();
		return places;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/** Each row's title and description, as the list shows them. */
	private static List<String> rows(ListView lv) {
		// Each row is rebuilt with getView and a null convertView. Only the first line of the
		// description is kept, so " (129m)" stays and later lines are dropped.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.description)).getText().toString().split("\n")[0]);
		}
		return rows;
	}

	/** A fix next to the kayak quay, from the GPS and the network providers. */
	private static void fixNearTheQuay() {
		// Both GPS and network get the same point, at 53.7200, -6.3430, stamped with the current
		// time. The idle call then runs the listeners' callbacks.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(53.7200);
			fix.setLongitude(-6.3430);
			fix.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(fix);
		}
		ContentFixture.idle();
	}

	@Test
	public void placesAreListedByDistanceOnceThereIsAFix() throws Exception {
		ListProducts places = openPlaces();
		// Without a fix the order is Riverside Walks, then Valley Kayak Tours. With the fix, 129 m
		// sorts before 6.5 km.
		assertEquals("[Riverside Walks | (NA), Valley Kayak Tours | (NA)]", rows(list(places)).toString());
		fixNearTheQuay();
		assertEquals("[Valley Kayak Tours |  (129m), Riverside Walks |  (6.5km)]", rows(list(places)).toString());
	}

	@Test
	public void leftPlacesGetNoLocationUpdatesUntilShownAgain() throws Exception {
		// A second ListProducts is built from the first one's intent, so the test can drive pause,
		// stop, restart and resume through the controller.
		ActivityController<ListProducts> c = Robolectric.buildActivity(ListProducts.class, openPlaces().getIntent()).setup();
		ContentFixture.idle();
		c.pause().stop();
		fixNearTheQuay();
		// The fix arrives while this activity is stopped, and its rows still read (NA).
		assertEquals("[Riverside Walks | (NA), Valley Kayak Tours | (NA)]", rows(list(c.get())).toString());
		c.restart().resume();
		ContentFixture.idle();
		// After restart and resume, the same fix appears with no new one simulated.
		assertEquals("[Valley Kayak Tours |  (129m), Riverside Walks |  (6.5km)]", rows(list(c.get())).toString());
	}

	/** Taps a button of the sort dialog that the filter button shows. */
	private static void sort(ListProducts places, int button) {
		// The filter button opens the sort dialog. getLatestDialog finds it, and the idle call
		// applies the chosen order.
		places.findViewById(R.id.filter).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ContentFixture.idle();
	}

	private static void tapRow(Activity a, int position) {
		// Idling first applies any pending adapter change before the click position is used.
		ContentFixture.idle();
		shadowOf(list(a)).performItemClick(position);
	}

	@Test
	public void dealsViewThenDistanceSortShowsPlacesAgain() throws Exception {
		ListProducts places = openPlaces();
		fixNearTheQuay();
		// b2 gives the reverse of distance order: 6.5 km comes before 129 m.
		sort(places, R.id.b2);
		assertEquals("[Riverside Walks |  (6.5km), Valley Kayak Tours |  (129m)]", rows(list(places)).toString());

		// The deals view swaps the rows for deals. Deal 201's row opens DealForm rather than
		// ProductForm.
		places.findViewById(R.id.bViewDeals2).performClick();
		assertEquals("[Two for one kayak trips | Bring a friend for free on any guided trip.]", rows(list(places)).toString());
		tapRow(places, 0);
		assertEquals("201", ContentFixture.next(places, DealForm.class).getIntent().getStringExtra("pid"));

		// b1 brings the places back, nearest first.
		sort(places, R.id.b1);
		assertEquals("[Valley Kayak Tours |  (129m), Riverside Walks |  (6.5km)]", rows(list(places)).toString());
		tapRow(places, 0);
		assertEquals("105", ContentFixture.next(places, ProductForm.class).getIntent().getStringExtra("pid"));
	}

	@Test
	public void placesWithoutValidDealsSayNoDealsFound() throws Exception {
		ContentFixture.startHome();
		// Riverside Walks' only deal has expired; Hilltop Castle and Riverside Abbey have none.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListProducts.class)
				.putExtra("cat_id", "31").putExtra("show", "1").putExtra("parent_type", "1")
				.putExtra("sector_title", "Castles and Abbeys");
		// Category 31 is opened straight from an intent built with the extras the list reads.
		// startHome above has already run the home screen.
		ListProducts places = Robolectric.buildActivity(ListProducts.class, intent).setup().get();
		ContentFixture.idle();
		places.findViewById(R.id.bViewDeals2).performClick();
		assertEquals("No deals found for this category", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("[Hilltop Castle | (NA), Riverside Abbey | (NA)]", rows(list(places)).toString());
		// Resetting the alert shadow, and draining the queued intents after it, makes the next
		// alert and the null intent check come only from the b3 sort.
		ShadowAlertDialog.reset();
		while (shadowOf(places).getNextStartedActivity() != null) continue;
		sort(places, R.id.b3);
		assertEquals("No deals found for this category", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(places).getNextStartedActivity());
	}

	@Test
	public void distanceSortPutsOrderedPlacesFirstAndKeepsTheOrderWithoutAPosition() throws Exception {
		ListProducts places = openPlaces();
		// With no fix, the b1 sort keeps the listed order and every distance shows (NA).
		sort(places, R.id.b1);
		assertEquals("[Riverside Walks | (NA), Valley Kayak Tours | (NA)]", rows(list(places)).toString());

		List<Product> ps = new ArrayList<Product>();
		ps.add(product("far", "0", "53.7005", "-6.4350"));
		ps.add(product("tenth", "10", "53.0", "-6.0"));
		ps.add(product("near", "0", "53.7210", "-6.3420"));
		ps.add(product("second", "2", "53.0", "-6.0"));
		// CmpByDistance is an inner class, built on this activity. A nonzero orderid sorts first,
		// in ascending order: 2, then 10. Rows with orderid 0 follow, nearest first: near, then
		// far.
		Collections.sort(ps, places.new CmpByDistance(new LatLng(53.7200, -6.3430)));
		assertEquals("[second, tenth, near, far]", ps.toString());
		// The comparator stores each distance in metres as a string. For near, 0.001° of latitude
		// is about 111 m and 0.001° of longitude is about 66 m at 53.7°N, which gives about 129 m.
		assertEquals(129, Math.round(Float.parseFloat(ps.get(2).get("distance"))));
	}

	/**
	 * Builds a bare Product with only the four fields the comparator reads.
	 */
	private static Product product(String title, String orderid, String lat, String lng) {
		Product p = new Product();
		p.set("title", title);
		p.set("orderid", orderid);
		p.set("latitude", lat);
		p.set("longitude", lng);
		return p;
	}

	@Test
	public void mapMarkerInfoWindowOpensThePlace() throws Exception {
		ListProducts places = openPlaces();
		MapFragment fragment = (MapFragment) places.getFragmentManager().findFragmentById(R.id.mapview);
		final GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(m -> map[0] = m);
		ContentFixture.idle();
		List<String> titles = new ArrayList<String>();
		for (Marker m : map[0].getMarkers()) titles.add(m.getTitle());
		assertEquals("[Riverside Walks, Valley Kayak Tours]", titles.toString());

		// Marker 1 is Valley Kayak Tours, so its info window opens ProductForm with pid 105 and
		// category 4.
		map[0].getOnInfoWindowClickListener().onInfoWindowClick(map[0].getMarkers().get(1));
		ProductForm form = ContentFixture.next(places, ProductForm.class);
		assertEquals("105", form.getIntent().getStringExtra("pid"));
		assertEquals("4", form.getIntent().getStringExtra("cat_id"));
	}

	@Test
	public void mapWithoutLocationPermissionStillShowsTheMarkers() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		ListProducts places = openPlaces();
		MapFragment fragment = (MapFragment) places.getFragmentManager().findFragmentById(R.id.mapview);
		final GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(m -> map[0] = m);
		ContentFixture.idle();
		// Both markers are still placed and the info-window listener is still set when location is
		// denied.
		assertEquals(2, map[0].getMarkers().size());
		assertNotNull(map[0].getOnInfoWindowClickListener());
	}

	@Test
	public void rowImagesLoadFromTheContentServer() throws Exception {
		ListProducts places = openPlaces();
		ListView lv = list(places);
		// getChildAt(0) needs the list to be laid out, which the Robolectric setup and the idle
		// call in openPlaces provide.
		ImageView image = (ImageView) lv.getChildAt(0).findViewById(R.id.image);
		Drawable d = null;
		// Polls up to 50 times, 100 ms apart, about 5 s in all, idling each time. It stops once
		// the image view holds a BitmapDrawable.
		for (int wait = 0; wait < 50 && !(d instanceof BitmapDrawable); wait++) {
			Thread.sleep(100);
			ContentFixture.idle();
			d = image.getDrawable();
		}
		assertNotNull(((BitmapDrawable) d).getBitmap());
	}
}
