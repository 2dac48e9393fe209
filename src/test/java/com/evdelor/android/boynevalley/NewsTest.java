/*
 * Robolectric test of the news list, opened as home sector 5. Each test starts from
 * ContentFixture.freshApp. It checks the label, each row's title and date, that a row tap starts
 * no activity, and that three bar buttons each start an ACTION_VIEW intent for a social page. The
 * helper opened clicks one button and takes exactly one intent off the activity's queue of started
 * activities.
 */
package com.evdelor.android.boynevalley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news list and its social links bar. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	/**
	 * Returns the data string of the next queued started intent, so the queue must hold nothing
	 * older than this click.
	 */
	private static String opened(ListNews news, int button) {
		news.findViewById(button).performClick();
		Intent view = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getDataString();
	}

	@Test
	public void newsListsActiveItemsWithDatesAndItsBarOpensTheSocialPages() throws Exception {
		IGuideboynevalley home = ContentFixture.startHome();
		ListNews news = ContentFixture.openSector(home, "5", ListNews.class);
		assertEquals("READ ALL ABOUT IT", ((TextView) news.findViewById(R.id.label)).getText().toString());
		ListView list = news.getListView();
		assertEquals(2, list.getCount());
		String[][] shown = { { "Castle keep reopens", "01-May-2024" }, { "New riverside walk", "15-Jun-2024" } };
		for (int i = 0; i < shown.length; i++) {
			// getView with a null convertView builds each row straight from the adapter, whatever
			// the ListView has laid out.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.description)).getText().toString());
		}

		// A row tap opens nothing: the items are read in the list.
		while (shadowOf(news).getNextStartedActivity() != null) continue;
		// The drain loop above empties the queue, so the null read below comes from this tap
		// alone.
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(news).getNextStartedActivity());

		assertEquals("https://twitter.com/SampleTownCentre", opened(news, R.id.bViewMap));
		assertEquals("https://www.facebook.com/pages/Sample-Town-Centre/100000000000000", opened(news, R.id.bViewList));
		assertEquals("http://instagram.com/sampletowncentre", opened(news, R.id.bViewDeals));
	}
}
