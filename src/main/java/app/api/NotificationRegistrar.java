/*
 * Uses a lazily created shared instance to post the device's notification token to the back end
 * and to record in preferences whether that worked. registerToken reads the stored number, the
 * credentials and the previously saved token, then sends them as JSON. On an accepted reply it
 * saves the new token. On any failure it marks the status as not sent, and the old stored token
 * stays in place.
 */
package app.api;

import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.Constants;

import base.util.AppUtils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registers notification token & status with remote back-end
 */

public class NotificationRegistrar {

  public static NotificationRegistrar instance;

  public static synchronized NotificationRegistrar getInstance() {
    if (instance == null)
      instance = new NotificationRegistrar();

    return instance;
  }

  /**
   * Returns with no request and no preference change when no mobile number is stored. A reply
   * whose integer code is 200 or 409 counts as success. Anything else, including a missing or
   * non-integer code, is turned into an exception, so the catch block stores enabled_not_send.
   */
  public void registerToken(String token, int timeout) {
    String msisdn = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
    String bearer = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
    String type  = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
    Object old  = AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "notification_token");
    String oldToken = null;
    // A stored value that is not a String is ignored, so old_token is sent only when a string
    // token was saved before.
    if (old instanceof String)
      oldToken = old.toString();
    String url;
    HashMap<String, String> headers;
    if (msisdn == null) {
      return;
    }
    else {
      headers = new HashMap<>();
      headers.put("Content-Type", "application/json");
      headers.put("Authorization", String.format("%s %s", type, bearer));
      url = String.format(Constants.getInstance().getNotifications(), msisdn);
    }
    try {
      // Send new token to back-end & set status
      JSONObject payload = new JSONObject();
      payload.put("os", "android");
      payload.put("token", token);
      payload.put("app_version", 40019);
      if (oldToken != null)
        payload.put("old_token", oldToken);
      InputStream stream = ApiClient.getInstance().executeRequest(url, timeout, "POST", payload.toString(), new HashMap<>(), headers, true);
      JSONObject json = ApiClient.getInstance().parseJson(stream);
      if (AppUtils.hasValueOfType(json, "code", Integer.class) &&
          (json.getInt("code") == 200 || json.getInt("code") == 409)) {
        AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "notification_token", token);
        AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "notification_status", "enabled");
      }
      else
        throw new Exception();
    } catch (Exception e) {
      // Could not save to remote backend
      e.printStackTrace();
      AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "notification_status", "enabled_not_send");
    }
  }
}
