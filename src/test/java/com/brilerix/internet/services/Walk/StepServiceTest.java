package com.brilerix.internet.services.Walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import app.ui.dialog.GenericDialog;
import app.ui.fragments.DashboardFragment;
import com.brilerix.kossayinfo.R;
import harness.StandInTestRunner;
import testing.StandInBase;
import testing.Steps;

/**
 * Step walk & win: the dashboard's walk widget starts the step service, which counts the
 * step counter's steps and shows them on the widget; once the first tier is reached the steps are
 * converted into that tier's package through the stand-in, and the counter starts again.
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StepServiceTest extends StandInBase {

	@Test
	public void stepsCountedOnTheWidgetAreConvertedIntoTheTiersPackage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a phone with a step counter, the activity permission granted
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(counter);
		shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);

		DashboardFragment home = Steps.tab(Steps.open(server, "0661000001"), "home_fragment");
		View widget = home.getView().findViewById(R.id.walk_container);
		Steps.tapCard(home, "WALKWINV2");
		assertEquals(View.VISIBLE, widget.getVisibility());

		// play, tapped (as a person does) more than 1.2 s after the dashboard appeared
		Thread.sleep(Math.max(0, home.lastClickTime + 1300 - System.currentTimeMillis()));
		home.getView().findViewById(R.id.walk_play).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("StartNoNotif", start.getAction());
		markRunning(home);
		// a second tap within 1.2 s (a double tap) does not stop it again
		home.getView().findViewById(R.id.walk_play).performClick();
		assertNull(shadowOf(app).getNextStoppedService());
		ServiceController<StepService> service = Robolectric.buildService(StepService.class, start).create().startCommand(0, 1);

		// the counter reports the steps since boot: the first reading is where the walk starts
		walk(sensors, counter, 52000);
		walk(sensors, counter, 53500);
		walk(sensors, counter, 55100);
		Steps.await("the steps on the widget", () -> "3100".equals(Steps.text(home.getView(), R.id.walk_count)));
		assertEquals(3100, app.getSharedPreferences("StepServicePrefs", Context.MODE_PRIVATE).getInt("stepCount", 0));
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.walk_convert).getVisibility());

		home.getView().findViewById(R.id.walk_convert).performClick();
		Steps.await("the prize", () -> home.getChildFragmentManager().findFragmentByTag("generic_fragment") != null);
		GenericDialog prize = Steps.awaitFragment(home.getChildFragmentManager(), "generic_fragment");
		assertEquals(home.getString(R.string.description_walk_success), prize.messageText);
		JSONObject account = Steps.account(server, "213661000001");
		JSONArray claimed = account.getJSONObject("campaigns").getJSONObject("WALKWIN").getJSONArray("claimed");
		assertEquals(1, claimed.length());
		assertEquals(3000, claimed.getJSONObject(0).getInt("steps"));
		assertTrue(account.getJSONArray("connected-products").toString().contains("\"WALK_100MB\""));

		// the dashboard then has the service start counting again
		Intent reset = shadowOf(app).getNextStartedService();
		assertEquals("ResetCounters", reset.getAction());
		service.withIntent(reset).startCommand(0, 2);
		Steps.await("the counter back at 0", () -> "0".equals(Steps.text(home.getView(), R.id.walk_count)));
		assertEquals(0, app.getSharedPreferences("StepServicePrefs", Context.MODE_PRIVATE).getInt("stepCount", -1));
	}

	private static void walk(SensorManager sensors, Sensor counter, float stepsSinceBoot) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
				.setValues(new float[] {stepsSinceBoot}).setTimestamp(System.nanoTime()).build());
	}

	/** The system's list of running services now has the step service. */
	private static void markRunning(DashboardFragment home) {
		ActivityManager manager = (ActivityManager) home.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(home.getActivity(), StepService.class);
		shadowOf(manager).setServices(Collections.singletonList(info));
	}
}
