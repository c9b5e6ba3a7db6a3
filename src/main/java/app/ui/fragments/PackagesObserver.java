/*
 * Keeps the dashboard's packages pager in step with its offer list. Each non-null list replaces
 * the offers of the pager's ConsultationPagerAdapter, the page fragments and tabs are recreated,
 * and the packages container is shown or hidden by list size.
 */
package app.ui.fragments;

import android.view.View;

import androidx.lifecycle.Observer;

import app.model.Offer;
import app.ui.bundles.adapter.ConsultationFragment;
import app.ui.bundles.adapter.ConsultationPagerAdapter;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.List;

/** Rebuilds the packages pager pages and tabs when the package list changes. */
public final class PackagesObserver implements Observer<List<Offer>> {
    public final DashboardFragment fragment;

    public PackagesObserver(DashboardFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onChanged(List<Offer> list) {
        // A null list, or a pager whose adapter is not a ConsultationPagerAdapter, leaves
        // everything as it is.
        if (list != null && (fragment.packagesPager.getAdapter() instanceof ConsultationPagerAdapter)) {
            ConsultationPagerAdapter consultationPagerAdapter = (ConsultationPagerAdapter) fragment.packagesPager.getAdapter();
            consultationPagerAdapter.offers = list;
            consultationPagerAdapter.fragments = new ArrayList<>();
            consultationPagerAdapter.fragmentManager.getFragments().clear();
            consultationPagerAdapter.fragments = new ArrayList<>();
            // The count is read after offers is replaced, so one ConsultationFragment is made per
            // page of the new list.
            int count = consultationPagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                consultationPagerAdapter.fragments.add(new ConsultationFragment());
            }
            fragment.packagesPager.getAdapter().notifyDataSetChanged();
            // Called after notifyDataSetChanged, so the tabs follow the new page count.
            fragment.bindTabs(fragment.packagesPager, fragment.packagesTabs);
            View view = fragment.getView();
            if (view != null && view.findViewById(R.id.packages_container) != null) {
                // With no view, or no packages_container, the visibility is left unchanged; an
                // empty list hides the container.
                if (list.size() > 0) {
                    fragment.getView().findViewById(R.id.packages_container).setVisibility(View.VISIBLE);
                } else {
                    fragment.getView().findViewById(R.id.packages_container).setVisibility(View.GONE);
                }
            }
        }
    }
}
