/*
 * Opens screens from the home's sector rows with ContentFixture.openSector and checks what each
 * one shows and starts. Links lists are read through each row's R.id.destination text, and taps
 * are judged by the ACTION_VIEW intent that Robolectric records instead of launching. The language
 * test picks the second language and checks that the new home relabels its sectors. The two info
 * pages are checked through the HTML that ShadowWebView recorded as loaded.
 */
package com.evdelor.android.boynevalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdelor.android.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The links lists, the language choice and the two info pages, each opened from the home. */
@RunWith(RobolectricTestRunner.class)
public class LinksLanguageInfoTest {

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	private static String row(ListView list, int i) {
		// Builds the row view fresh from the adapter with no view to reuse, so any position can be
		// read even if it is not laid out on screen.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.destination)).getText().toString();
	}

	private static String label(IGuideboynevalley home, String sectorID) {
		// home.sectors and the list share positions, so the label is found by sectorID rather than
		// by a fixed row. A missing sector fails with its id.
		for (int i = 0; i < home.sectors.size(); i++) {
			if (sectorID.equals(home.sectors.get(i).get("sectorID"))) return (String) home.getListView().getItemAtPosition(i);
		}
		throw new AssertionError("no sector " + sectorID);
	}

	/** Taps the row and returns the URL of the ACTION_VIEW it started, or null when none. */
	private static String tap(ListDestinations links, int i) {
		// Empties the queue of started activities, so the read after the click can only see what
		// this tap started.
		while (shadowOf(links).getNextStartedActivity() != null) {
			// drops what was started before the tap
		}
		shadowOf(links.getListView()).performItemClick(i);
		Intent view = shadowOf(links).getNextStartedActivity();
		// Null means the tap started nothing, which is the case for the share rows below.
		if (view == null) return null;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	@Test
	public void socialLinksOpenTheirPagesAndTheShareRowsOpenNothing() throws Exception {
		// Sector "10" lists the fixed social rows: five of them, with two share rows among them.
		ListDestinations links = ContentFixture.openSector(ContentFixture.startHome(), "10", ListDestinations.class);
		ListView list = links.getListView();
		assertEquals(5, list.getCount());
		assertEquals("FOLLOW US ON TWITTER", row(list, 0));
		assertEquals("https://twitter.com/exampleguide", tap(links, 0));
		// Rows 2 and 3 are the share rows, which have no URL.
		assertEquals("SHARE ON TWITTER", row(list, 2));
		assertNull(tap(links, 2));
		assertNull(tap(links, 3));
		assertEquals("http://instagram.com/exampleguide", tap(links, 4));
	}

	@Test
	public void storedLinksListTheActiveDestinationsAndOpenTheirUrl() throws Exception {
		// Sector "21" lists the destination table, and only its active rows appear.
		ListDestinations links = ContentFixture.openSector(ContentFixture.startHome(), "21", ListDestinations.class);
		ListView list = links.getListView();
		assertEquals(3, list.getCount());
		assertEquals("Tourist Office", row(list, 0));
		assertEquals("Public Transport", row(list, 1));
		assertEquals("https://www.example.com/tourist-office", tap(links, 0));
		assertEquals("https://www.example.com/transport", tap(links, 1));
	}

	@Test
	public void choosingTheSecondLanguageReturnsHomeWhichListsItsLabels() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		assertEquals("Explore", home.getListView().getItemAtPosition(0));
		// Sector "11" lists the languages, and the second row is the one chosen below.
		ListLanguages languages = ContentFixture.openSector(home, "11", ListLanguages.class);
		ListView list = languages.getListView();
		assertEquals(2, list.getCount());
		assertEquals("Français", row(list, 1));

		shadowOf(list).performItemClick(1);
		IGuideboynevalley back = ContentFixture.next(languages, IGuideboynevalley.class);
		// The new home must carry FLAG_ACTIVITY_CLEAR_TOP, so it replaces the home already on the
		// stack instead of being stacked above it.
		assertTrue((back.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Labels are looked up by sector because positions may differ once the language changes.
		assertEquals("Explorer", label(back, "1"));
		assertEquals("Langue", label(back, "11"));
		assertEquals("Liens utiles", label(back, "21"));
	}

	@Test
	public void termsPageShowsTheFixedTermsText() throws Exception {
		// Sector "13" opens TandC with subpage id "2", but the text checked is a fixed terms text
		// rather than that subpage's content.
		TandC terms = ContentFixture.openSector(ContentFixture.startHome(), "13", TandC.class);
		assertEquals("2", terms.getIntent().getStringExtra("subid"));
		assertEquals("Terms And Conditions", ((TextView) terms.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) terms.findViewById(R.id.webview1);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("sole discretion of the business owner"));
	}

	@Test
	public void subPageShowsItsTitleAndContent() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		// A colour and a percentage are ordinary page text.
		DBHelper.instance.getWritableDatabase().execSQL(
				"update subpage set content = content || '<p style=\"color:#2e7d32\">Open 100% of the year.</p>'");
		SubPageView page = ContentFixture.openSector(home, "14", SubPageView.class);
		assertEquals("About the Valley", ((TextView) page.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webview1);
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
		// The page is read as it is, with the assets as the base of its relative stylesheet.
		assertEquals("file:///android_asset/", load.baseUrl);
		// The stored content and the appended markup must reach the WebView with the '#' and '%'
		// unchanged.
		assertTrue(load.data.contains("<p>A river valley of castles, abbeys, gardens and walks.</p>"
				+ "<p style=\"color:#2e7d32\">Open 100% of the year.</p>"));
	}
}
