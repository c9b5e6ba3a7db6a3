package app.model;

import java.util.Comparator;

/**
 * Orders rate tiers by their minimum value, using the static singleton {@link #INSTANCE}.
 */
public final class ValueComparator implements Comparator<Tier> {

	public static final ValueComparator INSTANCE = new ValueComparator();

	@Override
	public final int compare(final Tier lhs, final Tier rhs) {
		// Never returns 0, so equal minimum values are ordered by which side is lhs.
		return lhs.minValue < rhs.minValue ? -1 : 1;
	}
}
