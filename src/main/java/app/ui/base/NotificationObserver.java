package app.ui.base;

import com.google.android.gms.tasks.OnSuccessListener;
import app.api.ResultCode;

import com.brilerix.internet.ui.activities.NavigationActivity;

public final class NotificationObserver implements OnSuccessListener {
    public final NavigationActivity activity;

    @Override
    public final void onSuccess(Object obj) {
        NavigationActivity activity = this.activity;
        String message = (String) obj;
        // Every message is shown with the success notification code, and the second argument is
        // always false.
        activity.notificationView.show(message, false, ResultCode.success_notification);
    }

    public NotificationObserver(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }
}
