package app.tabs.pager;

import b.n.c.r;
import b.n.c.w;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a growable list of tabs; the second super argument is passed as 1.
 */
public class TabPagerAdapter extends w {
    public List<TabItem> items = new ArrayList<>();

    public TabPagerAdapter(r fm) {
        super(fm, 1);
    }

    // Page title
    @Override
    public CharSequence f(int position) {
        // Out-of-range positions give null, and a tab without a title gives an empty string.
        return position >= 0 && position < this.items.size() ? ((TabItem) this.items.get(position)).title != null ? ((TabItem) this.items.get(position)).title : "" : null;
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

    public TabItem getItem(int position) {
        return position >= 0 && position < this.items.size() ? (TabItem) this.items.get(position) : null;
    }

    /**
     * Returns -1 when no tab has the key; a tab with a null key would throw here.
     */
    public int indexOfTab(String key) {
        int count = this.items != null ? this.items.size() : 0;
        for (int i = 0; i < count; i++) {
            if (((TabItem) this.items.get(i)).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
