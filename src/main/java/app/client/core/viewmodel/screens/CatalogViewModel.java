/*
 * Keeps the offer catalogue and the chosen category for the catalogue screen. The constructor
 * registers the instance as a ServiceManager listener, onSection copies ServiceManager.offers into
 * offerLiveData when the catalogue section is reported, and onCleared unregisters it. init must
 * run before the first OFFER_CATALOG report, because offerLiveData is created there and is null
 * until then.
 */
package app.client.core.viewmodel.screens;

import androidx.lifecycle.MutableLiveData;

import app.api.ResultCode;
import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.ProductGroup;
import app.net.account.AccountViewModel;
import app.remote.jobs.ServiceManager;

import java.util.List;

/**
 * Offer catalogue of CatalogActivity. It is the listener handed to
 * ServiceManager.backgroundFetchInternetOffers, and publishes ServiceManager.offers whenever the
 * fetch reports OFFER_CATALOG.
 */
public class CatalogViewModel extends AccountViewModel {
    public MutableLiveData<List<ProductGroup>> offerLiveData;
    public ProductGroup.Category selectedCategory;

    public CatalogViewModel() {
        ServiceManager.getInstance().addListener(this);
    }

    @Override
    public void init() {
        super.init();
        offerLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<List<ProductGroup>> getOfferLiveData() {
        return offerLiveData;
    }

    public MutableLiveData<ResultCode> getStatusLiveData() {
        return statusLiveData;
    }

    public ProductGroup.Category getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(ProductGroup.Category category) {
        selectedCategory = category;
    }

    @Override
    public void onSection(ScreenType screenType) {
        // Called on the fetch's worker thread.
        if (screenType == ScreenType.OFFER_CATALOG) {
            // postValue hands the list to the main thread, where observers receive only the latest
            // value posted.
            offerLiveData.postValue(ServiceManager.getInstance().offers);
        }
    }

    @Override
    public void onCleared() {
        List<SectionListener> list = ServiceManager.getInstance().listeners;
        // The null check skips removal when ServiceManager holds no listener list.
        if (list != null) {
            list.remove(this);
        }
    }
}
