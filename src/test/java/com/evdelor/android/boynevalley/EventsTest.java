/*
 * Checks the events calendar, opened both from the home and for category 7. It checks the event
 * form, including its fallback description and its alert for an unknown place. It checks the
 * category events list, whose rows open each event's link or report that none was found. Each test
 * runs on a fresh app filled by the home's update.
 */
package com.evdelor.android.boynevalley;

import static com.evdelor.android.boynevalley.ContentFixture.rowTexts;
import static com.evdelor.android.boynevalley.ContentFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.evdelor.android.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The events calendar and its event form, and the events of a category opened by their link. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Before
	public void setUp() throws Exception {
		// Resets the app state for each test.
		ContentFixture.freshApp();
	}

	@Test
	public void calendarListsTodaysVenuesAndARowOpensItsEventForm() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		EventList calendar = ContentFixture.openSector(home, "3", EventList.class);
		// The header shows today's date. The expected text uses the same pattern and default
		// locale, so the check holds on any day.
		assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(new Date()), text(calendar, R.id.currentMonth));
		ListView list = calendar.getListView();
		// Rows show venue titles in upper case.
		assertEquals("[HILLTOP CASTLE, RIVERSIDE ABBEY, RIVERSIDE WALKS]", rowTexts(list, R.id.title).toString());

		// Row 1, Riverside Abbey, opens its event form with pid 102.
		shadowOf(list).performItemClick(1);
		EventForm form = ContentFixture.next(calendar, EventForm.class);
		assertEquals("102", form.getIntent().getStringExtra("pid"));
		assertEquals("Riverside Abbey", text(form, R.id.conText3));
		assertEquals("Riverside Abbey was founded in 1142. The cloister is open all year.", text(form, R.id.description).trim());
	}

	@Test
	public void calendarOfCategorySevenListsItsVenues() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		// Starts the calendar straight from an intent for category 7 with parent_type "1".
		Intent intent = new Intent(home, EventList.class).putExtra("cat_id", "7").putExtra("parent_type", "1");
		EventList calendar = Robolectric.buildActivity(EventList.class, intent).setup().get();
		// Category 7 gives three venues.
		assertEquals(3, calendar.getListView().getCount());
	}

	@Test
	public void eventFormFallsBackToTheDescriptionAndTellsOfAnUnknownPlace() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		// 103 has no Overview tab.
		Intent intent = new Intent(home, EventForm.class).putExtra("pid", "103");
		EventForm form = Robolectric.buildActivity(EventForm.class, intent).setup().get();
		assertEquals("Old Mill Gardens", text(form, R.id.conText3));
		// Without an Overview tab, the form shows the place's own description.
		assertEquals("Formal gardens around a restored water mill.", text(form, R.id.description).trim());

		// No place has id 999, so the form shows an alert naming the missing id.
		intent = new Intent(home, EventForm.class).putExtra("pid", "999");
		form = Robolectric.buildActivity(EventForm.class, intent).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location with id 999 is not found in the database", shadowOf(alert).getMessage().toString());
		// The alert's neutral button closes it and, once the looper runs, finishes the form.
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ContentFixture.idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void categoryEventsListAndARowOpensTheEventsLink() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		// Sector 4 opens the category events list, with one row per event title.
		ListEvents events = ContentFixture.openSector(home, "4", ListEvents.class);
		ListView list = events.getListView();
		assertEquals("[Medieval Festival at Hilltop Castle, Heritage Day at Riverside Abbey]",
				rowTexts(list, R.id.destination).toString());

		shadowOf(list).performItemClick(1);
		// A row with a link starts ACTION_VIEW on that link, here event 302's.
		Intent view = shadowOf(events).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.example.com/events/302", view.getDataString());
		// No alert is shown when the event has a link.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eventWithoutALinkTellsNoEventsFound() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		// Blanks the link of event 301, which the tap on row 0 of cid 1 below then finds empty.
		DBHelper.instance.getWritableDatabase().execSQL("update event set link='' where id='301'");
		// Here the category is passed as cid instead of through a sector.
		Intent intent = new Intent(home, ListEvents.class).putExtra("cid", "1");
		ListEvents events = Robolectric.buildActivity(ListEvents.class, intent).setup().get();
		shadowOf(events.getListView()).performItemClick(0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No events found.", shadowOf(alert).getMessage().toString());
		// The last screen started is still the one before the tap.
		assertNotEquals(Intent.ACTION_VIEW, shadowOf(events).getNextStartedActivity().getAction());
	}
}
