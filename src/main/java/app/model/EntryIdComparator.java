package app.model;

import java.util.Comparator;

/**
 * Orders usages by their numeric identifier, using the static singleton {@link #INSTANCE}.
 */
public final class EntryIdComparator implements Comparator<Usage> {

	public static final EntryIdComparator INSTANCE = new EntryIdComparator();

	@Override
	public final int compare(final Usage lhs, final Usage rhs) {
		// Integer.compare avoids the overflow that subtracting ids could cause.
		return Integer.compare(lhs.id, rhs.id);
	}
}
