/*
 * Backs the products screen. getProducts creates the holder with the current product groups, and
 * each ILLEGIBLE_PRODUCTS event from the subscription manager reposts them. The chosen category is
 * kept separately in selectedFilter, which loadProducts hands on to a category overload.
 */
package app.screens;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.ProductGroup;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import java.util.List;

public class ProductsViewModel extends AccountViewModel implements SectionListener {
    public MutableLiveData<List<ProductGroup>> productsData;
    /**
     * Created with the view model, unlike productsData, so loadProducts can read it at any time.
     * Its value is null until selectFilter is called.
     */
    public MutableLiveData<ProductGroup.Category> selectedFilter = new MutableLiveData<>();

    public ProductsViewModel() {
        SubscriptionManager.getInstance().addListener(this);
    }

    @Override
    public void onSection(ScreenType screenType) {
        if (screenType == ScreenType.ILLEGIBLE_PRODUCTS) {
            this.productsData.postValue(SubscriptionManager.getInstance().getData().getProducts());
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
            this.productsData = new MutableLiveData<>();
            this.productsData.setValue(SubscriptionManager.getInstance().getData().getProducts());
        }
        return this.productsData;
    }

    /**
     * Reloads the offers for the selected category.
     */
    public void loadProducts() {
        // Passes null when no category has been selected yet.
        loadProducts(this.selectedFilter.getValue());
    }

    public void selectFilter(ProductGroup.Category category) {
        this.selectedFilter.setValue(category);
    }
}
