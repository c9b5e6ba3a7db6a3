/*
 * Base for tab screens that build ViewPager tabs from InfoItem lists and select tabs by key.
 * updateTabs maps each item's code to a TabItem in the shared ItemRegistry, adds it to the
 * TabPagerAdapter and then sets up the TabLayout tabs. update selects a tab by key; when that tab
 * is not there yet, it keeps the key in pendingTab until the next updateTabs.
 */
package app.ui.services;

import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.listener.KeyValueStore;
import app.model.InfoItem;
import app.ui.fragments.BaseListFragment;
import app.ui.fragments.ItemRegistry;
import app.tabs.pager.TabItem;
import app.tabs.pager.TabPagerAdapter;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import base.util.AppUtils;

import java.util.HashMap;
import java.util.List;

public class TabFragment extends BaseListFragment implements KeyValueStore {

    public TabLayout tabLayout;
    public ViewPager pager;
    // Tab to select once the tabs have been loaded
    public String pendingTab = null;

    public void updateTabs(List<InfoItem> items) {
        if (!(pager.getAdapter() instanceof TabPagerAdapter))
            return;
        String lang = AppUtils.getLanguage(getContext());
        int size = items != null ? items.size() : 0;
        TabItem tabItem;
        for (int i = 0; i < size; i++) {
            tabItem = null;
            InfoItem item = items.get(i);
            String title = item.name.getText(lang);
            ItemRegistry registry = ItemRegistry.getInstance();
            if (registry.entries == null)
                registry.entries = new HashMap<>();
            // Items whose code has no registry entry produce no tab.
            if (registry.entries.containsKey(item.code))
                tabItem = registry.entries.get(item.code);
            if (tabItem != null) {
                // A non-empty localized title overwrites the title on the registry's own TabItem,
                // so the change shows wherever that shared entry is used.
                if (title != null && !title.isEmpty())
                    tabItem.title = title;
                ((TabPagerAdapter) pager.getAdapter()).addItem(tabItem);
            }
        }
        pager.getAdapter().notifyDataSetChanged();
        if (tabLayout != null && pager != null) {
            size = tabLayout.getTabCount();
            for (int i = 0; i < size; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null && pager.getAdapter() != null) {
                    tabItem = ((TabPagerAdapter) pager.getAdapter()).getTabItem(i);
                    // Each tab gets a freshly inflated TextView as its custom view before its text
                    // is set, and its tag holds the TabItem key.
                    TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_tablelayout, null);
                    tab.setCustomView(view);
                    tab.setText(tabItem.title != null ? tabItem.title : "");
                    tab.setTag(tabItem.key);
                }
            }
        }
        if (pendingTab != null) {
            // The pending key gets one retry only: if it is still missing, update sets pendingTab
            // again, but the next line clears it.
            update(pendingTab, null);
            pendingTab = null;
        }
    }

    /**
     * The base tab screen has no label of its own; ServicesFragment and SharingFragment give theirs.
     */
    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public void update(String key, String value) {
        if (key == null || key.isEmpty())
            return;
        if (pager != null && pager.getAdapter() instanceof TabPagerAdapter) {
            // For example, with tabs [a, b] and key b, pos is 1 and tab 1 is selected; key c gives
            // -1, so c is kept as pending.
            int pos = ((TabPagerAdapter) pager.getAdapter()).indexOfTab(key);
            if(pos > -1) {
                if (tabLayout != null) {
                    int size = tabLayout.getTabCount();
                    if (pos < size && pos >= 0) {
                        TabLayout.Tab tab = tabLayout.getTabAt(pos);
                        if (tab != null)
                            tab.select();
                    }
                }
            } else
                pendingTab = key;
        } else
            pendingTab = key;
    }
}
