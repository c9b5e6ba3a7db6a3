package app.model;

import java.util.Comparator;

/**
 * Orders bundle entries by display order, using the static singleton {@link #INSTANCE}.
 */
public final class ItemIdComparator implements Comparator<Bundle2> {

	public static final ItemIdComparator INSTANCE = new ItemIdComparator();

	@Override
	public final int compare(final Bundle2 lhs, final Bundle2 rhs) {
		// Integer.compare gives ascending display order without overflow.
		return Integer.compare(lhs.displayOrder, rhs.displayOrder);
	}
}
