package app.model;

import android.content.Context;

import com.brilerix.kossayinfo.R;

/**
 * Base record describing a usage, carrying both the descriptive identification
 * (id, label, type, scope) and the rated quantity (value, unit, cost) of the usage.
 */
public class Usage {

	/**
	 * Category classifying the usage.
	 */
	public enum UsageType {
		sms,
		mms,
		none,
		data,
		money,
		credit,
		voice;

		/**
		 * Exact, case-sensitive name match; null gives false.
		 */
		public static boolean isValid(final String type) {

			boolean supported = false;

			for (final UsageType item : UsageType.values()) {
				if (item.name().equals(type)) {
					supported = true;
					break;
				}
			}

			return supported;
		}

		/**
		 * Money and credit share the credit label; none falls back to the no-unit string. A null
		 * type throws NullPointerException.
		 */
		public static String describe(final Context context, final UsageType type) {

			final String label;

			switch (type) {

				case sms:
					label = context.getString(R.string.display_sms);
					break;

				case mms:
					label = context.getString(R.string.display_mms);
					break;

				case data:
					label = context.getString(R.string.display_data);
					break;

				case voice:
					label = context.getString(R.string.display_voix);
					break;

				case money:
				case credit:
					label = context.getString(R.string.display_credit);
					break;

				default:
					label = context.getString(R.string.double_no_unit);
					break;
			}

			return label;
		}
	}

	/**
	 * Textual unit associated with the rated usage value.
	 */
	public enum UnitType {
		/**
		 * Transaction.getNormalizedAmount relies on tb and gb to scale by 1024 steps.
		 */
		tb, gb, mb, da, pieces, minutes, none;

		public static boolean isValid(final String unit) {

			boolean supported = false;

			for (final UnitType item : UnitType.values()) {
				if (item.name().equals(unit)) {
					supported = true;
					break;
				}
			}

			return supported;
		}

		/**
		 * The default branch covers none; a null unit throws NullPointerException in the switch.
		 */
		public static String getLongLabel(final Context context, final UnitType unit) {

			final String label;

			switch (unit) {

				case da:
					label = context.getString(R.string.double_dinar_unit);
					break;

				case gb:
					label = context.getString(R.string.double_gega_unit);
					break;

				case mb:
					label = context.getString(R.string.double_mega_unit);
					break;

				case tb:
					label = context.getString(R.string.double_tera_unit);
					break;

				case pieces:
					label = context.getString(R.string.double_sms_unit);
					break;

				case minutes:
					label = context.getString(R.string.double_minute_unit);
					break;

				default:
					label = context.getString(R.string.double_no_unit);
					break;
			}

			return label;
		}

		/**
		 * Unlike getLongLabel, none gives an empty string here, not the no-unit resource.
		 */
		public static String getDisplayUnit(final Context context, final UnitType unit) {

			final String label;

			switch (unit) {

				case da:
					label = context.getString(R.string.display_dinar_unit);
					break;

				case gb:
					label = context.getString(R.string.display_gega_unit);
					break;

				case mb:
					label = context.getString(R.string.display_mega_unit);
					break;

				case tb:
					label = context.getString(R.string.display_tera_unit);
					break;

				case pieces:
					label = context.getString(R.string.display_sms_unit);
					break;

				case minutes:
					label = context.getString(R.string.display_minute_unit);
					break;

				default:
					label = "";
			}

			return label;
		}
	}

	/**
	 * Geographic scope of a call.
	 */
	public enum CallScope {

		onnet,
		offnet,
		roaming,
		national,
		international,
		other;

		/**
		 * Exact, case-sensitive name match; null gives false.
		 */
		public static boolean isValid(final String scope) {

			boolean supported = false;

			for (final CallScope item : CallScope.values()) {
				if (item.name().equals(scope)) {
					supported = true;
					break;
				}
			}

			return supported;
		}
	}

	/**
	 * Identifier of the usage.
	 */
	public int id;

	/**
	 * Localized label describing the usage.
	 */
	public LocalizedText label;

	/**
	 * Indicates whether the usage is free of charge.
	 */
	public Boolean free;

	/**
	 * Indicates whether the usage is a bonus component.
	 */
	public boolean bonus;

	/**
	 * Value of the usage.
	 */
	public double value;

	/**
	 * Monetary cost associated with the usage, when applicable.
	 */
	public double cost;

	/**
	 * Type of the usage (see {@link UsageType}).
	 */
	public UsageType type;

	/**
	 * Geographic scope of the usage (see {@link CallScope}).
	 */
	public CallScope scope;

	/**
	 * Textual unit associated with the value (see {@link UnitType}).
	 */
	public UnitType unit;

	/**
	 * Total amount of a balance as an integer, in the unit of {@link #unit}.
	 */
	public int quota;

	/**
	 * The balance has no limit, so no quota is shown.
	 */
	public boolean unlimited;

	/**
	 * The balance is listed among the bundles of a shared offer (it can be shared).
	 */
	public boolean visible;
}
