/*
 * One node of the menu tree. Its level sets the indent, and its expanded flag decides whether its
 * children appear as rows.
 */
package app.ui.menu;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {
    //region Fields

    public int id;
    public final int level;
    public final String title;
    public int iconRes;
    public boolean expanded;
    public final List<MenuItem> children;

    //endregion

    // region Constructors

    public MenuItem(int id, int iconRes, String title, boolean expanded, List<MenuItem> children) {
        this.id = id;
        // Items built this way sit at level 0; nested items need the other constructor to be
        // indented.
        this.level = 0;
        this.title = title;
        this.iconRes = iconRes;
        this.expanded = expanded;
        this.children = children;
    }

    public MenuItem(int id, int iconRes, String title, boolean expanded, List<MenuItem> children, int level) {
        this.id = id;
        this.level = level;
        this.title = title;
        this.iconRes = iconRes;
        this.expanded = expanded;
        this.children = children;
    }

    // endregion

    //region Public

    public List<MenuItem> getChildren() {
        // A null children list yields a new empty list on each call, so adding to the result does
        // not change the item.
        return children != null ? children : new ArrayList<>();
    }

    /**
     * Counts the visible rows below this item, not itself: each child counts one, plus its own
     * visible rows when expanded.
     */
    public int countVisibleItems() {
        int count = 0;
        final int size = children != null ? children.size() : 0;
        for (int j = 0; j < size; j++) {
            MenuItem item = children.get(j);
            count += ((item.expanded ? item.countVisibleItems() : 0) + 1);
        }
        return count;
    }

    /**
     * Collapsing clears the flag down the whole subtree, so reopening shows only the direct
     * children. Expanding leaves the children as they are.
     */
    public void setExpanded(boolean expand) {
        expanded = expand;
        if (!expand) {
            final int size = children != null ? children.size() : 0;
            for (int j = 0; j < size; j++) {
                children.get(j).setExpanded(false);
            }
        }
    }

    //endregion
}
