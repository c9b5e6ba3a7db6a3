/*
 * Opens the offers catalogue from the menu's "our offers" row and waits for "Mix 1000" on the
 * first tab. It then taps the tab at index 2 and waits for "Pass 1 Go", checking that the earlier
 * list was replaced and not added to. Tapping the offer's name opens its collapsed details, which
 * must then show 1024 in the double_mega_unit format.
 */
package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.kossayinfo.R;

import app.ui.fragments.MenuFragment;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The catalogue of the operator's offers (Menu ▸ Our offers), a tab per category, each offer's
 * details opened by a tap.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CatalogActivityTest extends StandInBase {

	@Test
	public void theCatalogueShowsEachCategorysOffersAndTheirDetails() throws Exception {
		NavigationActivity main = Steps.open(server, "0661000002");
		MenuFragment menu = Steps.tab(main, "menu_fragment");
		Steps.tapRow(menu.menuList, main.getString(R.string.menu_option_our_offers));
		CatalogActivity catalog = Steps.started(main, CatalogActivity.class);

		Steps.await("the mixed offers", () -> Steps.listShows(catalog.recyclerView, "Mix 1000"));
		catalog.tabLayout.getTabAt(2).view.performClick();
		Steps.await("the data offers", () -> Steps.listShows(catalog.recyclerView, "Pass 1 Go"));
		assertFalse(Steps.listShows(catalog.recyclerView, "Mix 1000"));

		View row = Steps.row(catalog.recyclerView, "Pass 1 Go");
		assertEquals(View.GONE, row.findViewById(R.id.bundls_layout).getVisibility());
		row.findViewById(R.id.package_name).performClick();
		// The row is looked up again after this layout pass instead of reusing the view found
		// before the tap.
		Steps.layout(catalog.recyclerView);
		View expanded = Steps.row(catalog.recyclerView, "Pass 1 Go").findViewById(R.id.bundls_layout);
		assertEquals(View.VISIBLE, expanded.getVisibility());
		// The assertion message lists the visible texts of the details, so a failure shows what
		// was on screen instead of the 1024 text.
		assertTrue(String.valueOf(Steps.visibleTexts(expanded)), Steps.shows(expanded, catalog.getString(R.string.double_mega_unit, "1024")));
	}
}
