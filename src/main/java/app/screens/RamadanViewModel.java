/*
 * Backs the Ramadan screen. Banners come once from the subscription data. Recipes and the selected
 * prayer times come from the service manager, which this view model registers with and which
 * delivers the EXTRA_RECIPE and EXTRA_PRAYERS events. Each event reposts only into a holder that a
 * screen has already created; otherwise the getter reads the data itself. onCleared removes the
 * view model from the service manager's listener list, the one it joined.
 */
package app.screens;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.InfoItem;
import app.remote.jobs.ByTimeComparator;
import app.remote.jobs.ServiceManager;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import base.util.AppUtils;

import com.brilerix.internet.AppDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RamadanViewModel extends AccountViewModel implements SectionListener {

    public MutableLiveData<List<InfoItem>> banners;
    public boolean extraLoaded;
    public MutableLiveData<InfoItem> selectedPrayer;
    public MutableLiveData<List<InfoItem>> recipes;

    public RamadanViewModel() {
        ServiceManager.getInstance().addListener(this);
    }

    @Override
    public void onSection(ScreenType screenType) {
        if (ScreenType.EXTRA_RECIPE.equals(screenType)) {
            List<InfoItem> list = ServiceManager.getInstance().extras;
            // A null product list is shown as empty, so observers never receive null. Until
            // getRecipes has created the holder, nothing observes it; the getter reads the list then.
            if (list == null) {
                list = new ArrayList<>();
            }
            if (this.recipes != null) {
                this.recipes.postValue(list);
            }
        } else if (ScreenType.EXTRA_PRAYERS.equals(screenType)) {
            // Each EXTRA_PRAYERS event recomputes the selection, including the sort.
            loadSelectedPrayer();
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
            this.banners.setValue(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "RAMADAN_FRAGMENT"));
        }
        return this.banners;
    }

    /**
     * Applies the same empty-list default as the event path, so the first value is never null.
     */
    public LiveData<List<InfoItem>> getRecipes() {
        if (this.recipes == null) {
            this.recipes = new MutableLiveData<>();
            List<InfoItem> list = ServiceManager.getInstance().extras;
            if (list == null) {
                list = new ArrayList<>();
            }
            this.recipes.setValue(list);
        }
        return this.recipes;
    }

    /**
     * Takes the prayerTimes entry at the manager's department index and sorts its informations in
     * place by time. Example: with five entries, department 2 posts the third entry, sorted, while
     * department 5 or -1 posts null.
     */
    public final void loadSelectedPrayer() {
        ServiceManager manager = ServiceManager.getInstance();
        InfoItem prayer = null;
        // The app language is the comparator's key, so the order can differ between languages.
        String sortKey = AppUtils.getLanguage(AppDelegate.instance.getApplicationContext());
        int department = manager.getDepartment();
        List<InfoItem> list = manager.prayerTimes;
        int length = list != null ? list.size() : 0;
        if (department >= 0 && department < length) {
            prayer = manager.prayerTimes.get(department);
            if (prayer != null) {
                // The sort mutates the shared item, so other readers of prayerTimes also see the
                // sorted order.
                Collections.sort(prayer.informations, new ByTimeComparator(sortKey));
            }
        }
        // Until the screen has created the holder, nothing observes it; the screen loads the
        // data when it creates it.
        if (this.selectedPrayer != null) {
            this.selectedPrayer.postValue(prayer);
        }
    }
}
