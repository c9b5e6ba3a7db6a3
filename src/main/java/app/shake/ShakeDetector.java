/*
 * Turns raw sensor readings into shake gestures. After a repeated shake, it asks
 * SubscriptionManager to fetch the "shake-products" account section for the NavigationActivity
 * held by the listener. The instance fields count shakes and record the last accepted one, while
 * the activity keeps its own lastShakeTime to throttle requests.
 */
package app.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.api.ResultCode;
import app.remote.jobs.SubscriptionManager;
import app.net.account.controllers.NavigationController;
import app.api.ApiClient;
import app.ui.base.NavigationShakeListener;

import com.brilerix.internet.ui.activities.NavigationActivity;

import java.util.ArrayList;

public class ShakeDetector implements SensorEventListener {

    public int shakeCount;
    public long lastShakeTime;
    public ShakeListener listener;

    public interface ShakeListener {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(listener == null){
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // Each axis is divided by standard gravity, so a phone at rest reads about 1. For example,
        // values (0, 0, 25) give 25 / 9.80665, about 2.55, which passes the 2.3 threshold.
        double gForce = Math.sqrt((gX * gX) + (gY * gY) + (gZ * gZ));
        if (gForce > 2.3f) {
            long now = System.currentTimeMillis();

            // Peaks within 300 ms of the last accepted shake are treated as the same movement and
            // ignored without updating lastShakeTime.
            if (lastShakeTime + 300 > now) {
                return;
            }

            // A gap over 1500 ms starts a new series; since lastShakeTime starts at 0, the first
            // shake always resets the count.
            if (lastShakeTime + 1500 < now) {
                shakeCount = 0;
            }

            lastShakeTime = now;
            shakeCount++;

            // Two accepted shakes are needed: shakes at 0 ms and 800 ms reach count 2 and go on,
            // while shakes at 0 ms and 2000 ms reset to 1. The count is not reset here, so further
            // shakes in the series keep passing this check.
            if (shakeCount > 1) {
                // The listener is assumed to be a NavigationShakeListener; another type would
                // throw ClassCastException.
                NavigationActivity activity = ((NavigationShakeListener) listener).activity;
                long time = System.currentTimeMillis();
                // at most one shake request per second, and none while the sheet is showing
                if (activity.lastShakeTime + 1000 <= time && !activity.shakeSheet.isShowing()) {
                    activity.lastShakeTime = time;
                    NavigationController controller = activity.controller;
                    // No fetch starts while SubscriptionManager reports busy; the activity
                    // timestamp is already updated, so the next attempt waits another second.
                    if (!SubscriptionManager.getInstance().busy) {
                        ArrayList<String> codes = new ArrayList<>();
                        codes.add("shake-products");
                        SubscriptionManager.getInstance().fetchAccountSections(codes, 10000, true, false, false,
                                ResultCode.success_shake, controller);
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
