package com.brilerix.internet.services.Walk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brilerix.kossayinfo.R;

/**
 * Pedometer service of the walk widget. DashboardFragment starts it with one of the actions
 * StartNoNotif, StartNotif (show the step notification, sent when the dashboard is left),
 * StopNotif (hide it, sent when the dashboard comes back) or ResetCounters (after a successful
 * conversion), and stops it with stopService.
 *
 * Steps come from the step-counter sensor, which reports the total since boot; only the steps
 * taken while the service listens are counted. The count since the last reset is kept in the
 * "StepServicePrefs" preferences and every change is broadcast locally as UPDATE_DISPLAY with
 * ProgressCount, levelAchieved (count reached "minLevelSteps", the first tier saved by
 * WalkObserver) and, when the service ends, StopService.
 */
public class StepService extends Service implements SensorEventListener {

    public static final String PREFS = "StepServicePrefs";
    public static final String KEY_COUNT = "stepCount";
    public static final String KEY_MIN_LEVEL = "minLevelSteps";
    public static final String ACTION_UPDATE_DISPLAY = "com.brilerix.internet.UPDATE_DISPLAY";
    public static final String CHANNEL_ID = "step_service";
    public static final int NOTIFICATION_ID = 4001;

    public SensorManager sensorManager;
    /**
     * True once the listener is registered on the step counter.
     */
    public boolean listening;
    /**
     * Steps counted since the last reset (persisted under stepCount).
     */
    public int stepCount;
    /**
     * Last total reported by the sensor; -1 until the first event after registering, which only
     * sets the base.
     */
    public float lastSensorValue = -1;
    public boolean notificationShown;

    @Override
    public void onCreate() {
        super.onCreate();
        stepCount = getSharedPreferences(PREFS, MODE_PRIVATE).getInt(KEY_COUNT, 0);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        startCounting();
        if ("StartNotif".equals(action)) {
            notificationShown = true;
            showNotification();
        } else if ("StopNotif".equals(action) || "StartNoNotif".equals(action)) {
            notificationShown = false;
            cancelNotification();
        } else if ("ResetCounters".equals(action)) {
            stepCount = 0;
            saveCount();
            if (notificationShown) showNotification();
        }
        // every command refreshes the dashboard widget with the current count
        broadcastCount(false);
        return START_STICKY;
    }

    public void startCounting() {
        if (listening) return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Step-counter event: values[0] is the total number of steps since boot.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float total = event.values[0];
        if (lastSensorValue < 0) {
            // the first reading after registering is the base, not steps taken
            lastSensorValue = total;
            return;
        }
        int steps = (int) (total - lastSensorValue);
        lastSensorValue = total;
        if (steps == 0) return;
        stepCount += steps;
        saveCount();
        if (notificationShown) showNotification();
        broadcastCount(false);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void saveCount() {
        SharedPreferences.Editor edit = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        edit.putInt(KEY_COUNT, stepCount);
        edit.apply();
    }

    /**
     * True when the count reached the first reward tier.
     */
    public boolean isLevelAchieved() {
        return stepCount >= getSharedPreferences(PREFS, MODE_PRIVATE).getInt(KEY_MIN_LEVEL, Integer.MAX_VALUE);
    }

    public void broadcastCount(boolean stopped) {
        Intent intent = new Intent(ACTION_UPDATE_DISPLAY);
        intent.putExtra("ProgressCount", stepCount);
        // the receiver hides the convert button on StopService and shows it on levelAchieved,
        // so a stopping service reports only StopService
        if (stopped) intent.putExtra("StopService", true);
        else intent.putExtra("levelAchieved", isLevelAchieved());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.step_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.walk)
                .setContentTitle(getString(R.string.step_notification_title))
                .setContentText(getString(R.string.step_notification_text, stepCount))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // a tap brings the app back
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onDestroy() {
        if (listening) sensorManager.unregisterListener(this);
        listening = false;
        cancelNotification();
        saveCount();
        broadcastCount(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
