/*
 * Drives the Ramadan tab through the navigation activity, from the services tab down to the
 * ramadan tab. It checks the prayer-times header and rows, then changes the department through a
 * ListDialog and checks the change on screen and in the stored "department_key" preference. It
 * then opens a recipe from a nested topic list in a GenericDialog. Each step that shows a dialog
 * or binds rows is followed by an idle or a layout pass before the views are read.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import app.remote.jobs.ServiceManager;
import app.ui.dialog.GenericDialog;
import app.ui.dialog.ListDialog;
import base.util.AppUtils;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The Ramadan tab shows the prayer times of the chosen department with today's Gregorian and
 * Hijri dates, and the recipes and quotes; a department is chosen in a list, a recipe opens
 * in a dialog.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RamadanFragmentTest extends StandInBase {

	@Before
	public void setUp() {
		// ServiceManager.instance is a static field, so it survives from test to test in one run;
		// clearing it keeps this test from starting with a ServiceManager left by an earlier test.
		ServiceManager.instance = null;
	}

	@Test
	public void showsPrayerTimesByDepartmentAndTheRecipes() throws Exception {
		NavigationActivity activity = Steps.open(server, "0661000001");
		RamadanFragment ramadan = Steps.tab(activity, "service_fragment", "ramadan_fragment");
		// The checks below read rows by position, so they only hold once the adapter has all six
		// prayer times, from Imsak onward.
		Steps.await("the prayer times", () -> ramadan.prayersList.getAdapter().getItemCount() == 6);
		View screen = ramadan.getView();
		// The activity window must be laid out before findViewByPosition is called, because that
		// call returns null for a row the RecyclerView has not laid out.
		Steps.layout(activity.getWindow().getDecorView());

		assertEquals(View.VISIBLE, screen.findViewById(R.id.prayers_container).getVisibility());
		assertEquals("Alger", Steps.text(screen, R.id.prayers_dept));
		String dates = Steps.text(screen, R.id.prayers_date);
		HijrahDate hijri = HijrahDate.now();
		// MONTH_OF_YEAR of a HijrahDate runs from 1 to 12 and is used directly as the array index,
		// so month 9 reads element 9 and hijri_months needs an entry at index 12.
		String month = activity.getResources().getStringArray(R.array.hijri_months)[hijri.get(ChronoField.MONTH_OF_YEAR)];
		// The Hijri part must close the text, as in "... <month> <year>", while the Gregorian year
		// only has to appear somewhere in it.
		assertTrue(dates, dates.endsWith(month + " " + hijri.get(ChronoField.YEAR)));
		assertTrue(dates, dates.contains(String.valueOf(java.time.LocalDate.now().getYear())));
		View first = ramadan.prayersList.getLayoutManager().findViewByPosition(0);
		assertEquals("Imsak", Steps.text(first, R.id.emergency_name_txt));
		assertEquals("04:15", Steps.text(first, R.id.emergency_value_txt));

		// another department
		screen.findViewById(R.id.prayers_dept).performClick();
		// The click shows the picker through a fragment transaction, and those commit
		// asynchronously; idling the main looper commits it so findFragmentByTag can find
		// "list_fragment".
		shadowOf(Looper.getMainLooper()).idle();
		ListDialog picker = (ListDialog) ramadan.getChildFragmentManager().findFragmentByTag("list_fragment");
		RecyclerView departments = picker.getView().findViewById(R.id.departments_list);
		// The dialog has its own window, so it needs its own layout pass; laying out the
		// activity's decor view does not create the dialog's rows.
		Steps.layout(picker.getDialog().getWindow().getDecorView());
		assertEquals(3, departments.getAdapter().getItemCount());
		// by number: Alger, Constantine, Oran
		TextView oran = departments.getLayoutManager().findViewByPosition(2).findViewById(R.id.checkbox);
		assertEquals("Oran", oran.getText().toString());
		oran.performClick();
		// The department name changes only after the new times arrive, so the check is repeated
		// until the header reads Oran.
		Steps.await("Oran's times", () -> "Oran".equals(Steps.text(screen, R.id.prayers_dept)));
		// The preference stores 2 for Oran, the same value as Oran's position in the picker.
		assertEquals(2, AppUtils.getPreference(activity, "department_key"));
		Steps.layout(activity.getWindow().getDecorView());
		// After the new rows are bound, the first row shows Oran's Imsak, 04:28, in place of
		// Alger's 04:15.
		assertEquals("04:28", Steps.text(ramadan.prayersList.getLayoutManager().findViewByPosition(0), R.id.emergency_value_txt));

		// recipes, boukalat, quotes; a recipe opens in a dialog
		assertEquals(3, ramadan.proverbsList.getAdapter().getItemCount());
		// Each row of proverbsList is a topic with a title and its own nested topic_list
		// RecyclerView, and position 0 is the recipes topic.
		View recipes = ramadan.proverbsList.getLayoutManager().findViewByPosition(0);
		assertEquals("Recettes", Steps.text(recipes, R.id.topic_name));
		View chorba = ((RecyclerView) recipes.findViewById(R.id.topic_list)).getLayoutManager().findViewByPosition(0);
		assertEquals("Chorba frik", Steps.text(chorba, R.id.emergency_name_txt));
		chorba.performClick();
		// Idling here commits the GenericDialog into the fragment's child fragment manager under
		// "generic_fragment"; without it the lookup below finds nothing.
		shadowOf(Looper.getMainLooper()).idle();
		GenericDialog recipe = (GenericDialog) ramadan.getChildFragmentManager().findFragmentByTag("generic_fragment");
		assertEquals("Chorba frik", Steps.text(recipe.getView(), R.id.alert_title));
		assertEquals("Soupe de blé vert concassé à l'agneau.", Steps.text(recipe.getView(), R.id.alert_message));
	}
}
