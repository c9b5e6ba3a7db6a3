/*
 * Backs the home screen. It registers with the subscription manager and, on each section event,
 * reposts the matching slice of the shared user data into its holders. Each getter creates its
 * holder on the first call and fills it with the current data. Each load method skips posting
 * while its holder is null, so a screen's first getter call is what starts updates. Tab and number
 * selection are plain fields mirrored into holders that are created only on the first real change.
 */
package app.screens;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.Campaign;
import app.model.InfoItem;
import app.model.PlanInfo;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.StringList;
import app.model.Subscription;
import app.model.UserData;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import java.util.ArrayList;
import java.util.List;

public class HomeViewModel extends AccountViewModel {
    public MutableLiveData<List<InfoItem>> homeBanners;
    public MutableLiveData<List<Offer>> flexyProducts;
    public MutableLiveData<PlanInfo> subscriber;
    public MutableLiveData<List<ProductGroup>> offers;
    public MutableLiveData<List<ProductGroup>> surpriseOffers;
    public MutableLiveData<List<Subscription>> subscriptionHistory;
    public MutableLiveData<List<Campaign>> servicesList;
    public MutableLiveData<StringList> productLive;
    public String msisdn;
    public MutableLiveData<String> msisdnData;
    public int selectedTab;
    public MutableLiveData<Integer> selectedTabData;
    public int counter;
    public Campaign primaryService;
    public Campaign secondaryService;
    public StringList selectedProduct = null;

    public HomeViewModel() {
        SubscriptionManager.getInstance().addListener(this);
    }

    /**
     * Each handled section type maps to one reload. CONNECTED_PRODUCT refreshes the flexy product
     * list, and ILLEGIBLE_FLASH refreshes the offers. Any other type goes to
     * AccountViewModel.onSection.
     */
    @Override
    public void onSection(ScreenType screenType) {
        if (screenType == ScreenType.CONNECTED_PRODUCT) {
            loadFlexyProducts();
        } else if (screenType == ScreenType.ILLEGIBLE_FLASH) {
            loadOffers();
        } else if (screenType == ScreenType.SUBSCRIBER_INFO) {
            // Until its getter has created a holder, nothing observes it; the getter reads the
            // current data then.
            if (this.subscriber != null) {
                this.subscriber.postValue(SubscriptionManager.getInstance().getData().getPlan());
            }
        } else if (screenType == ScreenType.SUBSCRIPTION_HISTORY) {
            if (this.subscriptionHistory != null) {
                this.subscriptionHistory.postValue(SubscriptionManager.getInstance().getData().getSubscriptionHistory());
            }
        } else if (screenType == ScreenType.AVAILABLE_SERVICES) {
            loadServices();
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

    /**
     * The banners are created and filled once with image rules under the home key; no section
     * event refreshes them later.
     */
    public LiveData<List<InfoItem>> getHomeBanners() {
        if (this.homeBanners == null) {
            this.homeBanners = new MutableLiveData<>();
            this.homeBanners.setValue(SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.image, "HOME_FRAGMENT"));
        }
        return this.homeBanners;
    }

    public String getMsisdn() {
        // This returns the manager's paymentUrl, not the msisdn field set below.
        return SubscriptionManager.getInstance().paymentUrl;
    }

    /**
     * Surprise offers are likewise read only on the first call; later calls return the same holder
     * unchanged.
     */
    public LiveData<List<ProductGroup>> getSurpriseOffers() {
        if (this.surpriseOffers == null) {
            this.surpriseOffers = new MutableLiveData<>();
            this.surpriseOffers.setValue(SubscriptionManager.getInstance().getData().getProductsByKind(ProductGroup.Category.surprise));
        }
        return this.surpriseOffers;
    }

    public LiveData<List<Subscription>> getSubscriptionHistory() {
        if (this.subscriptionHistory == null) {
            this.subscriptionHistory = new MutableLiveData<>();
            this.subscriptionHistory.setValue(SubscriptionManager.getInstance().getData().getSubscriptionHistory());
        }
        return this.subscriptionHistory;
    }

    /**
     * setValue here means the first call must come from the main thread; later section updates use
     * postValue.
     */
    public LiveData<PlanInfo> getSubscriber() {
        if (this.subscriber == null) {
            this.subscriber = new MutableLiveData<>();
            this.subscriber.setValue(SubscriptionManager.getInstance().getData().getPlan());
        }
        return this.subscriber;
    }

    /**
     * A null availableServices is replaced inside the shared data itself, so every later reader of
     * that data sees the same empty list.
     */
    public final void loadServices() {
        UserData data = SubscriptionManager.getInstance().getData();
        if (data.availableServices == null) {
            data.availableServices = new ArrayList<>();
        }
        // Until the screen has created the holder, nothing observes it; the screen loads the
        // data when it creates it.
        if (this.servicesList != null) {
            this.servicesList.postValue(data.availableServices);
        }
    }

    public final void loadOffers() {
        UserData data = SubscriptionManager.getInstance().getData();
        // The same in-place default as availableServices, applied to flashProducts.
        if (data.flashProducts == null) {
            data.flashProducts = new ArrayList<>();
        }
        if (this.offers != null) {
            this.offers.postValue(data.flashProducts);
        }
    }

    /**
     * Builds a new list holding only the connected offers that have at least one balance. Example:
     * offers A (two balances), null and B (empty balances) yield [A]. A null connected list gives
     * an empty list.
     */
    public final void loadFlexyProducts() {
        UserData data = SubscriptionManager.getInstance().getData();
        ArrayList<Offer> products = new ArrayList<>();
        List<Offer> units = data.getConnectedProducts();
        int length = units != null ? units.size() : 0;
        for (int i = 0; i < length; i++) {
            Offer product = units.get(i);
            if (!(product == null || product.getBalances() == null || product.getBalances().size() <= 0)) {
                products.add(product);
            }
        }
        // When no holder exists yet, the filtered list is dropped; nothing else keeps it.
        if (this.flexyProducts != null) {
            this.flexyProducts.postValue(products);
        }
    }

    /**
     * A null value or the current number changes nothing. The holder is created on the first real
     * change and set with setValue, so this must run on the main thread.
     */
    public void setMsisdn(String value) {
        if (value != null && !value.equals(this.msisdn)) {
            this.msisdn = value;
            if (this.msisdnData == null) {
                this.msisdnData = new MutableLiveData<>();
            }
            this.msisdnData.setValue(this.msisdn);
        }
    }

    /**
     * selectedTab starts at 0, so selecting tab 0 first posts nothing and leaves selectedTabData
     * null. Selecting 2 and then 2 again posts only once.
     */
    public void setSelectedTab(int index) {
        if (index != this.selectedTab) {
            this.selectedTab = index;
            if (this.selectedTabData == null) {
                this.selectedTabData = new MutableLiveData<>();
            }
            this.selectedTabData.setValue(Integer.valueOf(this.selectedTab));
        }
    }
}
