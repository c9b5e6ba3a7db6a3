/*
 * Holds the state of a transfer form: the target number, a DATA or CREDIT category, the chosen
 * flexy product or credit index, and the price shown. Flexy products are loaded lazily from the
 * last flexy group in the subscription manager's services. updatePrice sets the price and prefers
 * a match from usageList, the per-number list that UsageLoader fills on the worker thread. Every
 * index and category setter ends in updatePrice, so priceData follows each change.
 */
package app.usage;

import androidx.lifecycle.LiveData;

import app.api.ResultCode;
import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.StringList;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UsageViewModel extends AccountViewModel implements SectionListener {
    public static final String[] amountOptions = {"50", "60", "70", "80", "90", "100"};
    public String category;
    public MutableLiveData<Integer> creditIndexData;
    public List<Offer> flexyItems;
    public MutableLiveData<Integer> flexyIndexData;
    public String msisdn;
    public MutableLiveData<String> msisdnData;
    public MutableLiveData<Double> priceData;
    public MutableLiveData<StringList> productData;
    /**
     * Both indexes start at 0, so the first flexy product counts as selected until setFlexyIndex
     * is called.
     */
    public int selectedCreditIndex = 0;
    public int selectedFlexyIndex = 0;
    public double selectedPrice = 0.0d;
    public StringList selectedProduct = null;
    public List<Offer> usageList;
    /**
     * This first loader thread is created but not started. setMsisdn starts it, because its state
     * is still NEW, the first time a new number meets a selected product with cugProduct set.
     */
    public Thread worker = new Thread(new UsageLoader(this));

    @Override
    public void onCleared() {
        if (this.worker != null) {
            // This only requests a stop. A request already sent may still finish, but the loader
            // then drops its result.
            this.worker.interrupt();
        }
    }

    /**
     * Reading the index also resets the price. With a null code, updatePrice skips usageList, so
     * 10.0 is posted whatever selectedCreditIndex is.
     */
    public LiveData<Integer> getCreditIndexData() {
        if (this.creditIndexData == null) {
            this.creditIndexData = new MutableLiveData<>();
            this.creditIndexData.setValue(Integer.valueOf(this.selectedCreditIndex));
        }
        updatePrice(null, 10.0d);
        return this.creditIndexData;
    }

    /**
     * Reading the flexy index re-posts the price of the selected product. Example: index 0 holding
     * product X at 5.0 posts 5.0, or usageList's price for X if that list holds X.
     */
    public LiveData<Integer> getFlexyIndexData() {
        String code = null;
        if (this.flexyIndexData == null) {
            this.flexyIndexData = new MutableLiveData<>();
            this.flexyIndexData.setValue(Integer.valueOf(this.selectedFlexyIndex));
        }
        double price = 0.0d;
        Offer product = getSelectedFlexy();
        if (product != null) {
            code = product.getCode();
            price = product.price;
        }
        updatePrice(code, price);
        return this.flexyIndexData;
    }

    public LiveData<Double> getPriceData() {
        if (this.priceData == null) {
            this.priceData = new MutableLiveData<>();
            this.priceData.setValue(Double.valueOf(this.selectedPrice));
        }
        return this.priceData;
    }

    /**
     * Loads the list on first use. An index outside 0 to size-1 yields null, as does any index
     * when no flexy group exists.
     */
    public Offer getSelectedFlexy() {
        if (this.flexyItems == null) {
            loadFlexyList();
        }
        if (this.selectedFlexyIndex < 0 || this.selectedFlexyIndex >= this.flexyItems.size()) {
            return null;
        }
        return this.flexyItems.get(this.selectedFlexyIndex);
    }

    /**
     * Starts from an empty list, so a missing flexy group still leaves flexyItems non-null. If
     * several groups are flexy, the last one's products win, because each match overwrites the
     * field.
     */
    public final void loadFlexyList() {
        this.flexyItems = new ArrayList<>();
        List<ProductGroup> groups = SubscriptionManager.getInstance().getData().getServices();
        int length = groups != null ? groups.size() : 0;
        for (int i = 0; i < length; i++) {
            if (groups.get(i).category.equals(ProductGroup.Category.flexy)) {
                this.flexyItems = groups.get(i).getProducts();
            }
        }
    }

    @Override
    public void onSection(ScreenType screenType) {
    }

    /**
     * Posts stopped on statusLiveData; postValue lets UsageLoader call this from its worker
     * thread.
     */
    public void hideLoading() {
        statusLiveData.postValue(ResultCode.stopped);
    }

    /**
     * Null and an equal product are ignored. The holder is created on the first real change and
     * set with setValue, so this must run on the main thread.
     */
    public void setSelectedProduct(StringList product) {
        if (product != null && !product.equals(this.selectedProduct)) {
            this.selectedProduct = product;
            if (this.productData == null) {
                this.productData = new MutableLiveData<>();
            }
            this.productData.setValue(this.selectedProduct);
        }
    }

    /**
     * The index is published, but the price does not depend on it: 10.0 is posted for every credit
     * index.
     */
    public void setCreditIndex(int index) {
        this.selectedCreditIndex = index;
        if (this.creditIndexData == null) {
            this.creditIndexData = new MutableLiveData<>();
        }
        this.creditIndexData.setValue(Integer.valueOf(this.selectedCreditIndex));
        updatePrice(null, 10.0d);
    }

    /**
     * The index is stored and published as given, even when out of range; the price then follows
     * whatever product that index yields.
     */
    public void setFlexyIndex(int index) {
        this.selectedFlexyIndex = index;
        if (this.flexyIndexData == null) {
            this.flexyIndexData = new MutableLiveData<>();
        }
        this.flexyIndexData.setValue(Integer.valueOf(this.selectedFlexyIndex));
        Offer product = getSelectedFlexy();
        // As in getFlexyIndexData, no product at the index gives a null code and a price of 0.
        updatePrice(product != null ? product.getCode() : null, product != null ? product.price : 0.0d);
    }

    /**
     * Only a non-null number that differs from the current one is taken. The loader runs only when
     * the selected flexy product has cugProduct set. Otherwise the number is stored, and usageList
     * keeps whatever list it already held.
     */
    public void setMsisdn(String value) {
        if (value != null && !value.equals(this.msisdn)) {
            this.msisdn = value;
            if (this.msisdnData == null) {
                this.msisdnData = new MutableLiveData<>();
            }
            this.msisdnData.setValue(this.msisdn);
            Offer product = getSelectedFlexy();
            if (product != null && product.cugProduct && this.msisdn != null) {
                if (this.worker == null) {
                    this.worker = new Thread(new UsageLoader(this));
                }
                if (this.worker.isAlive()) {
                    // Interrupt does not wait, but the old loader drops its result once it sees the
                    // flag, so only the new number's list and price are kept.
                    this.worker.interrupt();
                }
                // A thread can only be started once, so a used one is replaced.
                if (this.worker.getState() != Thread.State.NEW) {
                    this.worker = new Thread(new UsageLoader(this));
                }
                this.worker.start();
            }
        }
    }

    /**
     * Stores the given price, then searches usageList for code and takes the first match's price
     * instead. A null code or an empty list keeps the given price. Example: code X at 5.0, with
     * usageList holding X at 7.0, posts 7.0. postValue is used because UsageLoader calls this from
     * its thread.
     */
    public final void updatePrice(String code, double price) {
        this.selectedPrice = price;
        if (this.priceData == null) {
            this.priceData = new MutableLiveData<>();
        }
        List<Offer> list = this.usageList;
        // A null code makes the size 0, so the loop is skipped.
        int size = list != null && code != null ? list.size() : 0;
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            } else if (Objects.equals(code, this.usageList.get(i).getCode())) {
                this.selectedPrice = this.usageList.get(i).price;
                break;
            } else {
                i++;
            }
        }
        this.priceData.postValue(Double.valueOf(this.selectedPrice));
    }

    /**
     * value is dereferenced, so it must be non-null. Switching to DATA re-prices the selected
     * flexy product, and switching to CREDIT posts 10.0. Any other value is only stored, and
     * setting the current category again does nothing.
     */
    public void setCategory(String value) {
        if (!value.equals(this.category)) {
            this.category = value;
            if ("DATA".equals(value)) {
                setFlexyIndex(this.selectedFlexyIndex);
            } else if ("CREDIT".equals(this.category)) {
                setCreditIndex(this.selectedCreditIndex);
            }
        }
    }
}
