/*
 * Backs the Ranati tone screen. Banners are read once from the subscription data under a fixed
 * key. The tone groups and downloaded tones come from the service manager's cache and are reposted
 * on RANATI_SERVICES and RANATI_SUBSCRIBER events. The view model registers with the service
 * manager and unregisters from it, and posts only into holders that a screen has already created.
 */
package app.screens;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.InfoItem;
import app.service.tone.Tone;
import app.service.tone.ToneCollection;
import app.service.tone.ToneGroup;
import app.service.tone.ToneService;
import app.remote.jobs.ServiceManager;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import java.util.ArrayList;
import java.util.List;

public class RanatiViewModel extends AccountViewModel implements SectionListener {
    public MutableLiveData<List<InfoItem>> banners;
    public MutableLiveData<List<Tone>> downloads;
    public MutableLiveData<List<ToneGroup>> ranatiList;

    public RanatiViewModel() {
        ServiceManager.getInstance().addListener(this);
    }

    @Override
    public void onSection(ScreenType screenType) {
        // Both checks run in turn; an event type matches at most one of them.
        if (screenType == ScreenType.RANATI_SERVICES) {
            loadRanatiServices();
        }
        if (screenType == ScreenType.RANATI_SUBSCRIBER) {
            loadDownloads();
        }
    }

    @Override
    public void onCleared() {
        List<SectionListener> listeners = ServiceManager.getInstance().listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
    }

    public LiveData<List<InfoItem>> getBanners() {
        if (this.banners == null) {
            this.banners = new MutableLiveData<>();
            this.banners.setValue(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "RANATI_FRAGMENT_UAT"));
        }
        return this.banners;
    }

    /**
     * cache must be non-null here. A null groups list is replaced inside the cache itself, so
     * later readers also see the empty list.
     */
    public final void loadRanatiServices() {
        ToneCollection toneCollection = ServiceManager.getInstance().cache;
        if (toneCollection.groups == null) {
            toneCollection.groups = new ArrayList<>();
        }
        // Until the screen has created the holder, nothing observes it; the screen loads the
        // data when it creates it.
        if (this.ranatiList != null) {
            this.ranatiList.postValue(toneCollection.groups);
        }
    }

    public final void loadDownloads() {
        ToneService toneService = ServiceManager.getInstance().cache.service;
        // Without a service, downloads keep their previous value; without a holder, the screen
        // loads them when it creates it.
        if (toneService != null && this.downloads != null) {
            // Only tones of type download are posted; postValue lets this run off the main thread.
            this.downloads.postValue(toneService.getTonesByType("download"));
        }
    }
}
