/*
 * Supplies the videos screen's image items, read once from the subscription data under the
 * VIDEOS_FRAGMENT key on the first getVideos call. The constructor registers with the subscription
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

public class VideosViewModel extends AccountViewModel implements SectionListener {
    /**
     * Despite its name, this holds the items that getVideos returns.
     */
    public MutableLiveData<List<InfoItem>> banners;

    public VideosViewModel() {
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
     * No section type is handled, so the items stay as first read.
     */
    @Override
    public void onSection(ScreenType screenType) {
    }

    public LiveData<List<InfoItem>> getVideos() {
        if (this.banners == null) {
            this.banners = new MutableLiveData<>();
            this.banners.setValue(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "VIDEOS_FRAGMENT"));
        }
        return this.banners;
    }
}
