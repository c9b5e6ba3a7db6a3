package app.model;

import java.util.Comparator;

import app.model.Usage.CallScope;
import app.model.Usage.UsageType;

/**
 * Comparator used to sort {@link Usage} items.
 * <p>
 * The comparison logic is based on:
 * <ul>
 *     <li>Whether the usage is free or not (free usages sort after the others)</li>
 *     <li>The type of usage (voice, data, money, credit)</li>
 *     <li>The scope of the call (national, etc.)</li>
 * </ul>
 * </p>
 */
public final class TypeComparator implements Comparator<Usage> {

	/**
	 * Non-free items come before free ones; within a group data ranks first, then money or credit,
	 * then voice, then the rest.
	 */
	@Override
	public int compare(final Usage lhs, final Usage rhs) {

		int result = 1;

		final UsageType voice = UsageType.voice;

		final UsageType money = UsageType.money;
		final UsageType data = UsageType.data;
		final UsageType credit = UsageType.credit;

		// The free flags are Boolean and are unboxed here, so a null flag throws
		// NullPointerException.
		if (lhs.free && rhs.free) {
			// Two free usages of the same type are equal.
			if (lhs.type == rhs.type) {
				result = 0;
			} else if (data.equals(lhs.type) || ((money.equals(lhs.type) || credit.equals(lhs.type)) && !data.equals(rhs.type)) || (voice.equals(lhs.type) && (!data.equals(rhs.type) && !money.equals(rhs.type) && !credit.equals(rhs.type)))) {
				result = -1;
			}
		} else if (lhs.free) {
			result = 1;
		} else if (!rhs.free) {
			// For equal types, the national scope comes first; equal scopes give 0.
			if (lhs.type == rhs.type) {
				result = Boolean.compare(!CallScope.national.equals(lhs.scope), !CallScope.national.equals(rhs.scope));
			} else if (data.equals(lhs.type) || ((money.equals(lhs.type) || credit.equals(lhs.type)) && !data.equals(rhs.type)) || (voice.equals(lhs.type) && (!data.equals(rhs.type) && !money.equals(rhs.type) && !credit.equals(rhs.type)))) {
				result = -1;
			}
		} else {
			// Only the free right side reaches here, so the non-free left side sorts first.
			result = -1;
		}

		return result;
	}
}
