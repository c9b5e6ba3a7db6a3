/*
 * Publishes a newer app version on the test server, opens the main screen and checks the
 * version_fragment prompt. Its update button must open the store and save the version. A second
 * main screen built afterwards must not show the prompt again.
 */
package app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.Steps.awaitFragment;
import static testing.Steps.open;
import static testing.Steps.text;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import base.util.AppUtils;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;

/**
 * The update prompt of the main screen, from the version the operator publishes in the account's
 * information.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VersionCheckObserverTest extends StandInBase {

	/** A newer version is offered once, and the update button opens the store. */
	@Test
	public void aNewerVersionIsOfferedOnceAndOpensTheStore() throws Exception {
		// Set before the screen opens, so the first account load already carries version 40021.
		server.releaseAppVersion(40021);
		NavigationActivity activity = open(server, "0661000001");

		View prompt = awaitFragment(activity, "version_fragment").getView();
		assertEquals("Nouvelle version disponible.", text(prompt, R.id.version_description));
		prompt.findViewById(R.id.positive_btn).performClick();
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		// Tapping update is expected to store the offered version, 40021.
		assertEquals(40021, AppUtils.getSavedVersion(activity));

		NavigationActivity again = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// With 40021 saved, a freshly built and set-up main screen has no version_fragment, which
		// is the "once" part.
		assertNull(again.getSupportFragmentManager().findFragmentByTag("version_fragment"));
	}
}
