package app.ui.fragments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.SplashActivity;
import com.brilerix.kossayinfo.R;

import operator.OperatorServer;
import testing.Steps;

/**
 * The main screen and its menu as a person reaches them: logged in, the splash loads the account
 * and opens the main screen, the bottom bar's menu button shows the menu.
 */
public final class MenuScreen {

	private MenuScreen() {
	}

	/** Logs the number in and gives the main screen the splash opens once the account is loaded. */
	public static NavigationActivity mainScreen(OperatorServer server, String number) throws Exception {
		Steps.logIn(server, number);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] next = new Intent[1];
		Steps.await("the splash to open the main screen",
				() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
		// the splash finished itself: it goes as it would on a device
		splash.pause().stop().destroy();
		return Robolectric.buildActivity(NavigationActivity.class, next[0]).setup().get();
	}

	/** The menu after a tap on the bottom bar's menu button. */
	public static MenuFragment menu(NavigationActivity activity) {
		activity.findViewById(R.id.nav_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MenuFragment menu = (MenuFragment) activity.getSupportFragmentManager().findFragmentByTag("menu_fragment");
		assertNotNull(menu);
		layOut(menu.menuList);
		return menu;
	}

	/** Taps the menu rows with these labels one after the other (a parent expands its children). */
	public static void tap(MenuFragment menu, String... labels) {
		for (String label : labels) {
			layOut(menu.menuList);
			View row = row(menu.menuList, label);
			assertNotNull("no menu row " + label, row);
			row.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		layOut(menu.menuList);
	}

	/** The row of the list whose menu_text reads label, or null. */
	public static View row(RecyclerView list, String label) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			TextView text = child.findViewById(R.id.menu_text);
			if (text != null && label.contentEquals(text.getText())) {
				return child;
			}
		}
		return null;
	}

	/** The header row (position 0). */
	public static View header(MenuFragment menu) {
		layOut(menu.menuList);
		RecyclerView.ViewHolder holder = menu.menuList.findViewHolderForAdapterPosition(0);
		assertNotNull(holder);
		return holder.itemView;
	}

	/** Waits for the dialog of the tag among the fragment manager's fragments and gives its view. */
	public static View dialog(FragmentManager manager, String tag) {
		Fragment[] found = new Fragment[1];
		Steps.await("the dialog " + tag, () -> {
			found[0] = manager.findFragmentByTag(tag);
			return found[0] instanceof DialogFragment && found[0].isResumed() && found[0].getView() != null;
		});
		return found[0].getView();
	}

	/** Text of a TextView of the view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types the text into the field of the view. */
	public static void type(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	/** Measures and lays out a view at a phone's size, so that lists make their rows. */
	public static void layOut(View view) {
		View root = view.getRootView() instanceof ViewGroup ? view.getRootView() : view;
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}
}
