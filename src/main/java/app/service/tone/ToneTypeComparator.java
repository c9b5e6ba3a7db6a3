package app.service.tone;

import java.util.Comparator;
import java.util.Objects;

/**
 * Puts groups in the order download, then presented, then catalog, then the rest; groups of the
 * same type are equal.
 */
public final class ToneTypeComparator implements Comparator {
    public static final ToneTypeComparator INSTANCE = new ToneTypeComparator();

    @Override
    public final int compare(Object obj1, Object obj2) {
        int i = -1;
        ToneGroup group1 = (ToneGroup) obj1;
        ToneGroup group2 = (ToneGroup) obj2;
        // Groups of the same type are equal.
        if (Objects.equals(group1.type, group2.type)) {
            return 0;
        }

        if (!"download".equals(group1.type) && (!"presented".equals(group1.type) || "download".equals(group2.type))) {
            if (!"catalog".equals(group1.type) || "download".equals(group2.type) || "presented".equals(group2.type)) {
                i = 1;
            }
        }
        return i;
    }
}
