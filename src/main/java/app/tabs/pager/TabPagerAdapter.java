/*
 * Builds pager pages from an ordered list of TabItem entries, creating each fragment by reflection
 * from its class. Tabs are appended with addItem and found again by key with indexOfTab.
 */
package app.tabs.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a growable list of tabs; only the current page is resumed.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public List<TabItem> items = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    // Page title
    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions give null, and an in-range tab with no title gives an empty
        // string.
        return position >= 0 && position < this.items.size() ? this.items.get(position).title != null ? this.items.get(position).title : "" : null;
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public void addItem(TabItem item) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items.add(item);
    }

    public TabItem getTabItem(int position) {
        return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    /**
     * Creates the page of the tab at this position from its TabItem's fragment class.
     */
    @Override
    public Fragment getItem(int position) {
        try {
            // The fragment class needs an accessible no-argument constructor; reflection failures
            // are rethrown unchecked.
            return (Fragment) getTabItem(position).fragmentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int indexOfTab(String key) {
        int count = this.items != null ? this.items.size() : 0;
        for (int i = 0; i < count; i++) {
            // The first matching key wins, so duplicate keys resolve to the lowest index; -1 means
            // no key matches.
            if (this.items.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
