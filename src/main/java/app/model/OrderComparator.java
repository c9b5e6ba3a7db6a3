package app.model;

import java.util.Comparator;

/**
 * Orders items by display order, using the static singleton {@link #INSTANCE}.
 */
public final class OrderComparator implements Comparator<Offer> {

	public static final OrderComparator INSTANCE = new OrderComparator();

	@Override
	public final int compare(final Offer lhs, final Offer rhs) {
		// Integer.compare gives ascending display order without overflow.
		return Integer.compare(lhs.displayOrder, rhs.displayOrder);
	}
}
