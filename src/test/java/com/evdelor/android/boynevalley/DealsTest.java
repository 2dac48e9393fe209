/*
 * Checks the deals sector's list and a deal's form, a title search, and the deals for the places a
 * places list holds. It also checks the per-day validity rule and the queries built on it. As the
 * assertions show, deals 201 and 202 are valid now, 203 ran through 2019 only, and 204 is
 * inactive.
 */
package com.evdelor.android.boynevalley;

import static com.evdelor.android.boynevalley.ContentFixture.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelor.android.DBHelper;
import com.evdelor.android.IGDatabase;
import com.evdelor.android.data.Deal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The deals list from the home and from a places list, the deal form, and which deals are valid. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	/**
	 * Each test starts from an empty app, and the home's update then fills the deals.
	 */
	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	/**
	 * Finds a row by its title, so the tests do not depend on list order. It fails with the title
	 * in the message when the row is absent.
	 */
	private static int row(ListView list, String title) {
		int i = items(list).indexOf(title);
		assertTrue(title + " not listed", i >= 0);
		return i;
	}

	/**
	 * Collects the deals' id fields in list order, so a whole result can be compared as one
	 * string.
	 */
	private static List<String> ids(List<Deal> deals) {
		List<String> ids = new ArrayList<String>();
		for (Deal d : deals) ids.add(d.get("id"));
		return ids;
	}

	@Test
	public void dealRowOpensTheFormWithTitleValidityAndImage() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		ListDeals deals = ContentFixture.openSector(home, "6", ListDeals.class);
		ListView list = deals.getListView();
		// Rows show each deal's title, and an ended deal is left out.
		assertTrue(items(list).contains("Free coffee with lunch"));
		assertFalse("an ended deal", items(list).contains("Winter walk discount"));

		shadowOf(list).performItemClick(row(list, "Two for one kayak trips"));
		DealForm form = ContentFixture.next(deals, DealForm.class);
		// The form gets the deal's id, 201, as pid, and shows the deal's place name as its title.
		assertEquals("201", form.getIntent().getStringExtra("pid"));
		assertEquals("Valley Kayak Tours", ((TextView) form.findViewById(R.id.title)).getText().toString());
		assertEquals("Two for one kayak trips", ((TextView) form.findViewById(R.id.dealTitle)).getText().toString());
		// The validity line joins the stored start and end dates unchanged.
		assertEquals("Valid: 2020-01-01 to 2099-12-31", ((TextView) form.findViewById(R.id.dealValid)).getText().toString());
		assertEquals("Bring a friend for free on any guided trip.",
				((TextView) form.findViewById(R.id.prodaddress)).getText().toString().trim());
		ImageView pic = (ImageView) form.findViewById(R.id.pic);
		// Waits up to about 5 s (50 × 100 ms), idling the main looper each round so an image
		// loaded in the background can be set.
		for (int i = 0; i < 50 && pic.getDrawable() == null; i++) {
			ContentFixture.idle();
			Thread.sleep(100);
		}
		assertNotNull("the place's header image", pic.getDrawable());

		// A place stored without a header image still shows its deal.
		DBHelper.instance.getWritableDatabase().execSQL("update product set webheader=null where id='107'");
		shadowOf(list).performItemClick(row(list, "Free coffee with lunch"));
		assertEquals("Bridge Street Bistro", ContentFixture.text(ContentFixture.next(deals, DealForm.class), R.id.title));
	}

	@Test
	public void searchListsOnlyTheValidDealsWhoseTitleHasTheTerm() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		// "wi" is in 202, the expired 203 and the inactive 204, not in 201.
		Intent search = new Intent(home, ListDeals.class).putExtra("search_string", "wi");
		ListDeals deals = Robolectric.buildActivity(ListDeals.class, search).setup().get();
		// Only "Free coffee with lunch" (202) both contains "wi" and is valid; 201 lacks the term.
		assertEquals("[Free coffee with lunch]", items(deals.getListView()).toString());
	}

	@Test
	public void placesListOpensOnlyTheValidDealsOfItsPlaces() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		// Activities lists 105 (deal 201, and the inactive 204) and 106 (only the expired 203).
		ListProducts places = ContentFixture.openSector(home, "2", ListProducts.class);
		// After the click in the dialog the filter opens, the places screen has started ListDeals,
		// which is checked below.
		places.findViewById(R.id.filter).performClick();
		Dialog sort = ShadowDialog.getLatestDialog();
		sort.findViewById(R.id.b3).performClick();

		ListDeals deals = ContentFixture.next(places, ListDeals.class);
		Intent sent = deals.getIntent();
		// The intent carries deal "1" and one product_N extra per listed place, here 106 then 105.
		assertEquals("1", sent.getStringExtra("deal"));
		assertEquals("106", sent.getStringExtra("product_0"));
		assertEquals("105", sent.getStringExtra("product_1"));
		assertEquals("[Two for one kayak trips]", items(deals.getListView()).toString());
	}

	@Test
	public void dealIsValidFromItsFirstToItsLastDayOnly() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		// Minute precision lets the checks fall just inside and just outside a day's bounds.
		SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		IGDatabase db = new IGDatabase(home, home.getString(R.string.database_name));
		Deal ended = db.getDealById("203");
		// isValid compares whole days, so 00:00 on the first day and 23:59 on the last (2019-01-01
		// to 2019-12-31) are both inside. A minute before or after the range is outside.
		assertTrue(ended.isValid(at.parse("2019-01-01 00:00")));
		assertTrue(ended.isValid(at.parse("2019-12-31 23:59")));
		assertFalse(ended.isValid(at.parse("2018-12-31 23:59")));
		assertFalse(ended.isValid(at.parse("2020-01-01 00:00")));

		// getAllDeals keeps only the deals valid now: 203 has ended and 204 is inactive.
		assertEquals("[201, 202]", ids(db.getAllDeals()).toString());
		// On 2019-06-01 only 203 is valid.
		assertEquals("[203]", ids(db.getDealsByDate(at.parse("2019-06-01 12:00"))).toString());
		// Ids 106, 105 and 199 yield only 201: 203 has ended, 204 is inactive, and 199 adds
		// nothing.
		assertEquals("[201]", ids(db.getDealsForProducts(Arrays.asList("106", "105", "199"))).toString());

		// A date that does not parse makes the deal invalid.
		DBHelper.instance.getWritableDatabase().execSQL("update deal set dateend='soon' where id='202'");
		// isValid catches the ParseException from "soon" and returns false, so getAllDeals drops
		// 202.
		assertEquals("[201]", ids(db.getAllDeals()).toString());
		assertFalse(db.getDealById("202").isValid(new Date()));
	}
}
