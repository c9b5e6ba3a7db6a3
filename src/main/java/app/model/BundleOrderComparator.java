package app.model;

import java.util.Comparator;

/**
 * Orders bundle entries by display order, using the static singleton {@link #INSTANCE}.
 */
public final class BundleOrderComparator implements Comparator<OfferBundle> {

	public static final BundleOrderComparator INSTANCE = new BundleOrderComparator();

	@Override
	public final int compare(final OfferBundle lhs, final OfferBundle rhs) {
		// Integer.compare gives ascending display order without overflow.
		return Integer.compare(lhs.displayOrder, rhs.displayOrder);
	}
}
