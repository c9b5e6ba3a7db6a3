package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.model.ProductGroup;
import app.ui.offer.OffersAdapter;

public final class StatusObserver implements Observer {
    public final OffersFragment fragment;

    public StatusObserver(OffersFragment offersFragment) {
        this.fragment = offersFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        OffersFragment offersFragment = this.fragment;
        ProductGroup.Category category = (ProductGroup.Category) obj;
        // A null category is stored as the filter too, and then every row is refreshed.
        if (offersFragment.recyclerView.getAdapter() instanceof OffersAdapter) {
            ((OffersAdapter) offersFragment.recyclerView.getAdapter()).filter = category;
            offersFragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
