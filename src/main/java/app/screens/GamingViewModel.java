/*
 * Supplies the gaming screen's image items, read once from the subscription data under a fixed
 * rule key on the first getGamingItems call. The view model registers with the subscription
 * manager when built and removes itself from the manager's listener list in onCleared.
 */
package app.screens;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.InfoItem;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import java.util.List;

public class GamingViewModel extends AccountViewModel implements SectionListener {
    public MutableLiveData<List<InfoItem>> gamingData;

    public GamingViewModel() {
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void onCleared() {
        List<SectionListener> listeners = SubscriptionManager.getInstance().listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
    }

    /**
     * No section type is handled, so the items stay as first read for the life of this view model.
     */
    @Override
    public void onSection(ScreenType screenType) {
    }

    public LiveData<List<InfoItem>> getGamingItems() {
        if (this.gamingData == null) {
            this.gamingData = new MutableLiveData<>();
            this.gamingData.setValue(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "GAMING_FRAGMENT_40013"));
        }
        return this.gamingData;
    }
}
