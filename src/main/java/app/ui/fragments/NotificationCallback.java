/*
 * Runs when a Play services task completes with a token string. The token goes unchanged to
 * MenuFragment's viewModel along with the success_notification result code.
 */
package app.ui.fragments;

import app.analytics.tracker.EventTracker;
import app.api.ResultCode;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;

/** Logs the notification activation and passes the received value to the menu's view model. */
public final class NotificationCallback implements OnSuccessListener<String> {
    public final MenuFragment fragment;

    public NotificationCallback(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    @Override
    public final void onSuccess(String token) {
        HashMap params = new HashMap();
        params.put("event", "notifications");
        params.put("action", "activate");
        EventTracker.getInstance(fragment.context).logEventWithParams("send_request", params);
        // The tracking event is sent first, so it is recorded whatever the activation call then
        // does.
        fragment.viewModel.activateNotifications(token, true, ResultCode.success_notification);
    }
}
