package com.brilerix.internet.ui.activities;

import static testing.Steps.awaitFragment;
import static testing.Steps.launch;
import static testing.Steps.listShows;
import static testing.Steps.row;
import static testing.Steps.started;
import static testing.Steps.tab;
import static testing.Steps.tap;
import static testing.Steps.tapRow;
import static testing.Steps.type;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import app.ui.dialog.ChargeDialog;
import app.ui.fragments.MenuFragment;
import app.ui.fragments.OffersFragment;
import com.brilerix.internet.ui.activities.otp.CheckActivity;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The README's start command ({@code mvn -q test -Pstart}; not part of {@code mvn -q test}): the
 * app run under Robolectric against the operator's stand-in, as a person uses it. It taps the
 * app's icon, logs in with a number of the stand-in's data (or -Dstart.number) and the code the
 * stand-in sent to it, and reaches the dashboard. After each step it prints what the screen shows
 * (the shown texts of its view tree and of the dialogs over it) and draws the screen into
 * target/screens/NN-name.png (Robolectric's native graphics). The app's own log (stack traces it
 * prints) goes to target/screens/app.log.
 * <p>
 * A step acts on the screen, then calls {@link #show}; further screens from the dashboard are
 * added as further steps in {@link #start()}.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp extends StandInBase {

	private static final File SCREENS = new File("target/screens");

	private PrintStream out;
	private PrintStream err;
	private int screens;

	@Before
	public void setUp() throws Exception {
		SCREENS.mkdirs();
		for (File old : SCREENS.listFiles()) {
			old.delete();
		}
		out = System.out;
		err = System.err;
		PrintStream log = new PrintStream(new FileOutputStream(new File(SCREENS, "app.log")), true, "UTF-8");
		System.setOut(log);
		System.setErr(log);
	}

	@After
	public void tearDown() {
		System.out.close();
		System.setOut(out);
		System.setErr(err);
	}

	@Test
	public void start() throws Exception {
		String number = System.getProperty("start.number", firstNumber());
		out.println("Operator stand-in on https://selfcare.example (port " + server.port() + "); logging in as " + number);

		CheckActivity login = openTheApp();
		login = askForACode(login, number);
		NavigationActivity home = logIn(login, server.lastOtp(number));
		// next steps start from the dashboard (home)
		// the prepaid account
		takeTheFlashBonus(home);
		seeTheValidityOfAPackage(home);
		subscribeToAnOffer(home);
		takeAnOfferAgainFromTheHistory(home);
		browseTheCatalogue(home);
		rechargeWithAScratchCard(home);
		topUpByCard(home);
		takeACreditAdvance(home);
		// payABill logs out and in as the postpaid account: steps for the prepaid account go above it
		home = payABill(home);
	}

	/** Taps the app's icon: the launcher, without a login, opens the login screen. */
	CheckActivity openTheApp() throws Exception {
		SplashActivity splash = launch();
		show("splash", splash);
		CheckActivity login = started(splash, CheckActivity.class);
		show("login", login);
		return login;
	}

	/** Types the number and taps Send: the stand-in sends a code by SMS, the screen asks for it. */
	CheckActivity askForACode(CheckActivity login, String number) throws Exception {
		type(login, R.id.number_input, number);
		tap(login, R.id.number_send_btn);
		Steps.await("the code step", () -> login.codeLayout.getVisibility() == View.VISIBLE);
		show("code", login);
		return login;
	}

	/** Types the code the SMS gave and taps Send: the account loads and the dashboard opens. */
	NavigationActivity logIn(CheckActivity login, String code) throws Exception {
		out.println("(the SMS says: " + code + ")");
		type(login, R.id.code_input, code);
		tap(login, R.id.code_send_btn);
		NavigationActivity home = started(login, NavigationActivity.class);
		show("dashboard", home);
		return home;
	}

	/** Prints the screen's shown texts and writes its picture as target/screens/NN-name.png. */
	void show(String name, FragmentActivity activity) throws Exception {
		Steps.idle();
		screens++;
		File png = new File(SCREENS, String.format("%02d-%s.png", screens, name));
		out.println();
		out.println(String.format("== %d. %s (%s) ==", screens, name, activity.getClass().getSimpleName()));
		List<View> windows = windows(activity);
		for (int i = 0; i < windows.size(); i++) {
			if (i > 0) {
				out.println("  -- dialog --");
			}
			for (String text : Steps.visibleTexts(windows.get(i))) {
				out.println("  " + text);
			}
		}
		draw(windows, png);
		out.println("  [picture: " + png.getPath() + "]");
	}

	/** The views a person sees on the screen: the activity's window, then each dialog shown over it. */
	static List<View> windows(FragmentActivity activity) {
		List<View> windows = new ArrayList<>();
		windows.add(activity.getWindow().getDecorView());
		addDialogs(activity.getSupportFragmentManager(), windows);
		return windows;
	}

	private static void addDialogs(FragmentManager manager, List<View> windows) {
		for (Fragment fragment : manager.getFragments()) {
			if (!fragment.isAdded()) {
				continue;
			}
			if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing()) {
				windows.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
			}
			addDialogs(fragment.getChildFragmentManager(), windows);
		}
	}

	/** Draws the window and, dimmed behind them, the dialogs over it, as the screen shows them. */
	static void draw(List<View> windows, File png) throws Exception {
		View screen = windows.get(0);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		screen.draw(canvas);
		for (View dialog : windows.subList(1, windows.size())) {
			canvas.drawColor(0x99000000);
			int[] at = new int[2];
			dialog.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			dialog.draw(canvas);
			canvas.restore();
		}
		try (OutputStream file = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
	}

	/** The first account of the stand-in's data, as a person types the number (0XXXXXXXXX). */
	String firstNumber() throws Exception {
		String msisdn = new JSONObject(server.data()).getJSONArray("accounts").getJSONObject(0).getString("msisdn");
		return "0" + msisdn.substring(3);
	}

	// ---- steps from the dashboard ----

	/** The free flash bonus offered over the dashboard; Confirm adds it. */
	void takeTheFlashBonus(NavigationActivity home) throws Exception {
		tap(awaitFragment(home, "bonus_confirmation_fragment").getView(), R.id.confirm_btn);
		DialogFragment success = awaitFragment(home, "operation_success_fragment");
		show("flash bonus taken", home);
		tap(success.getView(), R.id.cancel_btn);
	}

	/** The packages pager; a tap on the validity ring of the first package shows its end date. */
	void seeTheValidityOfAPackage(NavigationActivity home) throws Exception {
		tap(home, R.id.item_consultation_time);
		show("package validity", home);
	}

	/** Offers ▸ Internet ▸ "Pass 1 Go": its sheet, then Confirm subscribes and debits 500 DA. */
	void subscribeToAnOffer(NavigationActivity home) throws Exception {
		OffersFragment offers = tab(home, "offers_fragment");
		Steps.tapTab(offers.tabLayout, "Internet");
		tapRow(offers.recyclerView, "Pass 1 Go");
		DialogFragment sheet = awaitFragment(home, "offer_confirmation_fragment");
		show("offer", home);
		tap(sheet.getView(), R.id.confirm_btn);
		DialogFragment success = awaitFragment(home, "operation_success_fragment");
		show("offer subscribed", home);
		tap(success.getView(), R.id.cancel_btn);
		tap(home, R.id.nav_home);
	}

	/** "See more" opens the history; the re-activation icon of "Mix 1000" takes it again. */
	void takeAnOfferAgainFromTheHistory(NavigationActivity home) throws Exception {
		tap(home, R.id.plus_btn);
		HistoryActivity history = started(home, HistoryActivity.class);
		Steps.await("the history", () -> listShows(history.recyclerView, "Mix 1000"));
		row(history.recyclerView, "Mix 1000").findViewById(R.id.item_reactivation).performClick();
		DialogFragment sheet = awaitFragment(history, "offer_confirmation_fragment");
		tap(sheet.getView(), R.id.confirm_btn);
		DialogFragment success = awaitFragment(history, "operation_success_fragment");
		show("history, offer taken again", history);
		tap(success.getView(), R.id.cancel_btn);
		history.finish();
	}

	/** Menu ▸ Our offers: the catalogue by category; a tap on an offer shows its bundles. */
	void browseTheCatalogue(NavigationActivity home) throws Exception {
		MenuFragment menu = tab(home, "menu_fragment");
		tapRow(menu.menuList, home.getString(R.string.menu_option_our_offers));
		CatalogActivity catalog = started(home, CatalogActivity.class);
		Steps.await("the mixed offers", () -> listShows(catalog.recyclerView, "Mix 1000"));
		catalog.tabLayout.getTabAt(2).view.performClick();
		Steps.await("the data offers", () -> listShows(catalog.recyclerView, "Pass 1 Go"));
		tapRow(catalog.recyclerView, "Pass 1 Go");
		listShows(catalog.recyclerView, "Pass 1 Go");
		show("catalogue", catalog);
		catalog.finish();
		tap(home, R.id.nav_home);
	}

	/** Recharge ▸ card: the 14 digits of a scratch card typed, then Confirm credits it. */
	void rechargeWithAScratchCard(NavigationActivity home) throws Exception {
		ChargeDialog charge = Steps.recharge(tab(home, "home_fragment"), 1);
		Steps.typeCardCode(charge, "12345678901234");
		show("scratch card typed", home);
		tap(charge.getView(), R.id.confirm_btn);
		DialogFragment success = awaitFragment(home, "operation_success_fragment");
		show("scratch card credited", home);
		tap(success.getView(), R.id.cancel_btn);
	}

	/** Recharge ▸ e-payment: the amount, the card and the terms, then the order's payment page. */
	void topUpByCard(NavigationActivity home) throws Exception {
		ChargeDialog charge = Steps.recharge(tab(home, "home_fragment"), 0);
		tap(charge.getView(), R.id.eflexy_confirm_btn);
		pay(home, R.id.cib_btn, "e-payment");
	}

	/** Recharge ▸ credit advance: the 100 DA advance taken. */
	void takeACreditAdvance(NavigationActivity home) throws Exception {
		ChargeDialog charge = Steps.recharge(tab(home, "home_fragment"), 2);
		show("credit advance", home);
		tap(charge.getView(), charge.tranquiloViewIds.get(0));
		DialogFragment success = awaitFragment(home, "operation_success_fragment");
		show("credit advance granted", home);
		tap(success.getView(), R.id.cancel_btn);
	}

	/**
	 * Bills are a postpaid line's: Menu ▸ Logout, then the stand-in's postpaid account logs in
	 * (0661000002); its Recharge opens the unpaid bills, and Pay one leads to the payment page of its
	 * order. Returns the postpaid account's dashboard.
	 */
	NavigationActivity payABill(NavigationActivity home) throws Exception {
		MenuFragment menu = tab(home, "menu_fragment");
		tapRow(menu.menuList, home.getString(R.string.menu_option_logout));
		tap(awaitFragment(home, "generic_fragment").getView(), R.id.positive_btn);
		CheckActivity login = started(started(home, SplashActivity.class), CheckActivity.class);
		login = askForACode(login, "0661000002");
		NavigationActivity postpaid = logIn(login, server.lastOtp("0661000002"));
		tap(postpaid, R.id.recharge_btn);
		InvoicesActivity invoices = started(postpaid, InvoicesActivity.class);
		Steps.await("the unpaid bills", () -> listShows(invoices.recyclerView, invoices.getString(R.string.display_bill_number, "INV-2026-11-0002")));
		show("bills", invoices);
		invoices.recyclerView.getChildAt(1).findViewById(R.id.invoice_pay).performClick();
		pay(invoices, R.id.poste_btn, "bill payment");
		invoices.finish();
		return postpaid;
	}

	/** The payment sheet over the screen: the card and the terms (shown as name), then Confirm opens the order's payment page. */
	void pay(FragmentActivity screen, int card, String name) throws Exception {
		DialogFragment payment = awaitFragment(screen, "invoices_payment_fragment");
		tap(payment.getView(), card);
		tap(payment.getView(), R.id.epaiement_check_terms);
		show(name, screen);
		tap(payment.getView(), R.id.confirm_btn);
		WebViewActivity page = started(screen, WebViewActivity.class);
		show("payment page", page);
		out.println("(the page: " + page.webView.getUrl() + ")");
		page.finish();
	}
}
