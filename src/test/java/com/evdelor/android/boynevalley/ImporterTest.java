/*
 * Tests UpdateService's import methods directly by feeding JSON built in the test to initTable and
 * initLargeTable as input streams, then checking row counts in every content table. importer()
 * creates the service and runs one update with an empty intent so that its database is open. load
 * and loadTabs wrap rows in the {"iguide":[{name:[rows]}]} shape of a server answer. counts()
 * snapshots all twenty tables, so a test can prove that a load changed exactly one table. Other
 * tests cover upserts by id, deletion of inactive rows, and input that fails without leaving a
 * transaction open.
 */
package com.evdelor.android.boynevalley;

import static com.evdelor.android.boynevalley.ContentFixture.count;
import static com.evdelor.android.boynevalley.ContentFixture.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evdelor.android.DBHelper;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Date;

/** The importer's rules: table routing, upserts on a later update, and dropping inactive rows. */
@RunWith(RobolectricTestRunner.class)
public class ImporterTest {

	/**
	 * The order of TABLES is the index order of every counts() array. A route that wrote to a
	 * table missing from this list would go unnoticed.
	 */
	private static final String[] TABLES = { "application", "category", "deal", "product", "event", "eventcategory",
			"feature", "news", "showcasefile", "tab", "destination", "loccat", "mainappgalleryimage", "subpage",
			"tbl_AppSectors", "tbl_HeroImages", "tbl_Languages", "tbl_LanguageStrings", "tbl_FooterPanels",
			"tbl_APIEventLoc" };

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	/**
	 * Returns one count per entry of TABLES, where a null condition counts the whole table, so two
	 * snapshots can be compared element by element.
	 */
	private static int[] counts() {
		int[] n = new int[TABLES.length];
		for (int t = 0; t < TABLES.length; t++) n[t] = count(TABLES[t], null);
		return n;
	}

	/** The app's update service, with its database open (an update with no tables fetches only tabs). */
	private static UpdateService importer() {
		UpdateService s = Robolectric.buildService(UpdateService.class).create().get();
		// Runs on the test thread, so the service is returned only after this update has finished.
		s.onHandleIntent(new Intent());
		return s;
	}

	/** Imports rows, written with ' for ", as the content server's answer for this table name. */
	private static void load(UpdateService s, String name, String rows) throws Exception {
		// For example, load(s, "news", "{'id':'1'}") becomes {"iguide":[{"news":[{"id":"1"}]}]}.
		// Because every ' becomes ", a row's values cannot contain an apostrophe.
		String json = "{'iguide':[{'" + name + "':[" + rows + "]}]}";
		// The same charset name is used to encode the bytes and is passed to initTable to decode
		// them.
		s.initTable(new ByteArrayInputStream(json.replace('\'', '"').getBytes("UTF-8")), "UTF-8");
	}

