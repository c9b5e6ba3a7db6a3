package app.service.tone;

import java.util.Comparator;

/**
 * Orders tones by code; a null first code sorts first, and a null second code throws.
 */
public final class ToneNameComparator implements Comparator {

    public static final ToneNameComparator INSTANCE = new ToneNameComparator();

    @Override
    public final int compare(Object obj1, Object obj2) {
        if (((Tone) obj1).code != null) {
            return ((Tone) obj1).code.compareTo(((Tone) obj2).code);
        }
        return -1;
    }
}
