/*
 * Three tests use AppUtils through the app's screens. A ContactDialog shown on HistoryActivity
 * takes typed numbers with the DONE action: refused ones raise the invalid-number toast and add no
 * row, and accepted ones put one row in number_container in three forms. The theme test taps the
 * menu header's night-mode button twice through toggleTheme, which checks that the old activity
 * finishes, rebuilds NavigationActivity from the restart intent and returns it. The last test
 * reads NotificationData from JSON with every field of the right type, then with every field of
 * the wrong type.
 */
package base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import app.notification.NotificationData;
import app.ui.dialog.ContactDialog;
import app.ui.fragments.MenuFragment;
import com.brilerix.internet.ui.activities.HistoryActivity;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The rules of AppUtils the jobs rest on, as the app's own code uses them: phone numbers typed in
 * a number sheet, a stored setting read back by the screens it restarts, and the key and type
 * checks of a parser.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppUtilsTest extends StandInBase {

	@Test
	public void typedNumbersAreCheckedListedInternationallyAndShownInTheLocalForm() throws Exception {
		Steps.logIn(server, "0661000001");
		HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ContactDialog sheet = new ContactDialog();
		sheet.navigator = screen;
		sheet.show(screen.getSupportFragmentManager(), "contact_fragment_dialog");
		Steps.idle();
		sheet.getView().findViewById(R.id.phone_btn).performClick();
		Steps.idle();
		EditText field = sheet.getView().findViewById(R.id.number_edittext);
		LinearLayout numbers = sheet.getView().findViewById(R.id.number_container);

		// The refused inputs are one digit short, one digit long, two other leading prefixes, a
		// 213 form with a digit missing, and letters.
		for (String refused : new String[] {"066100000", "06610000012", "0212345678", "0861000001", "2136610000", "numéro"}) {
			// Toasts are reset on each pass so that the toast check only sees the toast of the
			// current input.
			ShadowToast.reset();
			field.setText(refused);
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// The typed value is the assertion message, so a failure names the input that was let
			// through.
			assertEquals(refused, screen.getString(R.string.alert_message_invalid_number), ShadowToast.getTextOfLatestToast());
			assertEquals(refused, 0, numbers.getChildCount());
		}
		// The four columns are: what is typed, selectedNumber in international form, the grouped
		// text shown in the row, and getSelectedNumber in local form. For example, "+213 661 00 00
		// 01" gives 213661000001, "0661 00 00 01" and 0661000001.
		String[][] accepted = {
				{"0661000001", "213661000001", "0661 00 00 01", "0661000001"},
				{"+213 661 00 00 01", "213661000001", "0661 00 00 01", "0661000001"},
				{"00213550123456", "213550123456", "0550 12 34 56", "0550123456"},
				{"0770-98-76-54", "213770987654", "0770 98 76 54", "0770987654"},
		};
		for (String[] number : accepted) {
			ShadowToast.reset();
			field.setText(number[0]);
			field.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertNull(number[0], ShadowToast.getLatestToast());
			// The container still has one child after each accepted number, so a new number
			// replaces the earlier row instead of adding another.
			assertEquals(number[0], 1, numbers.getChildCount());
			assertEquals(number[1], sheet.selectedNumber);
			assertEquals(number[2], Steps.text(numbers.getChildAt(0), R.id.contact_txt));
			assertEquals(number[3], sheet.getSelectedNumber());
		}
	}

	@Test
	public void theThemePickedInTheMenuIsTheThemeOfTheRestartedScreens() throws Exception {
		NavigationActivity main = Steps.open(server, "0661000002");
		// The account opens in the day theme, so the first toggle goes to night.
		assertEquals(R.style.NoActionBar, main.getThemeResId());

		// Each toggle must be given the activity it returned, because the previous one is already
		// finishing.
		NavigationActivity night = toggleTheme(main);
		assertEquals(R.style.NoActionBarNight, night.getThemeResId());
		NavigationActivity day = toggleTheme(night);
		assertEquals(R.style.NoActionBar, day.getThemeResId());
	}

	@Test
	public void aPushIsReadKeyByKeyOnlyWhereTheValueHasTheExpectedType() throws Exception {
		NotificationData full = NotificationData.fromJson(new JSONObject("{\"id\":7,\"title\":{\"text\":{\"fr\":\"Offre\"}},"
				+ "\"icon\":\"gift\",\"tag\":\"fragment_open\",\"data\":{\"parent_fragment\":\"offers_fragment\"}}"));
		assertEquals(7, full.id);
		assertEquals("Offre", full.getTitle().getText("fr"));
		assertEquals("gift", full.icon);
		assertEquals("fragment_open", full.getTag());
		assertEquals("offers_fragment", full.data.getString("parent_fragment"));

		// absent, JSON null and of another type all read as absent
		NotificationData wrong = NotificationData.fromJson(new JSONObject("{\"id\":\"7\",\"title\":\"Offre\",\"icon\":null,"
				+ "\"tag\":5,\"data\":\"{}\"}"));
		// Each field falls back to its own default. The id given as the string "7" gives -1, a
		// plain-string title gives empty text, a null icon and an absent image give "", a number
		// tag gives "none", and data given as a string gives an empty object.
		assertEquals(-1, wrong.id);
		assertEquals("", wrong.getTitle().getText("fr"));
		assertEquals("", wrong.icon);
		assertEquals("", wrong.image);
		assertEquals("none", wrong.getTag());
		assertEquals(0, wrong.data.length());
	}

	/** Taps the night-mode button of the menu's header; the app restarts its main screen. */
	private static NavigationActivity toggleTheme(NavigationActivity main) {
		MenuFragment menu = Steps.tab(main, "menu_fragment");
		Steps.header(menu).findViewById(R.id.display_mode_btn).performClick();
		Steps.idle();
		// The old activity is finishing, which shows that it is replaced and not recreated in
		// place.
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		// The extra "menu_fragment" tells the restarted screen which tab to show, and the lookup
		// by that tag below checks that it did.
		assertEquals("menu_fragment", restart.getStringExtra("request_param"));
		// The activity is built from the captured intent so that its extras reach the new
		// activity.
		NavigationActivity restarted = Robolectric.buildActivity(NavigationActivity.class, restart).setup().get();
		// Idling commits the restarted activity's fragment transactions before the menu fragment
		// is looked up by tag.
		Steps.idle();
		MenuFragment shown = (MenuFragment) restarted.getSupportFragmentManager().findFragmentByTag("menu_fragment");
		ImageView button = Steps.header(shown).findViewById(R.id.display_mode_btn);
		assertEquals(View.VISIBLE, button.getVisibility());
		return restarted;
	}
}
