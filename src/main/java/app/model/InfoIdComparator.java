package app.model;

import java.util.Comparator;

/**
 * Orders info items lexicographically by their string identifier using the static singleton
 * {@link #INSTANCE}.
 */
public final class InfoIdComparator implements Comparator<InfoItem> {

	public static final InfoIdComparator INSTANCE = new InfoIdComparator();

	@Override
	public final int compare(final InfoItem lhs, final InfoItem rhs) {
		// A null id throws NullPointerException; InfoItem.fromJson sets "" for missing ids.
		return lhs.id.compareTo(rhs.id);
	}
}
