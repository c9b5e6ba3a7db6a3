/*
 * Opens the app for 0661000001 before each test, then taps an item on the gaming, quiz, links or
 * videos tab of the services screen and checks which activity gets started. Banner tabs go through
 * tapBanner, which polls the banner pager's child fragments until the named one has its view.
 * assertPage checks web items against the next activity Robolectric recorded as started. The video
 * card is checked instead for a plain view intent carrying the video address.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.ui.banner.AdFragment;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.WebViewActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The gaming and quiz banners, the link and video cards of the services tabs, each
 * the account's items of its tab; a tap opens the item as its type says (web page in the app, or
 * video outside it).
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LinkTabsTest extends StandInBase {

	/**
	 * Set anew in setUp, so every test starts from a freshly opened app.
	 */
	private NavigationActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Steps.open(server, "0661000001");
	}

	@Test
	public void aGamingBannerOpensItsPage() {
		BannerFragment gaming = Steps.tab(activity, "service_fragment", "gaming_fragment");
		tapBanner(gaming, "Jeux");
		assertPage("Jeux", "https://portal.example/jeux");
	}

	@Test
	public void aQuizBannerOpensItsPage() {
		BannerFragment quiz = Steps.tab(activity, "service_fragment", "quiz_fragment");
		tapBanner(quiz, "Quiz");
		assertPage("Quiz", "https://portal.example/quiz");
	}

	@Test
	public void aLinkCardOpensItsPage() {
		LinksFragment links = Steps.tab(activity, "service_fragment", "links_fragment");
		RecyclerView cards = links.recyclerView;
		// The whole window is laid out so the cards exist as views for findViewByPosition.
		Steps.layout(activity.getWindow().getDecorView());
		// newest first
		assertEquals(3, cards.getAdapter().getItemCount());
		// With the newest-first order, position 1 of the three cards is the shops card.
		View shops = cards.getLayoutManager().findViewByPosition(1);
		assertEquals("Boutiques", Steps.text(shops, R.id.emergency_name_txt));
		shops.performClick();
		assertPage("Boutiques", "https://portal.example/boutiques");
	}

	@Test
	public void aVideoCardOpensTheVideo() {
		ReplayFragment videos = Steps.tab(activity, "service_fragment", "videos_fragment");
		RecyclerView cards = videos.replayList;
		Steps.layout(activity.getWindow().getDecorView());
		assertEquals(1, cards.getAdapter().getItemCount());
		View flexy = cards.getLayoutManager().findViewByPosition(0);
		assertEquals("Tutoriel Flexy", Steps.text(flexy, R.id.emergency_name_txt));
		flexy.performClick();
		// A video leaves the app: the started intent is ACTION_VIEW on the video address, not the
		// in-app web page.
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://portal.example/videos/flexy", video.getDataString());
	}

	/** Taps the banner of that name once its page is on display. */
	private void tapBanner(BannerFragment banners, String name) {
		// A one-slot array lets the lambda below record the fragment it finds, since a lambda
		// cannot assign a local variable.
		AdFragment[] page = new AdFragment[1];
		// Each poll first lays out the window so pager pages get their views. It then accepts only
		// an AdFragment with its ad loaded, a view created and a French name equal to name; when
		// several match, the last one wins.
		Steps.await("the banner " + name, () -> {
			Steps.layout(activity.getWindow().getDecorView());
			for (Fragment f : banners.getChildFragmentManager().getFragments()) {
				if (f instanceof AdFragment && ((AdFragment) f).ad != null && f.getView() != null
						&& name.equals(((AdFragment) f).ad.name.getText("fr"))) {
					page[0] = (AdFragment) f;
				}
			}
			return page[0] != null;
		});
		// The pager must hold exactly one page before the banner image is tapped.
		assertEquals(1, banners.viewPager.getAdapter().getCount());
		page[0].getView().findViewById(R.id.advertising_img).performClick();
	}

	private void assertPage(String title, String url) {
		// Takes the next started activity from the shadow's queue, so each call consumes one
		// start. That start must be WebViewActivity with title and url extras equal to those
		// given.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertNotNull(page);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(title, page.getStringExtra("title"));
		assertEquals(url, page.getStringExtra("url"));
	}
}
