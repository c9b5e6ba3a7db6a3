package app.usage;

import b.p.p;

import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.StringList;
import app.model.subscription.ServiceGroup;
import app.model.subscription.UsageEntry;
import app.viewmodel.AccountViewModel;

import java.util.List;

/**
 * Holds the selected product and pack entries for the pack screen. It registers no listener, so
 * onCleared has nothing to undo.
 */
public class PackViewModel extends AccountViewModel implements SectionListener {
    public ServiceGroup helper = new ServiceGroup();
    public List<UsageEntry> packs = null;
    public p<List<UsageEntry>> packsData;
    public StringList product = null;
    public p<StringList> productData;

    @Override
    public void onCleared() {
    }

    @Override
    public void onSection(ScreenType screenType) {
    }

    public void setProduct(StringList stringList) {
        // Null or an equal product is ignored, so observers only see real changes.
        if (stringList != null && !stringList.equals(this.product)) {
            this.product = stringList;
            if (this.productData == null) {
                this.productData = new p<>();
            }
            this.productData.j(this.product);
        }
    }
}
