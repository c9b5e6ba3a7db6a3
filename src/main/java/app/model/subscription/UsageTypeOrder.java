/*
 * Orders usage entries by type for display, deciding mostly from the first entry's type.
 */
package app.model.subscription;

import app.model.Usage;

import java.util.Comparator;

public final class UsageTypeOrder implements Comparator<UsageEntry> {
    public static final UsageTypeOrder INSTANCE = new UsageTypeOrder();

    @Override
    public final int compare(final UsageEntry usageEntry1, final UsageEntry usageEntry2) {
        // Example: credit or money compared with data returns 1, and against anything else returns
        // -1. Data first always returns -1, and an unlisted type first always returns 1.
        if (Usage.UsageType.credit.equals(usageEntry1.type) || Usage.UsageType.money.equals(usageEntry1.type)) {
            if (Usage.UsageType.data.equals(usageEntry2.type)) {
                return 1;
            }
            else {
                return -1;
            }
        }
        else if (Usage.UsageType.data.equals(usageEntry1.type)) {
            return -1;
        }
        else if (Usage.UsageType.voice.equals(usageEntry1.type)) {
            // Voice sorts after data, money and credit, and before everything else.
            if (Usage.UsageType.data.equals(usageEntry2.type) || Usage.UsageType.money.equals(usageEntry2.type)
                || Usage.UsageType.credit.equals(usageEntry2.type)) {
                return 1;
            }
            else {
                return -1;
            }
        }
        else {
            return 1;
        }
    }
}
