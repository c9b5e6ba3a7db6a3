/*
 * Opens the app and reads the TabLayout of the services fragment and of the sharing fragment. It
 * checks each tab's tag and title in order, read through the keys and titles helpers, which walk
 * the tabs from index 0 up.
 */
package app.ui.services;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.internet.ui.activities.NavigationActivity;
import com.google.android.material.tabs.TabLayout;

import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The services and sharing tabs are the account's service and sharing items, each shown
 * through the screen registered for its code.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServicesFragmentTest extends StandInBase {

	@Test
	public void theTabsAreTheAccountsServiceAndSharingItems() throws Exception {
		NavigationActivity activity = Steps.open(server, "0661000001");

		ServicesFragment services = Steps.tab(activity, "service_fragment");
		// newest item (highest id) first
		assertEquals(Arrays.asList("quiz_fragment", "videos_fragment", "links_fragment", "gaming_fragment",
				"ramadan_fragment", "ranati_fragment", "radio_fragment"), keys(services.tabLayout));
		assertEquals(Arrays.asList("Quiz", "Vidéos", "Liens", "Jeux", "Ramadan", "Ranati", "Radio"), titles(services.tabLayout));

		SharingFragment sharing = Steps.tab(activity, "sharing_fragment");
		assertEquals(Arrays.asList("family_fragment", "flexy_fragment"), keys(sharing.tabLayout));
		assertEquals(Arrays.asList("Famille", "Flexy"), titles(sharing.tabLayout));
	}

	/**
	 * Collects each tab's tag in tab order; the tag is the fragment key. The list is typed as
	 * Object because getTag returns Object, and List.equals still matches it against the list of
	 * strings element by element.
	 */
	static List<Object> keys(TabLayout tabs) {
		List<Object> keys = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			keys.add(tabs.getTabAt(i).getTag());
		}
		return keys;
	}

	static List<String> titles(TabLayout tabs) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// String.valueOf turns a tab with no text into "null" instead of throwing, so the
			// mismatch shows up in the assertion message.
			titles.add(String.valueOf(tabs.getTabAt(i).getText()));
		}
		return titles;
	}
}
