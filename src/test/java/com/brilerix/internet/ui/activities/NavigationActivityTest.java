package com.brilerix.internet.ui.activities;

import static com.brilerix.internet.ui.activities.UiSteps.awaitDialog;
import static com.brilerix.internet.ui.activities.UiSteps.launch;
import static com.brilerix.internet.ui.activities.UiSteps.started;
import static com.brilerix.internet.ui.activities.UiSteps.tap;
import static com.brilerix.internet.ui.activities.UiSteps.tapRow;
import static com.brilerix.internet.ui.activities.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import app.api.NotificationRegistrar;
import base.util.AppUtils;
import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.ui.activities.otp.CheckActivity;
import com.brilerix.kossayinfo.R;
import harness.StandIn;
import harness.StandInTestRunner;
import operator.OperatorServer;
import testing.Steps;

/**
 * The main screen once logged in: the account loaded at start (refreshing an expired token on
 * the way), logout, shake and win, the theme and the language chosen in the menu.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NavigationActivityTest {

	/** The stand-in's accounts: prepaid on the youth plan (OffreJeune), hybrid on a plain plan. */
	static final String YOUTH = "0661000001";
	static final String HYBRID = "0661000003";

	private OperatorServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
		server.reset();
	}

	@Test
	public void anExpiredTokenIsRefreshedWhileTheLauncherLoadsTheAccount() throws Exception {
		Steps.logIn(server, HYBRID);
		String access = pref("access_token");
		server.expireAccessTokens(HYBRID);

		NavigationActivity activity = started(launch(), NavigationActivity.class);

		assertEquals("800 DA", text(activity, R.id.credit_txt));
		assertEquals("0661 00 00 03", text(activity, R.id.phone_txt));
		assertNotEquals(access, pref("access_token"));
	}

	@Test
	public void logoutUnregistersThePushTokenAndLeadsBackToTheLogin() throws Exception {
		Steps.logIn(server, YOUTH);
		NotificationRegistrar.getInstance().registerToken("push-token-1", 10000);
		assertEquals(1, account(YOUTH).getJSONArray("notification-tokens").length());
		NavigationActivity activity = open(YOUTH);

		tapRow(menu(activity), "Log out");
		awaitDialog(activity, "generic_fragment").getView().findViewById(R.id.positive_btn).performClick();

		SplashActivity splash = started(activity, SplashActivity.class);
		assertNull(pref("mobileNumber"));
		assertEquals(0, account(YOUTH).getJSONArray("notification-tokens").length());
		started(splash, CheckActivity.class);
	}

	@Test
	public void twoShakesWinAProductThatATapSubscribes() throws Exception {
		NavigationActivity activity = open(YOUTH);

		// two jolts 0.4 s apart (the detector reads the wall clock)
		activity.shakeDetector.onSensorChanged(shake());
		Thread.sleep(400);
		activity.shakeDetector.onSensorChanged(shake());
		Steps.await("the prize sheet", () -> activity.shakeSheet.isShowing());
		String prize = activity.prize.getCode();
		assertTrue(prize, prize.startsWith("SHAKE_"));
		assertEquals(activity.prize.name.getText("fr"), text(activity.shakeSheet.getWindow().getDecorView(), R.id.shake_product_name));

		activity.shakeSheet.findViewById(R.id.shake_subscribe_btn).performClick();

		awaitDialog(activity, "operation_success_fragment");
		assertTrue(account(YOUTH).getJSONArray("connected-products").toString().contains("\"" + prize + "\""));
	}

	@Test
	public void theNightToggleRestartsTheShellOnTheMenuInTheOtherTheme() throws Exception {
		NavigationActivity activity = open(HYBRID);
		assertEquals("normal", AppUtils.getNightMode(activity));

		RecyclerView list = menu(activity);
		list.findViewById(R.id.display_mode_btn).performClick();

		assertEquals("night", AppUtils.getNightMode(activity));
		NavigationActivity night = started(activity, NavigationActivity.class);
		assertEquals("menu_fragment", night.currentKey);
		assertEquals(color(night, R.color.colorComponentNight), AppUtils.getThemeColor(night, R.attr.componentBackgroundColor));

		menu(night).findViewById(R.id.display_mode_btn).performClick();
		NavigationActivity day = started(night, NavigationActivity.class);
		assertEquals("normal", AppUtils.getNightMode(day));
		assertEquals(color(day, R.color.colorComponent), AppUtils.getThemeColor(day, R.attr.componentBackgroundColor));
	}

	@Test
	public void theYouthPlanIsShownInItsIzzyThemeWithoutTheToggle() throws Exception {
		NavigationActivity activity = open(YOUTH);

		assertEquals("izzy", AppUtils.getNightMode(activity));
		assertEquals(color(activity, R.color.colorIzzy), AppUtils.getThemeColor(activity, R.attr.colorPrimary));
		assertEquals(View.GONE, menu(activity).findViewById(R.id.display_mode_btn).getVisibility());
	}

	@Test
	public void aLanguageChosenInTheMenuRestartsTheShellInIt() throws Exception {
		NavigationActivity activity = open(YOUTH);
		assertEquals("Offre Jeune", text(menu(activity), R.id.menu_header_profile));

		tapRow(menu(activity), "Languages");
		tapRow(menu(activity), "العربية");

		assertEquals("ar", pref("language_key"));
		NavigationActivity arabic = started(activity, NavigationActivity.class);
		assertEquals("menu_fragment", arabic.currentKey);
		assertEquals("ar", arabic.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("عرض الشباب", text(menu(arabic), R.id.menu_header_profile));
	}

	/** Logs in with the number and starts the app as the launcher does, on its dashboard. */
	private NavigationActivity open(String number) throws Exception {
		Steps.logIn(server, number);
		return started(launch(), NavigationActivity.class);
	}

	/** Taps Menu in the bottom bar; the menu's list with its rows made. */
	private static RecyclerView menu(NavigationActivity activity) {
		if (!"menu_fragment".equals(activity.currentKey)) {
			tap(activity, R.id.nav_menu);
		}
		RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("menu_fragment").getView().findViewById(R.id.menu_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 2400);
		return list;
	}

	/** A jolt of about 3 g, as one movement of a shake gives. */
	private static SensorEvent shake() {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {20f, 5f, 22f}).build();
	}

	private JSONObject account(String number) throws Exception {
		JSONArray accounts = new JSONObject(server.data()).getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.getJSONObject(i).getString("msisdn").equals(AppUtils.toInternational(number))) {
				return accounts.getJSONObject(i);
			}
		}
		throw new AssertionError("no account " + number);
	}

	private static int color(NavigationActivity activity, int id) {
		return ContextCompat.getColor(activity, id);
	}

	private static String pref(String key) {
		return (String) AppUtils.getPreference(AppDelegate.instance, key);
	}
}
