package app.screens;

import androidx.lifecycle.LiveData;

import b.p.p;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.InfoItem;
import app.remote.jobs.SubscriptionManager;
import app.viewmodel.AccountViewModel;

import java.util.List;

/**
 * Provides the image rules under VIDEOS_FRAGMENT. It is filled once, because onSection ignores
 * every type.
 */
public class VideosViewModel extends AccountViewModel implements SectionListener {
    public p<List<InfoItem>> banners;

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

    @Override
    public void onSection(ScreenType screenType) {
    }

    public LiveData<List<InfoItem>> getVideos() {
        // The lookup runs only on the first call. Later calls return the same holder.
        if (this.banners == null) {
            p<List<InfoItem>> liveData = new p<>();
            this.banners = liveData;
            liveData.j(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "VIDEOS_FRAGMENT"));
        }
        return this.banners;
    }
}
