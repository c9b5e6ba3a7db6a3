/*
 * Fetches the family shares for the current plan type and stores the list both on the user data
 * and in the cache, then notifies SHARED_PACKAGES listeners. Failures are printed and otherwise
 * ignored, and callback.onFinished runs either way.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultListener;
import app.event.ScreenType;
import app.model.UserData;
import app.model.subscription.ServiceInfo;

import java.util.List;

public final class FetchSharedPackagesTask implements Runnable {
    public final SubscriptionManager owner;
    public final ResultListener callback;

    @Override
    public final void run() {
        try {
            UserData data = owner.getData();
            // An empty service list is sent, so only the plan type varies between calls.
            String[] serviceList = new String[0];
            List<ServiceInfo> shares = ApiClient.getInstance().getFamilyShares(serviceList, data.getPlan().getType(), 30000);
            // A null result, or owner.data being null, leaves both data and cache unchanged and
            // sends no notification.
            if (shares != null && owner.data != null) {
                owner.data.sharedPackages = shares;
                owner.cache.services = shares;
                owner.notifyListeners(ScreenType.SHARED_PACKAGES);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.onFinished();
    }

    public FetchSharedPackagesTask(SubscriptionManager subscriptionManager, ResultListener resultListener) {
        this.owner = subscriptionManager;
        this.callback = resultListener;
    }
}
