/*
 * Fetches the available services for one tone group, merges the returned attributes into that
 * group and notifies the manager's category listeners.
 */
package app.remote.jobs;

import app.api.ResultListener;
import app.api.ServiceClient;
import app.event.ScreenType;
import app.service.tone.ToneGroup;

import org.json.JSONObject;

public final class CategoryLoadTask implements Runnable {
    public final ServiceManager manager;
    public final ToneGroup      group;
    public final ResultListener listener;

    public CategoryLoadTask(final ServiceManager manager, final ToneGroup group, final ResultListener listener) {
        this.manager = manager;
        this.group = group;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            ServiceClient service = ServiceClient.getInstance();
            // A null response skips both the merge and the notification.
            JSONObject profileObj = service.getAvailableServices(group.name, 10000);
            if (profileObj != null) {
                // A response without data or attributes objects throws here and reaches the catch,
                // so the group is left unchanged.
                JSONObject attributes = profileObj.getJSONObject("data").getJSONObject("attributes");
                group.mergeTones(attributes);
                manager.notifyListeners(ScreenType.RANATI_CATEGORY);
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
        // Sits outside the try, so onFinished runs after success, after a null response and after
        // any exception.
        listener.onFinished();
    }
}
