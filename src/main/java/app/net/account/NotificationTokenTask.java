/*
 * Runs one notification-token job off the main thread. With an id it registers that token;
 * otherwise it reads the stored session and sends a DELETE for the stored token. The outcome is
 * kept in the notification_status preference. When showProgress is set, the view model is told
 * starting first and the given resultCode last, whatever happened in between.
 */
package app.net.account;

import app.api.ApiClient;
import app.api.NotificationRegistrar;
import app.api.ResultCode;

import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.Constants;

import base.util.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class NotificationTokenTask implements Runnable {
    public final boolean showProgress;
    public final String id;
    public final ResultCode resultCode;
    public final AccountViewModel viewModel;

    public NotificationTokenTask(AccountViewModel viewModel, boolean showProgress, String id, ResultCode resultCode) {
        this.viewModel = viewModel;
        this.showProgress = showProgress;
        this.id = id;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        if (showProgress) {
            viewModel.showStarting();
        }
        // With no id and no stored mobile number, nothing is sent and no preference changes.
        if (id != null) {
            NotificationRegistrar.getInstance().registerToken(id, 10000);
        } else {
            // Get token from user settings
            String mobileNumber = (String) AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
            String accessToken = (String) AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
            String tokenType = (String) AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
            Object storedToken = AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "notification_token");
            // A stored value that is not a String is treated as no token.
            String token = storedToken instanceof String ? storedToken.toString() : null;
            if (mobileNumber != null) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "*/*");
                headers.put("Authorization", String.format("%s %s", tokenType, accessToken));
                HashMap<String, String> query = new HashMap<>();
                query.put("os", "android");
                query.put("token", token);
                try {
                    // The notifications template takes the mobile number, and the query string
                    // with os and token is appended after "?".
                    String url = String.format("%s?%s", String.format(Constants.getInstance().getNotifications(), mobileNumber),
                            AppUtils.toQueryString(query));
                    JSONObject result = ApiClient.getInstance().parseJson(
                            ApiClient.getInstance().executeRequest(url, 10000, "DELETE", "", new HashMap<>(), headers, true));
                    // A missing or non-integer code, or any code other than 200, takes the same
                    // path as a failed request.
                    if (!AppUtils.hasValueOfType(result, "code", Integer.class) || result.getInt("code") != 200) {
                        throw new Exception();
                    }
                    // The stored token is dropped and the status set to disabled only after a
                    // confirmed 200; any exception keeps the token and records disabled_not_send
                    // instead.
                    AppUtils.removePreference(AppDelegate.instance.getApplicationContext(), "notification_token");
                    AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "notification_status", "disabled");
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "notification_status", "disabled_not_send");
                }
            }
        }
        if (showProgress) {
            viewModel.onResult(resultCode);
        }
    }
}
