package com.brilerix.internet;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.CountDownTimer;

import app.analytics.job.UploadJobService;
import app.analytics.tracker.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: the app-wide context ({@link #instance}), the open activities, the timer that
 * closes them after a long time in the background, the analytics logger, and the periodic upload
 * of recorded events.
 */
public class AppDelegate extends Application {

  /** Id of the event upload job in JobScheduler. */
  public static final int UPLOAD_JOB_ID = 1;
  /** How often recorded events are uploaded. */
  public static final long UPLOAD_INTERVAL = 15 * 60 * 1000L;
  /** Time in the background after which the open screens are closed. */
  public static final long INACTIVITY_TIMEOUT = 10 * 60 * 1000L;

  public static AppDelegate instance;
  public static Analytics analytics;

  /** Every BaseActivity adds itself in onCreate and removes itself in onDestroy. */
  public List<Activity> activities = new ArrayList<>();
  /** Started when the app's screens are hidden, cancelled by BaseActivity.onStart. */
  public CountDownTimer inactivityTimer;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    analytics = new Analytics(this);
    inactivityTimer = new CountDownTimer(INACTIVITY_TIMEOUT, INACTIVITY_TIMEOUT) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        // Closing every screen makes the next start go through the splash screen again, which
        // reloads the account.
        for (Activity activity : new ArrayList<>(activities)) {
          activity.finish();
        }
      }
    };
    scheduleUpload();
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // The app's UI went to the background.
    if (level == TRIM_MEMORY_UI_HIDDEN) {
      inactivityTimer.cancel();
      inactivityTimer.start();
    }
  }

  /**
   * Uploads the recorded events periodically while a network is available (UploadJobService);
   * scheduling again replaces the earlier job.
   */
  public void scheduleUpload() {
    JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
    JobInfo job = new JobInfo.Builder(UPLOAD_JOB_ID, new ComponentName(this, UploadJobService.class))
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        .setPeriodic(UPLOAD_INTERVAL)
        .build();
    scheduler.schedule(job);
  }

  public void logEvent(String event, String id, String label, String category) {
    analytics.logEvent(event, id, label, category);
  }

  /**
   * Logs an event with an id, a label and a category into the app's event records, which
   * UploadJobService sends to the operator.
   */
  public static class Analytics {

    public final Context context;

    public Analytics(Context context) {
      this.context = context;
    }

    public void logEvent(String event, String id, String label, String category) {
      Map<String, Object> params = new HashMap<>();
      params.put("label", label);
      params.put("category", category);
      EventTracker.getInstance(context).logCodedEventWithParams(event, id, params);
    }
  }
}
