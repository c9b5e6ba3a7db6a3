package app.screens;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.ProductGroup;
import app.model.Transaction;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import java.util.List;

/**
 * Shows flexy history from getFlexyHistory and refreshes it on FLEXY_HISTORY. It stays registered with
 * the manager until cleared.
 */
public class FlexyHistoryViewModel extends AccountViewModel implements SectionListener {
    public MutableLiveData<List<Transaction>> flexyHistoryData;
    public boolean loaded = false;

    public FlexyHistoryViewModel() {
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void onSection(ScreenType screenType) {
        if (screenType == ScreenType.FLEXY_HISTORY) {
            // This relies on getFlexyHistory having created the holder first.
            this.flexyHistoryData.postValue(SubscriptionManager.getInstance().getData().getFlexyHistory());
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
            this.flexyHistoryData = new MutableLiveData<>();
            this.flexyHistoryData.setValue(SubscriptionManager.getInstance().getData().getFlexyHistory());
        }
        return this.flexyHistoryData;
    }

    /**
     * Data transfer: the eligible offers hold a flexy group with data products to send.
     */
    public boolean isEligiblePurchaseFlexy() {
        List<ProductGroup> groups = SubscriptionManager.getInstance().getData().getServices();
        for (ProductGroup group : groups) {
            if (ProductGroup.Category.flexy.equals(group.category) && group.getProducts().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Credit transfer: the account is flexy-eligible ("is-flexy-eligible", kept in plan.flexyEligible).
     */
    public boolean isEligibleFlexyIlliteracy() {
        return SubscriptionManager.getInstance().getData().getPlan().flexyEligible;
    }
}
