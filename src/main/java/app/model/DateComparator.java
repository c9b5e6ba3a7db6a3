package app.model;

import java.util.Comparator;

/**
 * Orders subscriptions by date: items with no date sort before items with a date,
 * then most recent first, using the static singleton {@link #INSTANCE}.
 */
public final class DateComparator implements Comparator<Subscription> {

	public static final DateComparator INSTANCE = new DateComparator();

	@Override
	public final int compare(final Subscription lhs, final Subscription rhs) {

		final int compare;

		// Undated subscriptions come first; two undated ones are equal.
		if (lhs.date == null) {
			compare = rhs.date == null ? 0 : -1;
		} else if (rhs.date == null) {
			compare = 1;
		} else {
			// Reversed arguments give newest first.
			compare = rhs.date.compareTo(lhs.date);
		}

		return compare;
	}
}
