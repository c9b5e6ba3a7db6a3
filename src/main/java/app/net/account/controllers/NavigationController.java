package app.net.account.controllers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.InfoItem;
import app.model.Offer;
import app.net.account.AccountViewModel;
import app.remote.jobs.SubscriptionManager;

import java.util.List;

/**
 * View model of the main screen. It is the result listener of the shake product fetch
 * (ShakeDetector) and the offer controller of NavigationActivity, so a won product is subscribed
 * through the shared submitRecharge. It follows the account data for the shake prize and the
 * version info item.
 */
public class NavigationController extends AccountViewModel {
    /**
     * The product drawn by SubscriptionManager.onShakeAndWin, or null when the shake won nothing.
     */
    public final MutableLiveData<Offer> prizeData = new MutableLiveData<>();
    /**
     * The info item of type version (newest app version), or null without one.
     */
    public final MutableLiveData<InfoItem> versionData = new MutableLiveData<>();

    public NavigationController() {
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void init() {
        super.init();
        versionData.setValue(findVersionItem());
    }

    public LiveData<Offer> getPrize() {
        return prizeData;
    }

    public LiveData<InfoItem> getVersionItem() {
        return versionData;
    }

    /**
     * The first supplementary info item of type version, whatever its category.
     */
    public InfoItem findVersionItem() {
        List<InfoItem> rules = SubscriptionManager.getInstance().getData().getRules();
        for (InfoItem item : rules) {
            if (item != null && InfoItem.InfoType.version.equals(item.type)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Called on the job's worker thread, so values are posted.
     */
    @Override
    public void onSection(ScreenType screenType) {
        if (ScreenType.SHAKE_AND_WIN.equals(screenType)) {
            prizeData.postValue(SubscriptionManager.getInstance().prize);
        } else if (ScreenType.SUPPLEMENTARY_INFO.equals(screenType)) {
            versionData.postValue(findVersionItem());
        } else {
            super.onSection(screenType);
        }
    }

    @Override
    public void onCleared() {
        List<SectionListener> listeners = SubscriptionManager.getInstance().listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
    }
}
