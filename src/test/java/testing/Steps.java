package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.api.ApiClient;
import app.api.ResultCode;
import app.api.ResultListener;
import app.home.cards.CardAdapter;
import app.remote.jobs.ServiceManager;
import app.ui.dialog.BonusDialogFragment;
import app.ui.dialog.ChargeDialog;
import app.ui.fragments.DashboardFragment;
import app.ui.fragments.MenuFragment;
import app.ui.services.TabFragment;
import base.util.AppUtils;
import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.SplashActivity;
import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;
import operator.OperatorServer;

/**
 * The steps the tests share: what a person does on the app's screens (logs in, opens the app, a
 * tab, taps, types) and what they see there, waiting for the app's worker threads while the main
 * looper runs what they post; and the app's and the stand-in's state to assert.
 */
public final class Steps {

	private Steps() {
	}

	// ---- logging in, opening the app and its screens ----

	/** Asks the stand-in for a code for the number and logs in with it, through the app's ApiClient. */
	public static void logIn(OperatorServer server, String number) throws Exception {
		assertTrue(ApiClient.getInstance().registerNumber(number));
		assertTrue(ApiClient.getInstance().verifyOtp(number, server.lastOtp(number)));
	}

	/**
	 * Logs in with the number, then starts the app as the launcher does: SplashActivity loads the
	 * account and opens NavigationActivity on its dashboard (home_fragment).
	 */
	public static NavigationActivity open(OperatorServer server, String number) throws Exception {
		logIn(server, number);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent main = next(splash.get(), NavigationActivity.class);
		// the splash finished itself: it goes as it would on a device
		splash.pause().stop().destroy();
		return create(NavigationActivity.class, main);
	}

