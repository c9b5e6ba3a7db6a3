package base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Steps.layout;
import static testing.Steps.open;
import static testing.Steps.tab;
import static testing.Steps.text;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.ui.fragments.LinksFragment;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * Info items opened by their type (AppUtils.openInfoItem): an item that jumps to a screen of the
 * app. (A web page, a video: LinkTabsTest; a page the operator prepares: MenuFragmentTest.)
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OpenInfoItemTest extends StandInBase {

	/** A fragment_open link of the services tab shows the screen it names. */
	@Test
	public void aScreenLinkJumpsToItsScreen() throws Exception {
		NavigationActivity activity = open(server, "0661000001");
		LinksFragment links = tab(activity, "service_fragment", "links_fragment");

		card(links.recyclerView, "Transférer du crédit").performClick();
		Steps.idle();
		assertEquals("sharing_fragment", activity.currentKey);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("sharing_fragment").isVisible());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("service_fragment").isHidden());
	}

	/** The card of the list whose title reads name, once it is laid out. */
	private static View card(RecyclerView list, String name) {
		View[] card = new View[1];
		Steps.await("the card " + name, () -> {
			layout(list);
			for (int i = 0; i < list.getChildCount(); i++) {
				if (name.equals(text(list.getChildAt(i), R.id.emergency_name_txt))) {
					card[0] = list.getChildAt(i);
				}
			}
			return card[0] != null;
		});
		return card[0];
	}
}
