package app.ui.fragments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.home.cards.CardAdapter;
import app.ui.services.SharingFragment;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;
import operator.OperatorServer;
import testing.Screens;
import testing.Steps;

/**
 * The dashboard and the sharing tab as a person reaches them after logging in: the dashboard's
 * bonus cards, the bottom bar's sharing button and a tap on the Flexy or family tab; and the
 * stand-in's accounts, to see what moved.
 */
public final class HomeScreens {

	private HomeScreens() {
	}

	/** Logs in and opens the app on its dashboard. */
	public static DashboardFragment home(OperatorServer server, String number) throws Exception {
		NavigationActivity activity = Screens.dashboard(server, number);
		return (DashboardFragment) activity.getSupportFragmentManager().findFragmentByTag("home_fragment");
	}

	/** Taps the dashboard's bonus card of the service item's code (MGM, BIPSMS, WALKWINV2, SCANWIN). */
	public static void tapCard(DashboardFragment home, String code) {
		RecyclerView cards = home.getView().findViewById(R.id.bonus_container);
		Steps.await("the bonus cards", () -> cards.getAdapter() instanceof CardAdapter);
		Screens.layout(cards);
		CardAdapter adapter = (CardAdapter) cards.getAdapter();
		for (int i = 0; i < adapter.items.size(); i++) {
			if (code.equals(adapter.items.get(i).code)) {
				cards.getLayoutManager().findViewByPosition(i).findViewById(R.id.bonus_img).performClick();
				return;
			}
		}
		throw new AssertionError("no bonus card " + code);
	}

	/** Logs in, opens the app and taps the sharing tab of the key (flexy_fragment, family_fragment). */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T sharingTab(OperatorServer server, String number, String key) throws Exception {
		NavigationActivity activity = Screens.dashboard(server, number);
		activity.findViewById(R.id.nav_sharing).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharingFragment sharing = (SharingFragment) activity.getSupportFragmentManager().findFragmentByTag("sharing_fragment");
		Steps.await("the sharing tabs", () -> sharing.tabLayout.getTabCount() > 1);
		TabLayout.Tab tab = null;
		for (int i = 0; i < sharing.tabLayout.getTabCount(); i++) {
			if (key.equals(sharing.tabLayout.getTabAt(i).getTag())) {
				tab = sharing.tabLayout.getTabAt(i);
			}
		}
		assertNotNull("no tab " + key, tab);
		tab.view.performClick();
		String pageTag = "android:switcher:" + R.id.pager + ":" + tab.getPosition();
		Fragment[] page = new Fragment[1];
		Steps.await(key + " on display", () -> {
			Screens.layout(activity.getWindow().getDecorView());
			page[0] = sharing.getChildFragmentManager().findFragmentByTag(pageTag);
			return page[0] != null && page[0].isResumed() && page[0].getView() != null;
		});
		return (T) page[0];
	}

	/** The stand-in's account of the number (international form). */
	public static JSONObject account(OperatorServer server, String msisdn) throws Exception {
		JSONArray accounts = new JSONObject(server.data()).getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (msisdn.equals(accounts.getJSONObject(i).getString("msisdn"))) {
				return accounts.getJSONObject(i);
			}
		}
		throw new AssertionError("no account " + msisdn);
	}
}
