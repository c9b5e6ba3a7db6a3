package app.screens;

import androidx.lifecycle.LiveData;

import b.p.p;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.ProductGroup;
import app.remote.jobs.SubscriptionManager;
import app.viewmodel.AccountViewModel;

import java.util.List;

/**
 * Shows product groups and refreshes them on ILLEGIBLE_PRODUCTS. It registers in the constructor
 * and unregisters on clear.
 */
public class ProductsViewModel extends AccountViewModel implements SectionListener {
    public p<List<ProductGroup>> productsData;
    public p<ProductGroup.Category> selectedFilter;

    public ProductsViewModel() {
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void onSection(ScreenType screenType) {
        if (screenType == ScreenType.ILLEGIBLE_PRODUCTS) {
            // This assumes getProducts already created the holder.
            this.productsData.j(SubscriptionManager.getInstance().getData().getProducts());
        }
    }

    @Override
    public void onCleared() {
        List<SectionListener> listeners = SubscriptionManager.getInstance().listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
    }

    public LiveData<List<ProductGroup>> getProducts() {
        if (this.productsData == null) {
            p<List<ProductGroup>> liveData = new p<>();
            this.productsData = liveData;
            liveData.j(SubscriptionManager.getInstance().getData().getProducts());
        }
        return this.productsData;
    }
}
