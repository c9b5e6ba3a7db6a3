/*
 * A process-wide registry maps string tags to TabItem objects. The singleton is created lazily and
 * the map on the first put, and a repeated tag replaces the earlier item.
 */
package app.ui.fragments;

import app.tabs.pager.TabItem;

import java.util.HashMap;
import java.util.Map;

public class ItemRegistry {

    public static ItemRegistry instance;

    public Map<String, TabItem> entries;

    public static synchronized ItemRegistry getInstance() {
        if (instance == null) {
            instance = new ItemRegistry();
        }
        return instance;
    }

    public void put(String tag, TabItem item) {
        if (entries == null) {
            entries = new HashMap<>();
        }
        entries.put(tag, item);
    }

}
