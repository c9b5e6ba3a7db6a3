package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.kossayinfo.R;

import app.ui.fragments.MenuFragment;
import harness.StandIn;
import harness.StandInTestRunner;
import operator.OperatorServer;
import testing.Screens;
import testing.Steps;

/**
 * J11: the catalogue of the operator's offers (Menu ▸ Our offers), a tab per category, each offer's
 * details opened by a tap.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CatalogActivityTest {

	private OperatorServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
		server.reset();
	}

	@Test
	public void theCatalogueShowsEachCategorysOffersAndTheirDetails() throws Exception {
		NavigationActivity main = Screens.dashboard(server, "0661000002");
		main.findViewById(R.id.nav_menu).performClick();
		MenuFragment menu = Screens.awaitFragment(main.getSupportFragmentManager(), "menu_fragment");
		Screens.tapRow(menu.menuList, main.getString(R.string.menu_option_our_offers));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CatalogActivity.class.getName(), started.getComponent().getClassName());
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, started).setup().get();

		Steps.await("the mixed offers", () -> rowShows(catalog, "Mix 1000"));
		catalog.tabLayout.getTabAt(2).view.performClick();
		Steps.await("the data offers", () -> rowShows(catalog, "Pass 1 Go"));
		assertFalse(rowShows(catalog, "Mix 1000"));

		View row = row(catalog, "Pass 1 Go");
		assertEquals(View.GONE, row.findViewById(R.id.bundls_layout).getVisibility());
		row.findViewById(R.id.package_name).performClick();
		Screens.layout(catalog.recyclerView);
		View expanded = row(catalog, "Pass 1 Go").findViewById(R.id.bundls_layout);
		assertEquals(View.VISIBLE, expanded.getVisibility());
		assertTrue(Screens.texts(expanded), Screens.shows(expanded, "1024 MB"));
	}

	private static boolean rowShows(CatalogActivity catalog, String text) {
		Screens.layout(catalog.recyclerView);
		return Screens.shows(catalog.recyclerView, text);
	}

	private static View row(CatalogActivity catalog, String text) {
		for (int i = 0; i < catalog.recyclerView.getChildCount(); i++) {
			if (Screens.shows(catalog.recyclerView.getChildAt(i), text)) {
				return catalog.recyclerView.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text + ": " + Screens.texts(catalog.recyclerView));
	}
}
