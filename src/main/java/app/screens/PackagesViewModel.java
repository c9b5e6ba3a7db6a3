package app.screens;

import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.subscription.ServiceInfo;
import app.remote.jobs.FetchSharedPackagesTask;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows shared packages and reloads them when SHARED_PACKAGES is signalled. It registers itself in
 * the constructor and unregisters in onCleared.
 */
public class PackagesViewModel extends AccountViewModel implements SectionListener {
    public MutableLiveData<List<ServiceInfo>> packagesData;

    public PackagesViewModel() {
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void onSection(ScreenType screenType) {
        if (screenType == ScreenType.SHARED_PACKAGES) {
            loadPackages();
        }
    }

    @Override
    public void onCleared() {
        List<SectionListener> listeners = SubscriptionManager.getInstance().listeners;
        if (listeners != null) {
            // Without this removal the manager would keep calling a cleared view model.
            listeners.remove(this);
        }
    }

    public final void loadPackages() {
        List<ServiceInfo> packages = SubscriptionManager.getInstance().getData().sharedPackages;
        // A null extras list is shown as empty, so observers never receive null.
        if (packages == null) {
            packages = new ArrayList<>();
        }
        // Until the screen has created the holder, nothing observes it; the screen loads the
        // data when it creates it.
        if (this.packagesData != null) {
            this.packagesData.postValue(packages);
        }
    }

    /**
     * Publishes the shared packages held by the manager.
     */
    public void loadList() {
        loadPackages();
    }

    public void refresh() {
        SubscriptionManager manager = SubscriptionManager.getInstance();
        // The flag is reset before the fetch starts, so the shared packages count as fresh again.
        manager.expired = false;
        new Thread(new FetchSharedPackagesTask(manager, this)).start();
    }
}
