/*
 * Robolectric tests of the trip planner, opened as home sector 7. The plan lives in the "boyne2"
 * SharedPreferences. startDate, endDate and numOfDays hold the trip, and each planned product id
 * maps to "Slot-dd-MMM-yyyy". The tests either pick dates through two successive date pickers or
 * seed the preferences directly. They then check the itinerary label and each day's slot list,
 * adding a place through the slot dialog, category and place lists, and deleting the plan. custom
 * shows only when a plan exists and custom2 only when none does.
 */
package com.evdelor.android.boynevalley;

import static com.evdelor.android.boynevalley.ContentFixture.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The trip planner: dates picked in PlanVisit, places added to the Itinerary's slots, the plan deleted. */
@RunWith(RobolectricTestRunner.class)
public class TripPlannerTest {

	/**
	 * The day format the plan stores, fixed to English so month names match on a French device as
	 * well.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	/**
	 * The planner's shared store; each test starts from an empty one through freshApp.
	 */
	private static SharedPreferences plan() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("boyne2", Context.MODE_PRIVATE);
	}

	/** Picks the day in the date picker that the activity shows last, as a user would. */
	private static DialogFragment pick(FragmentActivity activity, DialogFragment previous, Calendar day) {
		// Idling first lets the picker fragment show. assertNotSame proves the activity replaced
		// the previous picker, not that the same one was found again.
		ContentFixture.idle();
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker");
		assertNotSame(previous, picker);
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button commits the date just set through updateDate, as a user's OK would.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ContentFixture.idle();
		return picker;
	}

	private static String label(Activity itinerary) {
		return ((TextView) itinerary.findViewById(R.id.currentMonth)).getText().toString();
	}

	// On a French device too: the plan's dates are stored in the English form that Itinerary reads.
	@Test
	@Config(qualifiers = "fr")
	public void plannedDatesThenAPlaceAddedToAMorningThenThePlanDeleted() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		PlanVisit planner = ContentFixture.openSector(home, "7", PlanVisit.class);
		assertEquals(View.GONE, planner.findViewById(R.id.custom).getVisibility());
		planner.findViewById(R.id.custom2).performClick();
		// The trip runs from tomorrow to two days after that; if tomorrow is 10-Jun, the end date
		// is 12-Jun.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 1);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 2);
		DialogFragment first = pick(planner, null, start);
		pick(planner, first, end);

		String day1 = DAY.format(start.getTime());
		// Both dates are stored in DAY's English form even under the fr qualifier.
		assertEquals(day1, plan().getString("startDate", null));
		assertEquals(DAY.format(end.getTime()), plan().getString("endDate", null));
		Itinerary itinerary = ContentFixture.next(planner, Itinerary.class);
		assertEquals(day1 + " (Day 1)", label(itinerary));
		assertEquals(0, itinerary.getListView().getCount());

		// imageView1 opens the slot dialog. Morning carries "Morning-" plus day 1 as the time
		// extra through the category and place lists.
		itinerary.findViewById(R.id.imageView1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.morning).performClick();
		ListCategory categories = ContentFixture.next(itinerary, ListCategory.class);
		assertEquals("Morning-" + day1, categories.getIntent().getStringExtra("time"));
		shadowOf(categories.getListView()).performItemClick(0); // Restaurants
		ListProducts places = ContentFixture.next(categories, ListProducts.class);
		assertEquals("Morning-" + day1, places.getIntent().getStringExtra("time"));
		ListView list = (ListView) places.findViewById(R.id.listView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bridge Street Bistro", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// textView1 on the Bridge Street Bistro row adds product 107 to that slot and reopens the
		// itinerary.
		row.findViewById(R.id.textView1).performClick();

		assertEquals("Morning-" + day1, plan().getString("107", null));
		Itinerary updated = ContentFixture.next(places, Itinerary.class);
		assertEquals("[Morning, Bridge Street Bistro]", items(updated.getListView()).toString());

		// Delete empties the whole preferences file and returns to the home screen.
		updated.findViewById(R.id.delte).performClick();
		assertTrue(plan().getAll().isEmpty());
		ContentFixture.next(updated, IGuideboynevalley.class);

		// Back in the list after the delete, adding again finds no trip: the itinerary closes.
		row.findViewById(R.id.textView1).performClick();
		// With no trip left, an add from the still-open row starts an Itinerary that finishes at
		// once.
		assertTrue(ContentFixture.next(places, Itinerary.class).isFinishing());
	}

	@Test
	public void aOneDayTripStaysPlanned() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		PlanVisit planner = ContentFixture.openSector(home, "7", PlanVisit.class);
		planner.findViewById(R.id.custom2).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// The inner pick returns the start picker, so the outer one checks that a new picker
		// opened for the same end day.
		pick(planner, pick(planner, null, day), day);
		assertEquals(DAY.format(day.getTime()) + " (Day 1)", label(ContentFixture.next(planner, Itinerary.class)));

		PlanVisit again = ContentFixture.openSector(home, "7", PlanVisit.class);
		// Reopening the sector now shows custom, so a one-day plan was kept.
		assertEquals(View.VISIBLE, again.findViewById(R.id.custom).getVisibility());
	}

	@Test
	public void itineraryGroupsEachDaysSlotsAndStepsOnlyWithinTheTrip() throws Exception {
		// numOfDays says 1 while the dates span two days, and the day steps below reach exactly
		// two days. Product 110 falls on 05-Jun, outside the trip, and 999 is in no content.
		plan().edit().putInt("numOfDays", 1).putString("startDate", "01-Jun-2030").putString("endDate", "02-Jun-2030")
				.putString("107", "Night-01-Jun-2030").putString("105", "Morning-01-Jun-2030")
				.putString("109", "Afternoon-02-Jun-2030").putString("110", "Morning-05-Jun-2030")
				.putString("999", "Morning-01-Jun-2030").commit(); // a place no longer in the content
		IGuideboynevalley home = ContentFixture.startHome();
		PlanVisit planner = ContentFixture.openSector(home, "7", PlanVisit.class);
		assertEquals(View.GONE, planner.findViewById(R.id.custom2).getVisibility());
		planner.findViewById(R.id.custom).performClick();
		Itinerary itinerary = ContentFixture.next(planner, Itinerary.class);
		String day1 = "[Morning, Valley Kayak Tours, Night, Bridge Street Bistro]";
		assertEquals("01-Jun-2030 (Day 1)", label(itinerary));
		// Day 1 groups by slot: Morning comes before Night, although the Night entry was stored
		// first, and 999 is dropped.
		assertEquals(day1, items(itinerary.getListView()).toString());

		View prev = itinerary.findViewById(R.id.prevMonth);
		View next = itinerary.findViewById(R.id.nextMonth);
		// prev on day 1 and next on day 2 leave the label unchanged, so stepping stays inside the
		// trip.
		prev.performClick();
		assertEquals("01-Jun-2030 (Day 1)", label(itinerary));
		next.performClick();
		assertEquals("02-Jun-2030 (Day 2)", label(itinerary));
		assertEquals("[Afternoon, Meadow House B and B]", items(itinerary.getListView()).toString());
		next.performClick();
		assertEquals("02-Jun-2030 (Day 2)", label(itinerary));
		prev.performClick();
		assertEquals(day1, items(itinerary.getListView()).toString());

		// The planner's information rows open their subpages.
		ListView info = (ListView) planner.findViewById(R.id.lv1);
		assertEquals("Parking", info.getItemAtPosition(1).toString());
		// Row 1, Parking, opens SubPageView with subid 5.
		shadowOf(info).performItemClick(1);
		assertEquals("5", ContentFixture.next(planner, SubPageView.class).getIntent().getStringExtra("subid"));
	}
}
