/*
 * Sorts info items by the HH:mm time stored under key in each item's value.
 */
package app.remote.jobs;

import app.model.InfoItem;
import app.util.text.DateUtils;

import java.util.Comparator;

public final class ByTimeComparator implements Comparator<InfoItem> {
    /**
     * Text key read from each item's value to get its time.
     */
    public final String key;

    public ByTimeComparator(final String key) {
        this.key = key;
    }

    @Override
    public final int compare(final InfoItem lhs, final InfoItem rhs) {
        int compared;
        try {
            // Any parse failure, including a missing value, prints the stack trace and falls back
            // to the null check below.
            compared = DateUtils.parseDate(lhs.value.getText(key), "HH:mm").compareTo(DateUtils.parseDate(rhs.value.getText(key), "HH:mm"));
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            // An item without a time value sorts after the others; two such items are equal.
            compared = Boolean.compare(lhs.value == null, rhs.value == null);
        }
        return compared;
    }
}
