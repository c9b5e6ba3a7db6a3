/*
 * Reacts to the product groups behind the dashboard's flash section. It shows or hides the section
 * depending on whether the list is empty, hands the list to the offers adapter, and then looks for
 * one free flash product not offered before and opens a confirmation dialog for it. The chosen
 * offer is stored in the owner's selectedItem, and the owner is the dialog's navigator, so
 * follow-up handling happens in DashboardFragment. A null list or a missing view leaves everything
 * untouched.
 */
package app.ui.fragments;

import android.view.View;

import androidx.lifecycle.Observer;

import app.model.Offer;
import app.model.ProductGroup;
import app.ui.dialog.BonusDialogFragment;
import app.ui.offer.OffersAdapter;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.List;

public final class FlashObserver implements Observer<List<ProductGroup>> {
    public final DashboardFragment owner;

    @Override
    public final void onChanged(final List<ProductGroup> list) {
        if (list != null && owner.getView() != null) {
            if (list.size() > 0) {
                owner.getView().findViewById(R.id.flash_container).setVisibility(View.VISIBLE);
            }
            else {
                owner.getView().findViewById(R.id.flash_container).setVisibility(View.GONE);
            }
            // Only an OffersAdapter receives the new list; an adapter of any other type keeps its
            // old data.
            if (owner.flashList.getAdapter() instanceof OffersAdapter) {
                ((OffersAdapter)owner.flashList.getAdapter()).offers = list;
                owner.flashList.getAdapter().notifyDataSetChanged();
            }
            for (int size = list.size(), i = 0; i < size; ++i) {
                final ProductGroup productGroup = list.get(i);
                // Only the first group with category flash is examined: the break below ends the
                // scan after it, even when no product in it qualifies.
                if (ProductGroup.Category.flash.equals(productGroup.category)) {
                    final List<Offer> products = productGroup.getProducts();
                    int productCount;
                    if (products != null) {
                        productCount = products.size();
                    }
                    else {
                        productCount = 0;
                    }
                    // Offer the first free flash product that has no stored entry yet
                    for (int j = 0; j < productCount; ++j) {
                        // A product qualifies when its type is free and no preference is stored
                        // under its code. The first match wins, and the return means at most one
                        // dialog per emission.
                        if (Offer.ProductType.free.equals(products.get(j).getType()) && AppUtils.getPreference(owner.context, products.get(j).getCode()) == null) {
                            owner.selectedItem = products.get(j);
                            final BonusDialogFragment bonusDialogFragment = new BonusDialogFragment();
                            bonusDialogFragment.navigator = owner;
                            bonusDialogFragment.offer = owner.selectedItem;
                            bonusDialogFragment.show(owner.getChildFragmentManager(), "bonus_confirmation_fragment");
                            return;
                        }
                    }
                    break;
                }
            }
        }
    }

    public FlashObserver(final DashboardFragment owner) {
        this.owner = owner;
    }
}
