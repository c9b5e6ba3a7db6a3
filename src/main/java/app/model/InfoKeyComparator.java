package app.model;

import java.util.Comparator;

/**
 * Orders info items lexicographically by their string identifier using the static singleton
 * {@link #INSTANCE}.
 */
public final class InfoKeyComparator implements Comparator<InfoItem> {

	public static final InfoKeyComparator INSTANCE = new InfoKeyComparator();

	@Override
	public final int compare(final InfoItem lhs, final InfoItem rhs) {
		// Same ordering as InfoIdComparator; a null id throws NullPointerException.
		return lhs.id.compareTo(rhs.id);
	}
}
