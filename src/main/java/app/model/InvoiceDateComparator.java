package app.model;

import java.util.Comparator;

/**
 * Orders invoices by issue date: items with no date sort before items with a date,
 * then most recent first, using the static singleton {@link #INSTANCE}.
 */
public final class InvoiceDateComparator implements Comparator<Invoice> {

	public static final InvoiceDateComparator INSTANCE = new InvoiceDateComparator();

	@Override
	public final int compare(final Invoice lhs, final Invoice rhs) {

		final int compare;

		// Undated invoices come first; two undated ones are equal.
		if (lhs.issuedAt == null) {
			compare = rhs.issuedAt == null ? 0 : -1;
		} else if (rhs.issuedAt == null) {
			compare = 1;
		} else {
			// Reversed arguments give newest first.
			compare = rhs.issuedAt.compareTo(lhs.issuedAt);
		}

		return compare;
	}
}
