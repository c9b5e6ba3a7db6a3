/*
 * Sorts service groups by name with String.compareTo, so the order is case-sensitive and a null
 * name throws.
 */
package app.model.subscription;

import java.util.Comparator;

public final class NameOrder implements Comparator<ServiceGroup> {
    public static final NameOrder INSTANCE = new NameOrder();

    @Override
    public final int compare(final ServiceGroup serviceGroup1, final ServiceGroup serviceGroup2) {
        return serviceGroup1.name.compareTo(serviceGroup2.name);
    }
}
