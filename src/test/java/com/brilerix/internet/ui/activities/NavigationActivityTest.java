/*
 * Opens the logged-in shell for two accounts on the server and checks what it does at start and
 * through its menu. At start it loads the account even with an expired token. Logout clears the
 * saved number and the push token, and a later login sees only its own tones. Two accelerometer
 * jolts win a prize that can then be subscribed. The night toggle and a language choice each
 * restart the shell on the menu tab. Each test checks state in two places: the app's preferences
 * or views, and the account data the server holds.
 */
package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.Steps.account;
import static testing.Steps.awaitFragment;
import static testing.Steps.header;
import static testing.Steps.launch;
import static testing.Steps.open;
import static testing.Steps.pref;
import static testing.Steps.started;
import static testing.Steps.tab;
import static testing.Steps.tapRow;
import static testing.Steps.text;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.api.NotificationRegistrar;
import app.remote.jobs.ServiceManager;
import app.ui.fragments.MenuFragment;
import app.ui.fragments.RanatiFragment;
import base.util.AppUtils;
import com.brilerix.internet.ui.activities.otp.CheckActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The main screen once logged in: the account loaded at start (refreshing an expired token on
 * the way), logout, shake and win, the theme and the language chosen in the menu.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NavigationActivityTest extends StandInBase {

	/** The stand-in's accounts: prepaid on the youth plan (OffreJeune), hybrid on a plain plan. */
	static final String YOUTH = "0661000001";
	static final String HYBRID = "0661000003";

	@Test
	public void anExpiredTokenIsRefreshedWhileTheLauncherLoadsTheAccount() throws Exception {
		// The login is made directly, and the tokens are expired afterwards, so the launcher's
		// first account request meets an expired access token.
		Steps.logIn(server, HYBRID);
		// The saved token is kept here so the test can later show that it was replaced.
		String access = pref("access_token");
		server.expireAccessTokens(HYBRID);

		// The app is started from its launcher rather than by opening the shell directly, so the
		// whole start path runs.
		NavigationActivity activity = started(launch(), NavigationActivity.class);

		// The credit and the spaced phone number show that the account loaded despite the expired
		// token.
		assertEquals("800 DA", text(activity, R.id.credit_txt));
		assertEquals("0661 00 00 03", text(activity, R.id.phone_txt));
		// A different stored token shows the refresh took place.
		assertNotEquals(access, pref("access_token"));
	}

	@Test
	public void logoutUnregistersThePushTokenAndLeadsBackToTheLogin() throws Exception {
		Steps.logIn(server, YOUTH);
		NotificationRegistrar.getInstance().registerToken("push-token-1", 10000);
		// The server holds exactly one push token for the account before logout.
		assertEquals(1, account(server, YOUTH).getJSONArray("notification-tokens").length());
		ServiceManager.instance = null;
		NavigationActivity activity = open(server, YOUTH);
		// Before logout this account's own tone is listed; the last step checks that the next
		// account does not see it.
		assertTrue(Steps.listShows(tones(activity), "Ya Rayah"));

		MenuFragment menu = tab(activity, "menu_fragment");
		tapRow(menu.menuList, menu.getString(R.string.menu_option_logout));
		// Logout asks for confirmation in a dialog, and its positive button confirms.
		awaitFragment(activity, "generic_fragment").getView().findViewById(R.id.positive_btn).performClick();

		SplashActivity splash = started(activity, SplashActivity.class);
		// After logout the saved number is gone and the server holds no push token for the
		// account.
		assertNull(pref("mobileNumber"));
		assertEquals(0, account(server, YOUTH).getJSONArray("notification-tokens").length());
		// The splash screen then leads on to the login check screen.
		started(splash, CheckActivity.class);
		// the next login starts afresh: the tones tab shows that account's own (none)
		assertFalse(Steps.listShows(tones(open(server, HYBRID)), "Ya Rayah"));
	}

	/** The account's own tones on the ring-back tones tab, once loaded. */
	private static RecyclerView tones(NavigationActivity activity) {
		// The tones list is a page inside the service tab, so both fragment tags are given.
		RanatiFragment ranati = tab(activity, "service_fragment", "ranati_fragment");
		// The list is read only once refreshing has stopped and the categories adapter holds 3
		// items, so it is never checked halfway through a load.
		Steps.await("the tones", () -> !ranati.refreshLayout.isRefreshing() && ranati.categoriesList.getAdapter().getItemCount() == 3);
		return ranati.tonesList;
	}

	@Test
	public void twoShakesWinAProductThatATapSubscribes() throws Exception {
		NavigationActivity activity = open(server, YOUTH);

		// two jolts 0.4 s apart (the detector reads the wall clock)
		activity.shakeDetector.onSensorChanged(shake());
		// The wait is a real 0.4 s sleep because the detector times jolts by the wall clock, not
		// by the test's scheduler.
		Thread.sleep(400);
		activity.shakeDetector.onSensorChanged(shake());
		Steps.await("the prize sheet", () -> activity.shakeSheet.isShowing());
		String prize = activity.prize.getCode();
		// Prize codes start with SHAKE_, and the code is passed as the message if the assertion
		// fails.
		assertTrue(prize, prize.startsWith("SHAKE_"));
		// The sheet shows the prize's name in French.
		assertEquals(activity.prize.name.getText("fr"), text(activity.shakeSheet.getWindow().getDecorView(), R.id.shake_product_name));

		activity.shakeSheet.findViewById(R.id.shake_subscribe_btn).performClick();

		awaitFragment(activity, "operation_success_fragment");
		// The code is matched together with its quotes, so a longer product code that merely
		// contains it cannot satisfy the check.
		assertTrue(account(server, YOUTH).getJSONArray("connected-products").toString().contains("\"" + prize + "\""));
	}

	@Test
	public void theNightToggleRestartsTheShellOnTheMenuInTheOtherTheme() throws Exception {
		NavigationActivity activity = open(server, HYBRID);
		// The hybrid account starts in the normal theme, so the toggle switches it to night.
		assertEquals("normal", AppUtils.getNightMode(activity));

		header(tab(activity, "menu_fragment")).findViewById(R.id.display_mode_btn).performClick();

		assertEquals("night", AppUtils.getNightMode(activity));
		// The toggle recreates the shell, and the new instance reopens on the menu tab.
		NavigationActivity night = started(activity, NavigationActivity.class);
		assertEquals("menu_fragment", night.currentKey);
		// The component background colour resolved from the theme must be the night colour, not
		// just the saved mode.
		assertEquals(color(night, R.color.colorComponentNight), AppUtils.getThemeColor(night, R.attr.componentBackgroundColor));

		// A second tap on the toggle goes back to normal in the same way.
		header(tab(night, "menu_fragment")).findViewById(R.id.display_mode_btn).performClick();
		NavigationActivity day = started(night, NavigationActivity.class);
		assertEquals("normal", AppUtils.getNightMode(day));
		assertEquals(color(day, R.color.colorComponent), AppUtils.getThemeColor(day, R.attr.componentBackgroundColor));
	}

	@Test
	public void theYouthPlanIsShownInItsIzzyThemeWithoutTheToggle() throws Exception {
		NavigationActivity activity = open(server, YOUTH);

		// The youth plan is shown in the izzy mode, its primary colour comes from that mode, and
		// the menu header hides the night toggle.
		assertEquals("izzy", AppUtils.getNightMode(activity));
		assertEquals(color(activity, R.color.colorIzzy), AppUtils.getThemeColor(activity, R.attr.colorPrimary));
		assertEquals(View.GONE, header(tab(activity, "menu_fragment")).findViewById(R.id.display_mode_btn).getVisibility());
	}

	@Test
	public void aLanguageChosenInTheMenuRestartsTheShellInIt() throws Exception {
		NavigationActivity activity = open(server, YOUTH);
		MenuFragment menu = tab(activity, "menu_fragment");
		assertEquals("Offre Jeune", text(header(menu), R.id.menu_header_profile));

		// This taps the languages row and then the Arabic choice in it.
		tapRow(menu.menuList, menu.getString(R.string.menu_option_languages), "العربية");

		// The choice is saved, and the restarted shell runs with an Arabic configuration locale.
		assertEquals("ar", pref("language_key"));
		NavigationActivity arabic = started(activity, NavigationActivity.class);
		assertEquals("menu_fragment", arabic.currentKey);
		assertEquals("ar", arabic.getResources().getConfiguration().getLocales().get(0).getLanguage());
		MenuFragment arabicMenu = tab(arabic, "menu_fragment");
		// The plan name and the logout label appear in Arabic, which shows that the resources were
		// reloaded and the text was not only saved.
		assertEquals("عرض الشباب", text(header(arabicMenu), R.id.menu_header_profile));
		assertTrue(Steps.listShows(arabicMenu.menuList, "تسجيل الخروج"));

		// The menu labels are now Arabic, so the rows are found by their Arabic labels.
		tapRow(arabicMenu.menuList, "اللغات", "Français");
		NavigationActivity french = started(arabic, NavigationActivity.class);
		MenuFragment frenchMenu = tab(french, "menu_fragment");
		assertTrue(Steps.listShows(frenchMenu.menuList, "Se déconnecter"));
	}

	/** A jolt of about 3 g, as one movement of a shake gives. */
	private static SensorEvent shake() {
		// The vector (20, 5, 22) has a magnitude of sqrt(400 + 25 + 484), about 30.1 m/s², which
		// is about 3.1 g.
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {20f, 5f, 22f}).build();
	}

	private static int color(NavigationActivity activity, int id) {
		return ContextCompat.getColor(activity, id);
	}
}
