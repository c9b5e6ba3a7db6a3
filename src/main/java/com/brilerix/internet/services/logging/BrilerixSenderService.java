package com.brilerix.internet.services.logging;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.notification.TokenRegistrationTask;
import app.notification.NotificationData;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Firebase messaging entry of the app. A new token is registered with the operator
 * (TokenRegistrationTask). A received push is passed on as the ordered broadcast "brilerix_event" with
 * the payload as JSON text in the extra "notification"; the NotificationReceiver of the screen in
 * front consumes it (it turns the result code RESULT_OK into RESULT_CANCELED) and shows its dialog.
 * When no screen consumed it, the push is shown in the status bar instead.
 */
public class BrilerixSenderService extends FirebaseMessagingService {

  public static final String CHANNEL_ID = "brilerix_push";

  /**
   * 1 while the service exists, 0 otherwise.
   */
  public static int state = 0;

  @Override public void onCreate() {
    super.onCreate();
    state = 1;
  }

  @Override public void onDestroy() {
    state = 0;
    super.onDestroy();
  }

  @Override public void onNewToken(String token) {
    new Thread(new TokenRegistrationTask(token)).start();
  }

  @Override public void onMessageReceived(RemoteMessage message) {
    sendEvent(this, toPayload(message.getData()));
  }

  /**
   * The data of a push as NotificationData.fromString reads it: FCM delivers every value as text, so
   * object values (title, subtitle, body, data) are read back as JSON objects and the id as a number.
   */
  public static String toPayload(Map<String, String> values) {
    JSONObject payload = new JSONObject();
    for (Map.Entry<String, String> entry : values.entrySet()) {
      String value = entry.getValue();
      try {
        if (value != null && value.trim().startsWith("{")) {
          payload.put(entry.getKey(), new JSONObject(value));
        } else if ("id".equals(entry.getKey())) {
          payload.put(entry.getKey(), Integer.parseInt(value.trim()));
        } else {
          payload.put(entry.getKey(), value);
        }
      } catch (Exception e) {
        // A value that does not parse is kept as text; NotificationData then uses its default.
        try {
          payload.put(entry.getKey(), value);
        } catch (Exception ignored) {
        }
      }
    }
    return payload.toString();
  }

  /**
   * Sends the payload to the screen in front; the ordered broadcast starts as RESULT_OK, and a result
   * still RESULT_OK at the end means no screen took it.
   */
  public static void sendEvent(Context context, String payload) {
    Intent intent = new Intent("brilerix_event");
    intent.setPackage(context.getPackageName());
    intent.putExtra("notification", payload);
    context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
      @Override public void onReceive(Context receiverContext, Intent received) {
        if (getResultCode() == Activity.RESULT_OK) {
          showNotification(receiverContext, NotificationData.fromString(received.getStringExtra("notification")));
        }
      }
    }, null, Activity.RESULT_OK, null, null);
  }

  /**
   * Status bar notification of a push that no screen showed; a tap opens the app.
   */
  public static void showNotification(Context context, NotificationData notification) {
    String language = AppUtils.getLanguage(context);
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager == null) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
          context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
    }
    // The icon is a drawable named by the push, the launcher icon when there is none by that name.
    int icon = context.getResources().getIdentifier(notification.icon == null ? "" : notification.icon, "drawable",
        context.getPackageName());
    if (icon == 0) {
      icon = R.mipmap.ic_launcher_round;
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(icon)
        .setContentTitle(notification.getTitle().getText(language))
        .setContentText(notification.getBody().getText(language))
        .setAutoCancel(true);
    if (notification.subtitle != null) {
      builder.setSubText(notification.subtitle.getText(language));
    }
    if (AppUtils.isNotEmpty(notification.color)) {
      try {
        builder.setColor(Color.parseColor(notification.color));
      } catch (Exception ignored) {
      }
    }
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    if (launch != null) {
      builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
    manager.notify(notification.id, builder.build());
  }
}