	@Test
	public void secondUpdateThroughTheAppKeepsOneRowPerId() throws Exception {
		ContentFixture.startHome();
		int[] first = counts();
		// A Date one millisecond after the epoch makes the last update look long past, so the next
		// home queues a fresh update.
		App.lastUpdate = new Date(1);
		Robolectric.buildActivity(IGuideboynevalley.class).setup();
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateService.class, update).create().get().onHandleIntent(update);
		// If rows were appended instead of replaced by id, the counts after the second full update
		// would grow.
		assertArrayEquals(first, counts());
	}

	@Test
	public void anUpdateLeavesTheServiceUpForTheNextQueuedOne() throws Exception {
		// onHandleIntent must return without calling stopSelf, so the service can still take a
		// later queued intent.
		assertFalse(shadowOf(importer()).isStoppedBySelf());
	}

	@Test
	public void eachTableNameReachesItsOwnTableOnly() throws Exception {
		ContentFixture.startHome();
		UpdateService s = importer();
		// Each route gives the server's table name, the local table expected to gain one row (null
		// where nothing may be stored), and one active row. Several names differ from their table,
		// such as "location" going to product.
		String[][] routes = {
				{ "events", "event", "{'id':'390','event':'Fair','status':'1','actionid':'90'}" },
				{ "eventscategories", "eventcategory", "{'id':'90','eventcattitle':'Walks','status':'1','actionid':'90'}" },
				{ "languages", "tbl_Languages", "{'id':'90','language':'Gaeilge','active':'1','actionid':'90'}" },
				{ "languagestrings", "tbl_LanguageStrings", "{'string_id':'90','sectorID':'1','languageID':'90','stringValue':'X','active':'1','actionid':'90'}" },
				{ "location", "product", "{'id':'190','title':'Mill','active':'1','actionid':'90'}" },
				{ "loccategories", "loccat", "{'catid':'4','locid':'190','active':'1','actionid':'90'}" },
				{ "featuresenabled", "feature", "{'featureid':'90','featuredescription':'Maps','actionid':'90'}" },
				{ "showcasefiles", "showcasefile", "{'file_id':'790','file_name':'a.png','file_live':'1','actionid':'90'}" },
				{ "mainappgalleryimages", "mainappgalleryimage", "{'id':'690','title':'Weir','status':'1','actionid':'90'}" },
				{ "heroimages", "tbl_HeroImages", "{'h_id':'90','sectorID':'1','image':'h.png','active':'1','actionid':'90'}" },
				{ "footerpanels", "tbl_FooterPanels", "{'f_id':'90','sectorID':'1','image':'f.png','active':'1','actionid':'90'}" },
				{ "api_eventloc", "tbl_APIEventLoc", "{'id':'490','locID':'101','date':'2024-01-01','active':'1','actionid':'90'}" },
				{ "application", "application", "{'id':'90','variable':'Extra','value':'1','actionid':'90'}" },
				// Names the importer does not store.
				{ "catlocalisations", null, "{'id':'90','actionid':'90'}" },
				{ "sequence", null, "{'id':'90','actionid':'90'}" } };
		for (String[] r : routes) {
			int[] before = counts();
			load(s, r[0], r[2]);
			int[] after = counts();
			for (int t = 0; t < TABLES.length; t++) {
				// Only the routed table may grow, and by exactly one row. Every other table must
				// keep its count. The message names the route and the table that broke this.
				assertEquals(r[0] + " -> " + TABLES[t], before[t] + (TABLES[t].equals(r[1]) ? 1 : 0), after[t]);
			}
		}
	}

	@Test
	public void laterRowsUpdateByIdAndRowsMarkedInactiveGo() throws Exception {
		ContentFixture.startHome();
		UpdateService s = importer();
		// Row 501 has status 1 and is stored. Row 502 has status 0 and must be absent afterwards.
		load(s, "news", "{'id':'501','date':'2024-05-01','title':'Keep open daily','status':'1','actionid':'9'},"
				+ "{'id':'502','date':'2024-06-15','title':'New riverside walk','status':'0','actionid':'10'}");
		assertEquals(1, count("news", "id='501'"));
		assertEquals("Keep open daily", query("select title from news where id='501'"));
		assertEquals(0, count("news", "id='502'"));

		// HomeTest finds three destinations after launch. Here the total falls to two, so an
		// inactive row deletes an existing row rather than only being skipped.
		load(s, "destinations", "{'id':'901','title':'Tourist Office','url':'https://www.example.com/t','active':'0','actionid':'9'}");
		assertEquals(0, count("destination", "id='901'"));
		assertEquals(2, count("destination", null));

		// For showcase files the active flag is file_live.
		load(s, "showcasefiles", "{'file_id':'701','file_name':'castle1.png','file_live':'0','actionid':'20'}");
		assertEquals(0, count("showcasefile", "file_id='701'"));

		// A row with no active or status field at all is still stored, and it updates subpage 1 by
		// its id.
		load(s, "subpages", "{'id':'1','title':'About us','content':'<p>New</p>','actionid':'9'}");
		assertEquals(1, count("subpage", "id='1'"));
		assertEquals("About us", query("select title from subpage where id='1'"));
	}

	@Test
	public void anAnswerWithoutATableFailsAsAJsonErrorAndEndsItsTransaction() throws Exception {
		ContentFixture.startHome();
		UpdateService s = importer();
		// A plain error page is a JSON error, which updateTable catches before the next table.
		try {
			// Text that is not JSON makes initTable throw JSONException to its caller; fail()
			// catches the case where it returns normally.
			s.initTable(new ByteArrayInputStream("Service unavailable".getBytes("UTF-8")), "UTF-8");
			fail();
		} catch (JSONException e) {
		}
		// A table whose value is null must not leave the database inside a transaction, or the
		// next table would run inside it.
		s.initTable(new ByteArrayInputStream("{\"iguide\":[{\"news\":null}]}".getBytes("UTF-8")), "UTF-8");
		assertFalse(DBHelper.instance.getWritableDatabase().inTransaction());
	}

	private static void loadTabs(UpdateService s, String rows) throws Exception {
		String json = "{'iguide':[{'tabs':[" + rows + "]}]}";
		// Tabs go through initLargeTable, the streaming path, rather than initTable.
		s.initLargeTable(new ByteArrayInputStream(json.replace('\'', '"').getBytes("UTF-8")), "UTF-8");
	}

	@Test
	public void streamedTabsUpdateByTabIdAndABrokenStreamStoresNone() throws Exception {
		ContentFixture.startHome();
		UpdateService s = importer();
		// Tab 801 is updated in place, so the total stays at 5, and its null tab_content is stored
		// as an empty string.
		loadTabs(s, "{'actionid':'9','tab_id':'801','ref_location_id':'101','tab_title':'Story','tab_content':null,'active':'1'}");
		assertEquals(5, count("tab", null));
		assertEquals("Story", query("select tab_title from tab where tab_id='801'"));
		assertEquals("", query("select tab_content from tab where tab_id='801'"));

		// The first row is valid, but the second has an object as its tab_title. Neither row is
		// stored, so the broken stream discards the whole batch.
		loadTabs(s, "{'actionid':'10','tab_id':'899','ref_location_id':'102','tab_title':'New','active':'1'},"
				+ "{'actionid':'11','tab_id':'898','tab_title':{'bad':'1'}}");
		assertEquals(0, count("tab", "tab_id='899'"));
		assertEquals(5, count("tab", null));
	}
}
