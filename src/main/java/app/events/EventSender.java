/*
 * Posts a JSON event for the user identified by the stored mobile number, with the stored token
 * sent as an Authorization header, and throws when the reply's status is not "done". Without a
 * stored mobile number nothing is sent and the call returns normally. The static instance field is
 * the shared singleton.
 */
package app.events;

import app.api.ApiClient;
import app.api.NotificationRegistrar;

import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.Constants;
import com.brilerix.internet.services.logging.BrilerixSenderService;

import base.util.AppUtils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public final class EventSender {

  public static final EventSender instance = new EventSender();

  public void postEvent(JSONObject json) throws Exception {
    int senderState = BrilerixSenderService.state;
    NotificationRegistrar.getInstance();
    String mobileNumber =
        (String) AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
    String accessToken = (String) AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
    String tokenType = (String) AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
    if (mobileNumber != null) {
      HashMap<String, String> baseHeaders = new HashMap<>();
      baseHeaders.put("Content-Type", "application/json");
      baseHeaders.put("Accept", "*/*");
      // The header value is the token type, a space, then the token.
      baseHeaders.put("Authorization", String.format("%s %s", tokenType, accessToken));
      // The events format string from Constants has the mobile number substituted into it.
      String endPoint = String.format(Constants.getInstance().getEvents(), mobileNumber);
      InputStream postResult =
          ApiClient.getInstance()
              .executeRequest(endPoint, 30000, "POST", json.toString(), new HashMap<>(), baseHeaders, true);

      JSONObject result = ApiClient.getInstance().parseJson(postResult);
      // A reply without a status field makes getString throw, and that exception also reaches the
      // caller.
      if (!result.getString("status").equals("done")) {
        throw new Exception();
      }
    }
  }
}
