package com.brilerix.internet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import com.brilerix.internet.ui.activities.HistoryActivity;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * The open screens are closed after ten minutes in the background; coming back to the app
 * before that stops the countdown.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppDelegateTest extends StandInBase {

	@Test
	public void screensLeftTenMinutesInTheBackgroundAreClosed() throws Exception {
		Steps.logIn(server, "0661000001");
		ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();

		hide(screen);
		background(Duration.ofMinutes(9));
		assertFalse(screen.get().isFinishing());

		// back before the ten minutes are up: the countdown stops
		screen.restart().resume();
		background(Duration.ofMinutes(10));
		assertFalse(screen.get().isFinishing());

		hide(screen);
		background(Duration.ofMinutes(10));
		assertTrue(screen.get().isFinishing());
	}

	/** The person leaves the app: its screen stops and the system tells the app its UI is hidden. */
	private static void hide(ActivityController<HistoryActivity> screen) {
		screen.pause().stop();
		AppDelegate.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
	}

	private static void background(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
