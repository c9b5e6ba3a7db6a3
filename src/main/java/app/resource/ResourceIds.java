/*
 * Exposes two public static arrays, one for icons and one for colors, each holding seven
 * consecutive integer ids.
 */
package app.resource;

/**
 * Two groups of seven consecutive resource ids.
 */
public final class ResourceIds {

    /**
     * Valid indexes run from 0 to 6; index 7 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] iconIds = new int[]{
            2130968765,
            2130968766,
            2130968767,
            2130968768,
            2130968769,
            2130968770,
            2130968771,
    };

    public static final int[] colorIds = new int[]{
            2130969328,
            2130969329,
            2130969330,
            2130969331,
            2130969332,
            2130969333,
            2130969334,
    };
}
