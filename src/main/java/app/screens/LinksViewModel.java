/*
 * Supplies the links screen's image items, read once from the subscription data under the
 * LINKS_FRAGMENT key on the first getLinks call. The constructor registers with the subscription
 * manager, and onCleared removes the view model from its listener list.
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

public class LinksViewModel extends AccountViewModel implements SectionListener {

    public MutableLiveData<List<InfoItem>> linksData;

    public LinksViewModel() {
        super();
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
     * No section type is handled, so the links stay as first read.
     */
    @Override
    public void onSection(ScreenType screenType) {
    }

    public LiveData<List<InfoItem>> getLinks() {
        if (linksData == null) {
            linksData = new MutableLiveData<>();
            linksData.setValue(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "LINKS_FRAGMENT"));
        }
        return linksData;
    }
}
