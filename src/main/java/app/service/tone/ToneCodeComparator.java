/*
 * Orders tones by code in natural String order; when the first tone's code is null, it is placed
 * before the other.
 */
package app.service.tone;

import java.util.Comparator;

public final class ToneCodeComparator implements Comparator<Tone> {

    public static final ToneCodeComparator INSTANCE = new ToneCodeComparator();

    @Override
    public final int compare(Tone tone1, Tone tone2) {
        if (tone1.code != null) {
            return tone1.code.compareTo(tone2.code);
        }
        return -1;
    }
}
