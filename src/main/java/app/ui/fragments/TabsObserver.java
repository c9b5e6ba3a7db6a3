package app.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.model.ProductGroup;
import app.ui.offer.OffersAdapter;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds the offers list and one tab per distinct product category each time the observed
 * product groups change.
 */
public final class TabsObserver implements Observer<List<ProductGroup>> {

    public final OffersFragment fragment;

    public TabsObserver(OffersFragment offersFragment) {
        this.fragment = offersFragment;
    }

    @Override
    public final void onChanged(List<ProductGroup> list) {
        // The update is dropped when the list is null, when getView() is null, or when the adapter is not
        // an OffersAdapter.
        if (list != null && fragment.getView() != null && (fragment.recyclerView.getAdapter() instanceof OffersAdapter)) {
            ((OffersAdapter) fragment.recyclerView.getAdapter()).offers = list;
            // Categories and tabs are rebuilt from scratch on every emission, so no stale tabs
            // remain.
            fragment.categories = new ArrayList<>();
            fragment.tabLayout.removeAllTabs();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ProductGroup productGroup = list.get(i);
                // Only the first group of each category creates a tab, and its name becomes the
                // title. For example, groups in categories A, A, B produce two tabs titled by the
                // first A group and the B group.
                if (!fragment.categories.contains(productGroup.category)) {
                    fragment.categories.add(productGroup.category);
                    String title = productGroup.name.getText(AppUtils.getLanguage(fragment.context));
                    // Falls back to the category's display name when the group name is null or
                    // empty.
                    if (title == null || title.length() <= 0) {
                        title = ProductGroup.Category.getDisplayName(fragment.context, productGroup.category);
                    }
                    TextView textView = (TextView) LayoutInflater.from(fragment.context).inflate(R.layout.item_tablelayout, null);
                    TabLayout.Tab tab = fragment.tabLayout.newTab();
                    tab.setCustomView(textView);
                    tab.setText(title);
                    // Only the first tab added to the empty layout is selected.
                    fragment.tabLayout.addTab(tab);
                }
            }
            // With zero or one category the tab bar is hidden; otherwise it is shown.
            if (fragment.categories.size() <= 1) {
                fragment.tabLayout.setVisibility(View.GONE);
            } else {
                fragment.tabLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
