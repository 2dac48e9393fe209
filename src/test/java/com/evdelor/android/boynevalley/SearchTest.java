package com.evdelor.android.boynevalley;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The search (home sector 12): typing part of a place's title offers it; picking it opens the place. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		ContentFixture.freshApp();
	}

	@Test
	public void typedTitleOffersThePlaceAndOpensIt() throws Exception {
		ListSearch search = ContentFixture.openSector(ContentFixture.startHome(), "12", ListSearch.class);
		// The host leaves the started window hidden and unfocused; a device shows and focuses it,
		// and the drop-down opens only then.
		Object root = search.getWindow().getDecorView().getViewRootImpl();
		ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		ContentFixture.idle();

		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.autocomplete_country);
		field.requestFocus();
		field.setText("Mill");
		// The suggestions are filtered on a background thread.
		for (int wait = 0; wait < 50 && !field.isPopupShowing(); wait++) {
			Thread.sleep(50);
			ContentFixture.idle();
		}
		assertEquals(2, field.getAdapter().getCount());
		assertEquals("Millrace Hotel", field.getAdapter().getItem(0));
		assertEquals("Old Mill Gardens", field.getAdapter().getItem(1));

		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		ContentFixture.idle();
		popup.performItemClick(1);
		ProductForm place = ContentFixture.next(search, ProductForm.class);
		assertEquals("103", place.getIntent().getStringExtra("pid"));
	}
}
