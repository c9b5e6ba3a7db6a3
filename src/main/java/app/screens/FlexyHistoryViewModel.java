package app.screens;

import androidx.lifecycle.LiveData;

import b.p.p;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.Transaction;
import app.remote.jobs.SubscriptionManager;
import app.viewmodel.AccountViewModel;

import java.util.List;

/**
 * Shows flexy history from getBanners and refreshes it on FLEXY_HISTORY. It stays registered with
 * the manager until cleared.
 */
public class FlexyHistoryViewModel extends AccountViewModel implements SectionListener {
    public p<List<Transaction>> flexyHistoryData;
    public boolean loaded = false;

    public FlexyHistoryViewModel() {
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void onSection(ScreenType screenType) {
        if (screenType == ScreenType.FLEXY_HISTORY) {
            // This relies on getFlexyHistory having created the holder first.
            this.flexyHistoryData.j(SubscriptionManager.getInstance().getData().getBanners());
        }
    }

    @Override
    public void onCleared() {
        List<SectionListener> listeners = SubscriptionManager.getInstance().listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
    }

    public LiveData<List<Transaction>> getFlexyHistory() {
        // The holder is created and filled only once. Later updates come through onSection.
        if (this.flexyHistoryData == null) {
            p<List<Transaction>> liveData = new p<>();
            this.flexyHistoryData = liveData;
            liveData.j(SubscriptionManager.getInstance().getData().getBanners());
        }
        return this.flexyHistoryData;
    }
}
