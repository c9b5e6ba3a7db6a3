package app.service.tone;

import java.util.Comparator;
import java.util.Objects;

/**
 * Puts groups in the order download, then presented, then catalog, then the rest; groups of the
 * same type are equal.
 */
public final class ToneTypeComparator implements Comparator<ToneGroup> {
    public static final ToneTypeComparator INSTANCE = new ToneTypeComparator();

    @Override
    public final int compare(ToneGroup group1, ToneGroup group2) {
        int order = -1;
        // Groups of the same type are equal.
        if (Objects.equals(group1.type, group2.type)) {
            return 0;
        }

        if (!"download".equals(group1.type) && (!"presented".equals(group1.type) || "download".equals(group2.type))) {
            if (!"catalog".equals(group1.type) || "download".equals(group2.type) || "presented".equals(group2.type)) {
                order = 1;
            }
        }
        return order;
    }
}
