/*
 * Applies each newly selected offer category as the filter of the offers list's OffersAdapter and
 * redraws the whole list; an adapter of any other type is left untouched.
 */
package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.model.ProductGroup;
import app.ui.offer.OffersAdapter;

public final class CategoryFilterObserver implements Observer<ProductGroup.Category> {
    public final OffersFragment fragment;

    public CategoryFilterObserver(OffersFragment offersFragment) {
        this.fragment = offersFragment;
    }

    @Override
    public final void onChanged(ProductGroup.Category category) {
        if (fragment.recyclerView.getAdapter() instanceof OffersAdapter) {
            ((OffersAdapter) fragment.recyclerView.getAdapter()).filter = category;
            fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
