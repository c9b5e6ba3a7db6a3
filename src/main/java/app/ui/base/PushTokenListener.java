package app.ui.base;

import com.google.android.gms.tasks.OnSuccessListener;
import app.api.ResultCode;

import com.brilerix.internet.ui.activities.NavigationActivity;

public final class PushTokenListener implements OnSuccessListener<String> {
    public final NavigationActivity activity;

    @Override
    public final void onSuccess(String token) {
        // Every token is registered with the success notification code, and the second argument is
        // always false.
        activity.tokenRegistration.register(token, false, ResultCode.success_notification);
    }

    public PushTokenListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }
}
