/*
 * Covers the floating action menu of sector 19, the LoadingActivity shown during a later update,
 * and the CategorySelector dialog of sector 20. The menu's sub-action buttons are counted as
 * SubActionButton children of the content view: none before the centre button is tapped, five
 * after, none once it closes. The selector's levels are the Spinner children of R.id.spinners, and
 * spinner(selector, n) returns null when level n was not built. Animations and timers are passed
 * by advancing the paused main looper with idleFor.
 */
package com.evdelor.android.boynevalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.evdelor.android.DBHelper;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The floating menu screen, the loading screen and the category selector dialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuLoadingSelectorTest {

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	private static List<SubActionButton> subButtons(MenuWithCustomActionButtonActivity menu) {
		// Only direct children of the content view are scanned, in child order, which the icon
		// order check relies on.
		ViewGroup content = (ViewGroup) menu.findViewById(android.R.id.content);
		List<SubActionButton> found = new ArrayList<SubActionButton>();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof SubActionButton) found.add((SubActionButton) content.getChildAt(i));
		}
		return found;
	}

	@Test
	public void menuButtonOpensAndClosesItsFiveSubActions() throws Exception {
		MenuWithCustomActionButtonActivity menu = ContentFixture.openSector(ContentFixture.startHome(), "19",
				MenuWithCustomActionButtonActivity.class);
		ContentFixture.idle();
		View center = menu.findViewById(R.id.centerActionButton);
		assertEquals(View.VISIBLE, center.getVisibility());
		assertEquals(0, subButtons(menu).size());

		center.performClick();
		List<SubActionButton> buttons = subButtons(menu);
		int[] icons = { R.drawable.menufav, R.drawable.menumore, R.drawable.menusearch, R.drawable.menushare,
				R.drawable.menuvideo };
		assertEquals(icons.length, buttons.size());
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) buttons.get(i).getChildAt(0);
			// getCreatedFromResId gives the drawable resource each sub-button's icon was loaded
			// from, so both the icons and their order are checked.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// The menu ignores taps while its opening animation runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		center.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, subButtons(menu).size());
	}

	@Test
	public void loadingScreenOfALaterUpdateEndsWhenTheUpdateEnds() throws Exception {
		ContentFixture.startHome();
		// The first launch shows the splash, not the loading screen.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertFalse(LoadingActivity.class.getName().equals(i.getComponent().getClassName()));
		}
		// Moving lastUpdate back makes this second home start an update and, unlike the first
		// launch, open LoadingActivity.
		App.lastUpdate = new Date(1);
		IGuideboynevalley home = Robolectric.buildActivity(IGuideboynevalley.class).setup().get();
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(update);
		LoadingActivity loading = ContentFixture.next(home, LoadingActivity.class);
		WebView web = (WebView) loading.findViewById(R.id.webview);
		assertEquals("file:///android_asset/animation.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(loading.isFinishing());

		// Running the queued update and then idling must close the loading screen.
		Robolectric.buildService(UpdateService.class, update).create().get().onHandleIntent(update);
		ContentFixture.idle();
		assertTrue(loading.isFinishing());
	}

	@Test
	public void loadingScreenClosesItselfAfterSixSecondsAndLeavesNoTimerBehind() throws Exception {
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Six seconds of looper time with no update run is enough for the loading screen to close
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(loading.get().isFinishing());
		loading.pause().stop().destroy();
		ContentFixture.idle();
		// After destroy and idling, a next task time of zero means nothing remains scheduled on
		// the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	private static CategorySelector openSelector(IGuideboynevalley home) {
		ListView list = home.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Taps every row whose sector is "20" and then takes the most recent dialog, which is
			// expected to be the CategorySelector.
			if ("20".equals(home.sectors.get(i).get("sectorID"))) shadowOf(list).performItemClick(i);
		}
		CategorySelector selector = (CategorySelector) ShadowDialog.getLatestDialog();
		// Idles so the spinners' selection callbacks run and fill the lower levels before the test
		// reads them.
		ContentFixture.idle();
		return selector;
	}

	private static Spinner spinner(CategorySelector selector, int level) {
		LinearLayout spinners = (LinearLayout) selector.findViewById(R.id.spinners);
		return level < spinners.getChildCount() ? (Spinner) spinners.getChildAt(level) : null;
	}

	@Test
	public void selectorOpensTheProductsOfTheChosenLeafCategory() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		CategorySelector selector = openSelector(home);
		assertTrue(selector.isShowing());
		Spinner top = spinner(selector, 0);
		assertEquals(2, top.getCount());
		assertEquals("Attractions", top.getSelectedItem().toString());
		Spinner sub = spinner(selector, 1);
		assertEquals(2, sub.getCount());
		sub.setSelection(1);
		ContentFixture.idle();
		// The "(2)" in "Gardens (2)" matches the two products ListProducts shows below.
		assertEquals("Gardens (2)", sub.getSelectedItem().toString());

		// bSelect must dismiss the dialog and open ListProducts with the chosen cat_id, "32".
		selector.bSelect.performClick();
		assertFalse(selector.isShowing());
		ListProducts products = ContentFixture.next(home, ListProducts.class);
		assertEquals("32", products.getIntent().getStringExtra("cat_id"));
		assertEquals(2, ((ListView) products.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void selectorRebuildsTheLevelsBelowAPickAndSelectsOnlyLeaves() throws Exception {
		CategorySelector selector = openSelector(ContentFixture.startHome());
		// With no pick yet, the first leaf under the first top category is already selected.
		assertEquals("31", selector.selectedCategory);
		// A category with no child to show is itself the choice, and its lower level goes.
		spinner(selector, 0).setSelection(1);
		ContentFixture.idle();
		assertNull(spinner(selector, 1));
		assertEquals("4", selector.selectedCategory);
		// Back to a category with children: its level comes back, and its first leaf is chosen.
		spinner(selector, 0).setSelection(0);
		ContentFixture.idle();
		assertEquals("Castles and Abbeys (2)", spinner(selector, 1).getSelectedItem().toString());
		assertNull(spinner(selector, 2));
		assertEquals("31", selector.selectedCategory);
	}

	@Test
	public void selectorStopsAtItsThirdLevelUnderADeeperTree() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		SQLiteDatabase db = DBHelper.instance.getWritableDatabase();
		// Adds 311 under 31 and 3111 under 311. With the first entries chosen by default, the
		// chain runs 3 → 31 → 311 → 3111, one level deeper than the selector builds.
		db.execSQL("insert into category (cat_id, cat_parent_id, cat_name, active, locatemeinclude) values ('311', '31', 'Towers', '1', '1')");
		db.execSQL("insert into category (cat_id, cat_parent_id, cat_name, active, locatemeinclude) values ('3111', '311', 'Round Towers', '1', '1')");
		CategorySelector selector = openSelector(home);
		assertEquals("Towers", spinner(selector, 2).getSelectedItem().toString());
		assertNull(spinner(selector, 3));
		// The selector stops at its third spinner, so 311 is chosen even though it has a child.
		assertEquals("311", selector.selectedCategory);
	}
}
