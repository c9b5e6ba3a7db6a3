package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.ui.banner.AdFragment;
import app.ui.services.ServiceScreens;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.WebViewActivity;
import com.brilerix.kossayinfo.R;
import harness.StandIn;
import harness.StandInTestRunner;
import testing.Steps;

/**
 * J32 to J35: the gaming and quiz banners, the link and video cards of the services tabs, each
 * the account's items of its tab; a tap opens the item as its type says (web page in the app, or
 * video outside it).
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LinkTabsTest {

	private NavigationActivity activity;

	@Before
	public void setUp() throws Exception {
		StandIn.server().reset();
		Steps.logIn(StandIn.server(), "0661000001");
		activity = ServiceScreens.mainScreen();
	}

	@Test
	public void aGamingBannerOpensItsPage() {
		BannerFragment gaming = ServiceScreens.openTab(activity, "gaming_fragment");
		tapBanner(gaming, "Jeux");
		assertPage("Jeux", "https://portal.example/jeux");
	}

	@Test
	public void aQuizBannerOpensItsPage() {
		BannerFragment quiz = ServiceScreens.openTab(activity, "quiz_fragment");
		tapBanner(quiz, "Quiz");
		assertPage("Quiz", "https://portal.example/quiz");
	}

	@Test
	public void aLinkCardOpensItsPage() {
		LinksFragment links = ServiceScreens.openTab(activity, "links_fragment");
		RecyclerView cards = links.recyclerView;
		ServiceScreens.layOut(activity.getWindow().getDecorView());
		// newest first
		assertEquals(3, cards.getAdapter().getItemCount());
		View shops = cards.getLayoutManager().findViewByPosition(1);
		assertEquals("Boutiques", ((TextView) shops.findViewById(R.id.emergency_name_txt)).getText().toString());
		shops.performClick();
		assertPage("Boutiques", "https://portal.example/boutiques");
	}

	@Test
	public void aVideoCardOpensTheVideo() {
		ReplayFragment videos = ServiceScreens.openTab(activity, "videos_fragment");
		RecyclerView cards = videos.replayList;
		ServiceScreens.layOut(activity.getWindow().getDecorView());
		assertEquals(1, cards.getAdapter().getItemCount());
		View flexy = cards.getLayoutManager().findViewByPosition(0);
		assertEquals("Tutoriel Flexy", ((TextView) flexy.findViewById(R.id.emergency_name_txt)).getText().toString());
		flexy.performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://portal.example/videos/flexy", video.getDataString());
	}

	/** Taps the banner of that name once its page is on display. */
	private void tapBanner(BannerFragment banners, String name) {
		AdFragment[] page = new AdFragment[1];
		Steps.await("the banner " + name, () -> {
			ServiceScreens.layOut(activity.getWindow().getDecorView());
			for (Fragment f : banners.getChildFragmentManager().getFragments()) {
				if (f instanceof AdFragment && ((AdFragment) f).ad != null && f.getView() != null
						&& name.equals(((AdFragment) f).ad.name.getText("fr"))) {
					page[0] = (AdFragment) f;
				}
			}
			return page[0] != null;
		});
		assertEquals(1, banners.viewPager.getAdapter().getCount());
		page[0].getView().findViewById(R.id.advertising_img).performClick();
	}

	private void assertPage(String title, String url) {
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertNotNull(page);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(title, page.getStringExtra("title"));
		assertEquals(url, page.getStringExtra("url"));
	}
}
