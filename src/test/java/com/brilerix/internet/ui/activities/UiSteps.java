package com.brilerix.internet.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import testing.Steps;

/**
 * What a person does on the app's screens and what they see there: typing, tapping, the screen
 * the app opens next, the texts a screen shows (its window and the dialogs over it).
 */
public final class UiSteps {

	private UiSteps() {
	}

	/** Starts the launcher, as tapping the app's icon does. */
	public static SplashActivity launch() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Waits until the activity starts one of the class, then creates that screen from the intent. */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent[] next = new Intent[1];
		Steps.await(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next[0]).setup().get();
		idle();
		return activity;
	}

	public static void type(Activity activity, int id, String text) {
		EditText field = activity.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Gives the list the screen's size, so that it makes its rows, and taps the row showing text. */
	public static void tapRow(RecyclerView list, String text) {
		View screen = list.getRootView();
		list.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(Math.max(screen.getHeight(), 2000), View.MeasureSpec.EXACTLY));
		list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleTexts(list.getChildAt(i)).contains(text)) {
				list.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + visibleTexts(list));
	}

	/** The dialog fragment shown under tag in the manager or one of its fragments' managers. */
	public static DialogFragment dialog(FragmentManager manager, String tag) {
		Fragment found = manager.findFragmentByTag(tag);
		if (found instanceof DialogFragment && found.isAdded()) {
			return (DialogFragment) found;
		}
		for (Fragment fragment : manager.getFragments()) {
			DialogFragment inner = fragment.isAdded() ? dialog(fragment.getChildFragmentManager(), tag) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Waits for the dialog under tag anywhere on the screen. */
	public static DialogFragment awaitDialog(FragmentActivity activity, String tag) {
		DialogFragment[] found = new DialogFragment[1];
		Steps.await(tag, () -> (found[0] = dialog(activity.getSupportFragmentManager(), tag)) != null && found[0].getView() != null);
		return found[0];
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

	/** The views a person sees on the screen: the activity's window, then each dialog shown over it. */
	public static List<View> windows(FragmentActivity activity) {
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
