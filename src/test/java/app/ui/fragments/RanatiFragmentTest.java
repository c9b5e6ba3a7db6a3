/*
 * Opens the ranati tab and waits for its three categories. It then checks the account's one tone
 * and the three-tone preview of the "Top" category. Four taps follow: a preview tone, "see more",
 * the user's own tone and the settings button. Each tap is checked through the intent it starts,
 * with its "category_index" and "tone_index" extras. An empty tone_index marks a whole category or
 * the user screen as opposed to one tone, and the final assertNull shows that nothing else was
 * started.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.remote.jobs.ServiceManager;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.RbtCategoriesActivity;
import com.brilerix.internet.ui.activities.RbtUserActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The ring-back tones tab shows the account's tones and a preview of each catalogue
 * category as the stand-in gives them, and leads to the user's tones and to a category.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RanatiFragmentTest extends StandInBase {

	@Before
	public void setUp() {
		// a fresh start of the app: the tones are loaded when the tab first shows
		ServiceManager.instance = null;
	}

	@Test
	public void showsMyTonesAndTheCategoriesAndOpensThem() throws Exception {
		NavigationActivity activity = Steps.open(server, "0661000001");
		RanatiFragment ranati = Steps.tab(activity, "service_fragment", "ranati_fragment");
		// Rows are read by position below, so the check is repeated until all three categories are
		// bound. The layout pass that follows is what makes findViewByPosition return their views.
		Steps.await("the categories", () -> ranati.categoriesList.getAdapter().getItemCount() == 3);
		Steps.layout(activity.getWindow().getDecorView());

		assertEquals(View.VISIBLE, ranati.getView().findViewById(R.id.my_tones_container).getVisibility());
		assertEquals(1, ranati.tonesList.getAdapter().getItemCount());
		View mine = ranati.tonesList.getLayoutManager().findViewByPosition(0);
		assertEquals("Ya Rayah", Steps.text(mine, R.id.tone_name));

		View top = ranati.categoriesList.getLayoutManager().findViewByPosition(0);
		assertEquals("Top", Steps.text(top, R.id.topic_name));
		RecyclerView topTones = top.findViewById(R.id.topic_list);
		// the stand-in previews three tones of each category
		assertEquals(3, topTones.getAdapter().getItemCount());
		// Position 2 is the third and last tone of the Top preview.
		View aicha = topTones.getLayoutManager().findViewByPosition(2);
		assertEquals("Aicha", Steps.text(aicha, R.id.tone_name));

		aicha.performClick();
		// getNextStartedActivity removes the intent it returns, so each tap's intent is read
		// straight after that tap. A tap that started two screens would leave one behind for the
		// final assertNull.
		Intent category = shadowOf(activity).getNextStartedActivity();
		assertEquals(RbtCategoriesActivity.class.getName(), category.getComponent().getClassName());
		// Index 0 is the position of the Top row in categoriesList, and "T102" names the tapped
		// tone inside that category.
		assertEquals(0, category.getIntExtra("category_index", -1));
		assertEquals("T102", category.getStringExtra("tone_index"));

		top.findViewById(R.id.see_more).performClick();
		category = shadowOf(activity).getNextStartedActivity();
		assertEquals(0, category.getIntExtra("category_index", -1));
		// The same category is opened, but with an empty tone_index, because "see more" names no
		// single tone.
		assertEquals("", category.getStringExtra("tone_index"));

		mine.performClick();
		Intent user = shadowOf(activity).getNextStartedActivity();
		assertEquals(RbtUserActivity.class.getName(), user.getComponent().getClassName());
		// The user's own tone opens RbtUserActivity with its id, "T100", instead of a category
		// screen.
		assertEquals("T100", user.getStringExtra("tone_index"));

		ranati.getView().findViewById(R.id.rbt_settings_btn).performClick();
		user = shadowOf(activity).getNextStartedActivity();
		assertEquals(RbtUserActivity.class.getName(), user.getComponent().getClassName());
		// The settings button opens the same user screen with an empty tone_index.
		assertEquals("", user.getStringExtra("tone_index"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
