package app.ui.fragments;

import android.view.View;

import androidx.lifecycle.Observer;

import app.ui.bundles.adapter.ConsultationFragment;
import app.ui.bundles.adapter.ConsultationPagerAdapter;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Rebuilds the packages pager pages and tabs when the package list changes. */
public final class PackagesObserver implements Observer {
    public final DashboardFragment fragment;

    public PackagesObserver(DashboardFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        DashboardFragment homeFragment = this.fragment;
        List list = (List) obj;
        Objects.requireNonNull(homeFragment);
        // A null list leaves pager, tabs and container visibility as they were.
        if (list != null && (homeFragment.packagesPager.getAdapter() instanceof ConsultationPagerAdapter)) {
            ConsultationPagerAdapter consultationPagerAdapter = (ConsultationPagerAdapter) homeFragment.packagesPager.getAdapter();
            consultationPagerAdapter.offers = list;
            // The fragment list is recreated after the fragment manager's list is cleared, and one
            // page fragment is added per page the adapter counts for the new offers.
            consultationPagerAdapter.fragments = new ArrayList<>();
            consultationPagerAdapter.fragmentManager.getFragments().clear();
            consultationPagerAdapter.fragments = new ArrayList<>();
            // The count is read after offers is set, so the pages match the new list.
            int count = consultationPagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                consultationPagerAdapter.fragments.add(new ConsultationFragment());
            }
            homeFragment.packagesPager.getAdapter().notifyDataSetChanged();
            // Tabs are rebuilt after the adapter refresh so their count matches the new pages.
            homeFragment.bindTabs(homeFragment.packagesPager, homeFragment.tabLayout2);
            View view = homeFragment.getView();
            // The container shows only for a non-empty list; an empty one hides it.
            if (view != null && view.findViewById(R.id.packages_container) != null) {
                if (list.size() > 0) {
                    homeFragment.getView().findViewById(R.id.packages_container).setVisibility(0);
                } else {
                    homeFragment.getView().findViewById(R.id.packages_container).setVisibility(8);
                }
            }
        }
    }
}
