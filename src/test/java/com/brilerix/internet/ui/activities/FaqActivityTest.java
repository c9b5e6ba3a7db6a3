package com.brilerix.internet.ui.activities;

import static app.ui.fragments.MenuScreen.layOut;
import static app.ui.fragments.MenuScreen.mainScreen;
import static app.ui.fragments.MenuScreen.menu;
import static app.ui.fragments.MenuScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import app.ui.faq.FaqAdapter;
import com.brilerix.kossayinfo.R;
import harness.StandIn;
import harness.StandInTestRunner;
import operator.OperatorServer;
import testing.Steps;

/**
 * The FAQ: a section's questions page by page as the list is scrolled, another section's on a
 * tap of its tab.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FaqActivityTest {

	private OperatorServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
		server.reset();
	}

	/** J45: the line section in pages of 20, the next page at the end of the list; the numbers tab. */
	@Test
	public void pagesThroughASectionAndSwitchesSections() throws Exception {
		NavigationActivity main = mainScreen(server, "0661000001");
		tap(menu(main), main.getString(R.string.menu_option_faq));
		Intent intent = shadowOf(main).getNextStartedActivity();
		FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
		FaqAdapter questions = (FaqAdapter) faq.faqList.getAdapter();

		Steps.await("the first page", () -> questions.getItemCount() == 20);
		assertEquals("Comment connaître mon numéro ?", questions.items.get(0).name.getText("fr"));
		layOut(faq.faqList);
		faq.faqList.scrollToPosition(19);
		layOut(faq.faqList);
		Steps.await("the second page", () -> questions.getItemCount() == 23);
		assertEquals(true, faq.hasReachedEnd);

		faq.tabLayout.getTabAt(3).view.performClick();
		Steps.await("the numbers section", () -> questions.getItemCount() == 1);
		assertEquals("Comment joindre le service client ?", questions.items.get(0).name.getText("fr"));
	}
}
