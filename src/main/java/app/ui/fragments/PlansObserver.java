/*
 * Mirrors the plan product groups into the dashboard's plans list. The section is shown when the
 * list has entries and hidden when it is empty, and the OffersAdapter gets the new list and
 * redraws. Null lists and a missing view are ignored.
 */
package app.ui.fragments;

import android.view.View;

import androidx.lifecycle.Observer;

import app.model.ProductGroup;
import app.ui.offer.OffersAdapter;

import com.brilerix.kossayinfo.R;

import java.util.List;

public final class PlansObserver implements Observer<List<ProductGroup>> {
    public final DashboardFragment owner;

    @Override
    public final void onChanged(final List<ProductGroup> list) {
        if (list != null && owner.getView() != null) {
            if (list.size() > 0) {
                owner.getView().findViewById(R.id.plans_container).setVisibility(View.VISIBLE);
            }
            else {
                owner.getView().findViewById(R.id.plans_container).setVisibility(View.GONE);
            }
            // An adapter of any other type is left with its old data.
            if (owner.plansList.getAdapter() instanceof OffersAdapter) {
                ((OffersAdapter)owner.plansList.getAdapter()).offers = list;
                owner.plansList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public PlansObserver(final DashboardFragment owner) {
        this.owner = owner;
    }
}