	/** Starts the launcher, as tapping the app's icon does. */
	public static SplashActivity launch() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Waits until the screen starts one of the class, then creates that screen from the intent. */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		return create(type, next(from, type));
	}

	private static Intent next(Activity from, Class<?> type) {
		Intent[] next = new Intent[1];
		await(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static <T extends Activity> T create(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The main screen's tab of the key (home_fragment … menu_fragment), its bottom bar button tapped. */
	public static <T extends Fragment> T tab(NavigationActivity activity, String key) {
		if (!key.equals(activity.currentKey)) {
			tap(activity, NavigationActivity.ITEM_IDS[NavigationActivity.KEYS.indexOf(key)]);
		}
		return awaitFragment(activity, key);
	}

	/** Taps the tab parentKey (service_fragment, sharing_fragment), then its tab of the key; gives its screen. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T tab(NavigationActivity activity, String parentKey, String key) {
		TabFragment parent = tab(activity, parentKey);
		TabLayout.Tab[] tab = new TabLayout.Tab[1];
		await("the tab " + key, () -> {
			for (int i = 0; i < parent.tabLayout.getTabCount(); i++) {
				if (key.equals(parent.tabLayout.getTabAt(i).getTag())) {
					tab[0] = parent.tabLayout.getTabAt(i);
				}
			}
			return tab[0] != null;
		});
		tab[0].view.performClick();
		String pageTag = "android:switcher:" + R.id.pager + ":" + tab[0].getPosition();
		Fragment[] page = new Fragment[1];
		await(key + " on display", () -> {
			layout(activity.getWindow().getDecorView());
			page[0] = parent.getChildFragmentManager().findFragmentByTag(pageTag);
			return page[0] != null && page[0].isResumed() && page[0].getView() != null;
		});
		return (T) page[0];
	}

	/** Taps the tab whose title is the text. */
	public static void tapTab(TabLayout tabs, String title) {
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (title.contentEquals(tabs.getTabAt(i).getText())) {
				tabs.getTabAt(i).view.performClick();
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** Taps the dashboard's bonus card of the service item's code (MGM, BIPSMS, WALKWINV2, SCANWIN). */
	public static void tapCard(DashboardFragment home, String code) {
		RecyclerView cards = home.getView().findViewById(R.id.bonus_container);
		await("the bonus cards", () -> cards.getAdapter() instanceof CardAdapter);
		layout(cards);
		CardAdapter adapter = (CardAdapter) cards.getAdapter();
		for (int i = 0; i < adapter.items.size(); i++) {
			if (code.equals(adapter.items.get(i).code)) {
				cards.getLayoutManager().findViewByPosition(i).findViewById(R.id.bonus_img).performClick();
				return;
			}
		}
		throw new AssertionError("no bonus card " + code);
	}

	/**
	 * Taps the dashboard's recharge button and the sheet's tab (0 e-payment, 1 card, 2 credit
	 * advance); the free bonus offered at start, if it shows, is declined first.
	 */
	public static ChargeDialog recharge(DashboardFragment home, int tab) {
		BonusDialogFragment bonus = (BonusDialogFragment) home.getChildFragmentManager().findFragmentByTag("bonus_confirmation_fragment");
		if (bonus != null) {
			bonus.getView().findViewById(R.id.cancel_btn).performClick();
		}
		home.getView().findViewById(R.id.recharge_btn).performClick();
		ChargeDialog charge = awaitFragment(home.getChildFragmentManager(), "charge_fragment");
		charge.tabLayout.getTabAt(tab).view.performClick();
		idle();
		return charge;
	}

	/** Types the 14 digits of a scratch card into the recharge sheet's card tab. */
	public static void typeCardCode(ChargeDialog charge, String code) {
		int[] ids = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6, R.id.et7, R.id.et8, R.id.et9,
				R.id.et10, R.id.et11, R.id.et12, R.id.et13, R.id.et14};
		for (int i = 0; i < ids.length; i++) {
			((EditText) charge.getView().findViewById(ids[i])).setText(code.substring(i, i + 1));
		}
	}

	/** The menu's header row (position 0). */
	public static View header(MenuFragment menu) {
		layout(menu.menuList);
		RecyclerView.ViewHolder holder = menu.menuList.findViewHolderForAdapterPosition(0);
		assertNotNull(holder);
		return holder.itemView;
	}

	// ---- what a person does and sees ----

	/** Types the text into the field id, as a person does after tapping it. */
	public static void type(View root, int id, String text) {
		TextView field = root.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	public static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	public static void tap(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	public static void tap(Activity activity, int id) {
		tap(activity.getWindow().getDecorView(), id);
	}

	/** Taps the row of the list that shows the text, then the one showing the next text (a menu parent opens its rows). */
	public static void tapRow(RecyclerView list, String... texts) {
		for (String text : texts) {
			row(list, text).performClick();
			idle();
		}
	}

	/** The row of the list that shows the text. */
	public static View row(RecyclerView list, String text) {
		layOutRows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text + " in " + visibleTexts(list));
	}

	/** Whether a row of the list shows the text. */
	public static boolean listShows(RecyclerView list, String text) {
		layOutRows(list);
		return shows(list, text);
	}

	/** Gives the list its screen's width and at least 2000 pixels' height, so that it makes the rows a person scrolls through. */
	private static void layOutRows(RecyclerView list) {
		View screen = list.getRootView();
		list.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(Math.max(screen.getHeight(), 2000), View.MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
	}

	/** The row at the position, scrolled to. */
	public static View row(RecyclerView list, int position) {
		layout(list.getRootView());
		list.scrollToPosition(position);
		layout(list.getRootView());
		View row = list.getLayoutManager().findViewByPosition(position);
		assertNotNull("no row " + position, row);
		return row;
	}

	/**
	 * Gives the view its size on a 1080 × 1920 screen, so that lists and pagers make their rows
	 * (after what the main looper has to run, which may lay the window out at its own size).
	 */
	public static void layout(View view) {
		idle();
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Whether the view shows the text (itself or one of its descendants). */
	public static boolean shows(View view, String text) {
		return visibleTexts(view).contains(text);
	}

	/** The texts the view shows, in the order of its tree: one a line; an empty field shows its hint. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView field = (TextView) view;
			String text = field.getText().toString().trim();
			if (text.isEmpty() && view instanceof EditText && field.getHint() != null) {
				text = "[" + field.getHint() + "]";
			}
			if (!text.isEmpty()) {
				texts.add(text.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * The fragment or dialog shown under the tag in the manager or one of its fragments' managers,
	 * waiting for the app's workers until it is there.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T awaitFragment(FragmentManager manager, String tag) {
		Fragment[] found = new Fragment[1];
		await(tag, () -> (found[0] = find(manager, tag)) != null && found[0].getView() != null);
		return (T) found[0];
	}

	public static <T extends Fragment> T awaitFragment(FragmentActivity activity, String tag) {
		return awaitFragment(activity.getSupportFragmentManager(), tag);
	}

	private static Fragment find(FragmentManager manager, String tag) {
		Fragment found = manager.findFragmentByTag(tag);
		if (found != null && found.isAdded()) {
			return found;
		}
		for (Fragment fragment : manager.getFragments()) {
			Fragment inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), tag) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	// ---- waiting for the app's workers ----

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fresh start of the tones (as when the tab first shows): the service, tones and catalogue. */
	public static void loadTones() {
		ServiceManager.instance = null;
		AtomicBoolean done = new AtomicBoolean();
		ServiceManager.getInstance().loadData(new ResultListener() {
			@Override
			public void onResult(ResultCode resultCode) {
			}

			@Override
			public void onFinished() {
				done.set(true);
			}
		});
		await("the tones", done::get);
	}

	// ---- the app's and the stand-in's state ----

	/** The app's stored setting of the key. */
	@SuppressWarnings("unchecked")
	public static <T> T pref(String key) {
		return (T) AppUtils.getPreference(AppDelegate.instance, key);
	}

	/** The stand-in's account of the number (0661000001 or 213661000001), as it stands now. */
	public static JSONObject account(OperatorServer server, String number) {
		String msisdn = number.startsWith("0") ? "213" + number.substring(1) : number;
		try {
			JSONArray accounts = new JSONObject(server.data()).getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				if (msisdn.equals(accounts.getJSONObject(i).getString("msisdn"))) {
					return accounts.getJSONObject(i);
				}
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no account " + msisdn);
	}

	/** The tone ids of one of the account's tone lists ("owned", "presents"), comma-separated. */
	public static String toneIds(JSONObject account, String list) {
		StringBuilder ids = new StringBuilder();
		try {
			JSONArray tones = account.getJSONObject("rbt").getJSONArray(list);
			for (int i = 0; i < tones.length(); i++) {
				ids.append(i == 0 ? "" : ",").append(tones.getJSONObject(i).getString("tone-id"));
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return ids.toString();
	}
}
