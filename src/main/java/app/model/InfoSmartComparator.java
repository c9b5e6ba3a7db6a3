package app.model;

import java.util.Comparator;

/**
 * Orders info items using a hybrid strategy: when both identifiers parse as integers the
 * comparison is numeric (descending), falling back to lexicographic ordering for mixed or
 * non-numeric identifiers. Uses the static singleton {@link #INSTANCE}.
 */
public final class InfoSmartComparator implements Comparator<InfoItem> {

	public static final InfoSmartComparator INSTANCE = new InfoSmartComparator();

	@Override
	public final int compare(final InfoItem lhs, final InfoItem rhs) {

		// A null item is treated as id "0".
		final String lId = lhs != null ? lhs.id : "0";
		final String rId = rhs != null ? rhs.id : "0";

		boolean isIntLhs = false;
		boolean isIntRhs = false;
		if (lId != null) {
			try {
				Integer.parseInt(lId);
				isIntLhs = true;
			} catch (NumberFormatException ex) {
				isIntLhs = false;
			}
		}
		if (isIntLhs) {
			if (rId != null) {
				try {
					Integer.parseInt(rId);
					isIntRhs = true;
				} catch (NumberFormatException e) {
					isIntRhs = false;
				}
			}

			if (isIntRhs) {
				// Descending: 10 comes before 9. Equal numbers give 0.
				return Integer.compare(Integer.parseInt(rId), Integer.parseInt(lId));
			}
		}

		// If either id is not numeric, text order is used.
		if (lId != null && rId != null) {
			return lId.compareTo(rId);
		} else {
			// A null id sorts after a non-null one; two nulls are equal.
			return lId == null ? (rId == null ? 0 : 1) : -1;
		}
	}
}
