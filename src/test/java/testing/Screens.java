package testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.SplashActivity;

import operator.OperatorServer;

/**
 * What a person does on the screens: logs in and opens the app on its dashboard, finds what a
 * screen shows, taps a row of a list.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * Logs in with the number, then starts the app as the launcher does: SplashActivity loads the
	 * account and opens NavigationActivity, which shows the dashboard (home_fragment).
	 */
	public static NavigationActivity dashboard(OperatorServer server, String number) throws Exception {
		Steps.logIn(server, number);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		Steps.await("the account loaded by the splash screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(NavigationActivity.class.getName(), next[0].getComponent().getClassName());
		NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, next[0]).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return activity;
	}

	/** Gives the view its size on a 1080 × 1920 screen, so that lists and pagers make their rows. */
	public static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 1920);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the row of the list that shows the text. */
	public static void tapRow(RecyclerView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (shows(row, text)) {
				row.performClick();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			seen.append(" [").append(texts(list.getChildAt(i))).append("]");
		}
		throw new AssertionError("no row shows " + text + "; rows:" + seen);
	}

	/** Whether the view or one of its descendants is a shown text view with that text. */
	public static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				&& view.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shown texts in the view, for a failure's message. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "; ";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** The text of the text view id in view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The fragment shown under tag, waiting for the app's workers until it is there. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T awaitFragment(FragmentManager manager, String tag) {
		Fragment[] found = new Fragment[1];
		Steps.await(tag, () -> (found[0] = manager.findFragmentByTag(tag)) != null && found[0].getView() != null);
		return (T) found[0];
	}

	/** The stand-in's account of the msisdn (213…), as it stands now. */
	public static JSONObject account(OperatorServer server, String msisdn) throws Exception {
		JSONArray accounts = new JSONObject(server.data()).getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (msisdn.equals(accounts.getJSONObject(i).getString("msisdn"))) {
				return accounts.getJSONObject(i);
			}
		}
		throw new AssertionError("no account " + msisdn);
	}
}
