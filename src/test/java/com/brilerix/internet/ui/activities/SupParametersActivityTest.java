package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Steps.layout;
import static testing.Steps.started;
import static testing.Steps.tab;
import static testing.Steps.tapRow;
import static testing.Steps.text;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.ui.fragments.MenuFragment;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The useful menu's screens of supplementary information: the emergency numbers and the
 * education portals, as the operator lists them for the account.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SupParametersActivityTest extends StandInBase {

	/** The emergency numbers, each with its name and service. */
	@Test
	public void listsTheEmergencyNumbers() throws Exception {
		SupParametersActivity screen = open(R.string.menu_option_useful, R.string.menu_option_emergency);

		assertEquals(3, screen.recyclerView.getAdapter().getItemCount());
		assertEquals(2, ((GridLayoutManager) screen.recyclerView.getLayoutManager()).getSpanCount());
		// the operator's order: the newest entry first
		assertEquals("Gendarmerie", text(screen.recyclerView.getChildAt(0), R.id.emergency_name_txt));
		assertEquals("Police", text(screen.recyclerView.getChildAt(2), R.id.emergency_name_txt));
		assertEquals("1548 (Sûreté nationale)", text(screen.recyclerView.getChildAt(2), R.id.emergency_desc_txt));
	}

	/** A school level's portals in one column; a tap opens the portal in the web view. */
	@Test
	public void opensTheMiddleSchoolPortal() throws Exception {
		SupParametersActivity screen = open(R.string.menu_option_useful, "Éducation", R.string.menu_option_cem);

		assertEquals(1, ((GridLayoutManager) screen.recyclerView.getLayoutManager()).getSpanCount());
		assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
		assertEquals("CEM", text(screen.recyclerView.getChildAt(0), R.id.emergency_name_txt));
		screen.recyclerView.getChildAt(0).performClick();
		Intent portal = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), portal.getComponent().getClassName());
		assertEquals("https://portal.example/education/cem", portal.getStringExtra("url"));
	}

	/** Opens the screen through the menu rows of these labels (string resources or texts). */
	private SupParametersActivity open(Object... labels) throws Exception {
		NavigationActivity activity = Steps.open(server, "0661000001");
		MenuFragment menu = tab(activity, "menu_fragment");
		String[] texts = new String[labels.length];
		for (int i = 0; i < labels.length; i++) {
			texts[i] = labels[i] instanceof Integer ? activity.getString((Integer) labels[i]) : (String) labels[i];
		}
		tapRow(menu.menuList, texts);
		SupParametersActivity screen = started(activity, SupParametersActivity.class);
		layout(screen.recyclerView);
		return screen;
	}
}
