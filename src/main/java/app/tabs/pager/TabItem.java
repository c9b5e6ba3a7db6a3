/*
 * Describes one pager tab: the fragment class built for its page, a lookup key, and either a title
 * or an icon resource.
 */
package app.tabs.pager;

public class TabItem {

    public final Class fragmentClass;
    public String key;
    public String title;
    public String subtitle;
    public int iconRes;

    public TabItem(Class fragmentClass, String key, String title) {
        this.key = key;
        this.title = title;
        this.fragmentClass = fragmentClass;
    }

    public TabItem(Class fragmentClass, String key, int iconRes) {
        this.key = key;
        this.iconRes = iconRes;
        this.fragmentClass = fragmentClass;
    }
}
