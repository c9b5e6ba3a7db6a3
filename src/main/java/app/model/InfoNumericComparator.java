package app.model;

import java.util.Comparator;

/**
 * Orders info items numerically by their integer identifier, falling back to lexicographic
 * ordering when either id cannot be parsed. Uses the static singleton {@link #INSTANCE}.
 */
public final class InfoNumericComparator implements Comparator<InfoItem> {

	public static final InfoNumericComparator INSTANCE = new InfoNumericComparator();

	@Override
	public final int compare(final InfoItem lhs, final InfoItem rhs) {

		int compare;

		try {
			// Numeric ids in ascending order; equal ids give 0.
			compare = Integer.compare(Integer.parseInt(lhs.id), Integer.parseInt(rhs.id));
		} catch (Exception e) {
			// Any parse failure, even on one side, falls back to text order, mixing the two orders
			// in one sort.
			compare = lhs.id.compareTo(rhs.id);
		}

		return compare;
	}
}
