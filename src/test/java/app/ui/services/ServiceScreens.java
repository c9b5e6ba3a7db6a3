package app.ui.services;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.SplashActivity;
import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testing.Steps;

/**
 * The services tab as a person reaches it after logging in: the splash loads the account and
 * opens the main screen, the bottom bar's services button shows the tabs, a tap on a tab shows
 * its screen.
 */
public final class ServiceScreens {

	private ServiceScreens() {
	}

	/** The main screen the splash opens once the account is loaded. */
	public static NavigationActivity mainScreen() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] next = new Intent[1];
		Steps.await("the splash to open the main screen",
				() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(NavigationActivity.class, next[0]).setup().get();
	}

	/** The services fragment after a tap on the bottom bar's services button. */
	public static ServicesFragment services(NavigationActivity activity) {
		activity.findViewById(R.id.nav_services).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ServicesFragment services = (ServicesFragment) activity.getSupportFragmentManager().findFragmentByTag("service_fragment");
		assertNotNull(services);
		return services;
	}

	/** Taps the services tab of the key and gives its screen once it is on display. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T openTab(NavigationActivity activity, String key) {
		ServicesFragment services = services(activity);
		TabLayout.Tab tab = null;
		for (int i = 0; i < services.tabLayout.getTabCount(); i++) {
			if (key.equals(services.tabLayout.getTabAt(i).getTag())) {
				tab = services.tabLayout.getTabAt(i);
			}
		}
		assertNotNull("no tab " + key, tab);
		tab.view.performClick();
		int position = tab.getPosition();
		Fragment[] page = new Fragment[1];
		Steps.await(key + " on display", () -> {
			layOut(activity.getWindow().getDecorView());
			page[0] = services.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
			return page[0] != null && page[0].isResumed() && page[0].getView() != null;
		});
		return (T) page[0];
	}

	/** Measures and lays out a view at a phone's size, so that lists and pagers make their rows. */
	public static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
	}
}
