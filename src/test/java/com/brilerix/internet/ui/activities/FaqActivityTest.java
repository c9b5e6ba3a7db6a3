package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Steps.layout;
import static testing.Steps.open;
import static testing.Steps.tab;
import static testing.Steps.tapRow;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import app.ui.faq.FaqAdapter;
import app.ui.fragments.MenuFragment;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The FAQ: a section's questions page by page as the list is scrolled, another section's on a
 * tap of its tab, and back.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FaqActivityTest extends StandInBase {

	/** The line section in pages of 20, the next page at the end of the list; the numbers tab. */
	@Test
	public void pagesThroughASectionAndSwitchesSections() throws Exception {
		NavigationActivity main = open(server, "0661000001");
		MenuFragment menu = tab(main, "menu_fragment");
		tapRow(menu.menuList, main.getString(R.string.menu_option_faq));
		Intent intent = shadowOf(main).getNextStartedActivity();
		FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
		FaqAdapter questions = (FaqAdapter) faq.faqList.getAdapter();

		Steps.await("the first page", () -> questions.getItemCount() == 20);
		assertEquals("Comment connaître mon numéro ?", questions.items.get(0).name.getText("fr"));
		layout(faq.faqList);
		faq.faqList.scrollToPosition(19);
		layout(faq.faqList);
		Steps.await("the second page", () -> questions.getItemCount() == 23);
		assertEquals(true, faq.hasReachedEnd);

		faq.tabLayout.getTabAt(3).view.performClick();
		Steps.await("the numbers section", () -> questions.getItemCount() == 1);
		assertEquals("Comment joindre le service client ?", questions.items.get(0).name.getText("fr"));

		// back to the line section: its pages load again from the first
		faq.tabLayout.getTabAt(0).view.performClick();
		Steps.await("the first page again", () -> questions.getItemCount() == 20);
		layout(faq.faqList);
		faq.faqList.scrollToPosition(19);
		layout(faq.faqList);
		Steps.await("the second page again", () -> questions.getItemCount() == 23);
	}
}
