/*
 * Sorts service groups by the category on each side, with lhs checked against a fixed rank list. A
 * branch gives -1 only when lhs holds a rank and rhs holds no higher one, so every other pair of
 * different categories gives 1.
 */
package app.model;

import java.util.Comparator;

import app.model.ProductGroup.Category;

/**
 * Orders service groups by category, using the static singleton {@link #INSTANCE}.
 */
public final class CategoryComparator implements Comparator<ProductGroup> {

	public static final CategoryComparator INSTANCE = new CategoryComparator();

	/**
	 * Rank order is extra, mixed, family, data, surprise, none, then any other category.
	 */
	@Override
	public final int compare(final ProductGroup lhs, final ProductGroup rhs) {

		final Category status1 = lhs.category;
		final Category status2 = rhs.category;

		final Category libs = Category.extra;

		// Equal categories give 0.
		int compare = 1;

		// This is an identity check, so two null categories compare equal, while a null lhs
		// matches no branch below and gives 1.
		if (status1 == status2) {
			compare = 0;
		} else if (libs.equals(status1)) {
			compare = -1;
		} else if (Category.mixed.equals(status1) && !libs.equals(status2)) {
			compare = -1;
		} else if (Category.family.equals(status1) && !libs.equals(status2) && !Category.mixed.equals(status2)) {
			compare = -1;
		} else if (Category.data.equals(status1) && !libs.equals(status2) && !Category.family.equals(status2) && !Category.mixed.equals(status2)) {
			// For data against family, this branch fails because rhs is family, so the result
			// stays 1. Family against data gives -1 two branches up.
			compare = -1;
		} else if (Category.surprise.equals(status1) && !libs.equals(status2) && !Category.family.equals(status2) && !Category.mixed.equals(status2) && !Category.data.equals(status2)) {
			compare = -1;
		} else if (Category.none.equals(status1) && !libs.equals(status2) && !Category.family.equals(status2) && !Category.mixed.equals(status2) && !Category.data.equals(status2) && !Category.surprise.equals(status2)) {
			compare = -1;
		}

		return compare;
	}
}
