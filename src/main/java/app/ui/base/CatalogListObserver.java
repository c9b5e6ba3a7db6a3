/*
 * Observer that pushes each new list of product groups into the catalog's OfferListAdapter and
 * refreshes the whole list. A null list, or a RecyclerView holding another adapter or none, is
 * ignored.
 */
package app.ui.base;

import androidx.lifecycle.Observer;

import app.model.ProductGroup;
import app.offers.list.OfferListAdapter;

import com.brilerix.internet.ui.activities.CatalogActivity;

import java.util.List;

public final class CatalogListObserver implements Observer<List<ProductGroup>> {

    public final CatalogActivity activity;

    public CatalogListObserver(CatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(List<ProductGroup> groups) {
        if (groups != null && activity.recyclerView.getAdapter() instanceof OfferListAdapter) {
            ((OfferListAdapter) activity.recyclerView.getAdapter()).offerGroups = groups;
            activity.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }


}
