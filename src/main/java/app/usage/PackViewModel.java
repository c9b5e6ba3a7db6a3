/*
 * Keeps the product or contact picked for a consumer and publishes each change through
 * productData. The view model never registers as a listener, so onCleared and onSection have
 * nothing to undo or handle.
 */
package app.usage;

import androidx.lifecycle.MutableLiveData;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.StringList;
import app.model.subscription.ServiceGroup;
import app.model.subscription.UsageEntry;
import app.net.account.AccountViewModel;

import java.util.List;

public class PackViewModel extends AccountViewModel implements SectionListener {
    /**
     * Created with the view model, so consumer starts out non-null.
     */
    public ServiceGroup consumer = new ServiceGroup();
    public List<UsageEntry> packs = null;
    public MutableLiveData<List<UsageEntry>> packsData;
    public StringList product = null;
    public MutableLiveData<StringList> productData;

    @Override
    public void onCleared() {
    }

    @Override
    public void onSection(ScreenType screenType) {
    }

    /**
     * Null and an equal value are ignored. The holder is created on the first real change and set
     * with setValue, so calls belong on the main thread.
     */
    public void setProduct(StringList product) {
        if (product != null && !product.equals(this.product)) {
            this.product = product;
            if (this.productData == null) {
                this.productData = new MutableLiveData<>();
            }
            this.productData.setValue(this.product);
        }
    }

    /**
     * The numbers of the contact picked for the consumer.
     */
    public void setContact(StringList contact) {
        // Goes through setProduct, so a contact and a product share the same field and holder.
        setProduct(contact);
    }
}
