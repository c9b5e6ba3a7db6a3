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
			// Never returns 0 for numeric ids, and equal ids give -1 both ways.
			compare = Integer.parseInt(lhs.id) > Integer.parseInt(rhs.id) ? 1 : -1;
		} catch (Exception e) {
			// Any parse failure, even on one side, falls back to text order, mixing the two orders
			// in one sort.
			compare = lhs.id.compareTo(rhs.id);
		}

		return compare;
	}
}
