package app.ui.services;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import harness.StandIn;
import harness.StandInTestRunner;
import operator.OperatorServer;
import testing.Steps;

/**
 * J24: the services and sharing tabs are the account's service and sharing items, each shown
 * through the screen registered for its code.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServicesFragmentTest {

	private OperatorServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		server.reset();
		Steps.logIn(server, "0661000001");
	}

	@Test
	public void theTabsAreTheAccountsServiceAndSharingItems() {
		NavigationActivity activity = ServiceScreens.mainScreen();

		ServicesFragment services = ServiceScreens.services(activity);
		// newest item (highest id) first
		assertEquals(Arrays.asList("quiz_fragment", "videos_fragment", "links_fragment", "gaming_fragment",
				"ramadan_fragment", "ranati_fragment", "radio_fragment"), keys(services.tabLayout));
		assertEquals(Arrays.asList("Quiz", "Vidéos", "Liens", "Jeux", "Ramadan", "Ranati", "Radio"), titles(services.tabLayout));

		activity.findViewById(R.id.nav_sharing).performClick();
		SharingFragment sharing = (SharingFragment) activity.getSupportFragmentManager().findFragmentByTag("sharing_fragment");
		assertEquals(Arrays.asList("family_fragment", "flexy_fragment"), keys(sharing.tabLayout));
		assertEquals(Arrays.asList("Famille", "Flexy"), titles(sharing.tabLayout));
	}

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
			titles.add(String.valueOf(tabs.getTabAt(i).getText()));
		}
		return titles;
	}
}
