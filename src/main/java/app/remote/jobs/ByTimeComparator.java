package app.remote.jobs;

import app.model.InfoItem;
import app.util.text.DateUtils;

import java.util.Comparator;

/**
 * Compares InfoItems by the HH:mm time stored under key.
 */
public final class ByTimeComparator implements Comparator {
    public final String key;

    public ByTimeComparator(final String key) {
        this.key = key;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        final String s = this.key;
        final InfoItem g1 = (InfoItem) o1;
        final InfoItem g2 = (InfoItem) o2;
        int compared;
        try {
            compared = DateUtils.parseDate(g1.value.getText(s), "HH:mm").compareTo(DateUtils.parseDate(g2.value.getText(s), "HH:mm"));
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            // An item without a time value sorts after the others; two such items are equal.
            compared = Boolean.compare(g1.value == null, g2.value == null);
        }
        return compared;
    }
}
