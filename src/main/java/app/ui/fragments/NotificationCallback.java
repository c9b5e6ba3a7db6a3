package app.ui.fragments;

import app.analytics.tracker.EventTracker;
import app.api.ResultCode;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;
import java.util.Objects;

/** Logs the notification activation and passes the received value to the menu's view model. */
public final class NotificationCallback implements OnSuccessListener<Object> {
    public final MenuFragment fragment;

    public NotificationCallback(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    @Override
    public final void onSuccess(Object obj) {
        MenuFragment menuFragment = this.fragment;
        String value = (String) obj;
        Objects.requireNonNull(menuFragment);
        // The event is logged before the request, so it is counted even if activation fails.
        HashMap hashMap = new HashMap();
        hashMap.put("event", "notifications");
        hashMap.put("action", "activate");
        EventTracker.getInstance(menuFragment.context).logEventWithParams("send_request", hashMap);
        // The value received is passed on as is, with a fixed success code for the result.
        menuFragment.viewModel.activateNotifications(value, true, ResultCode.success_notification);
    }
}
