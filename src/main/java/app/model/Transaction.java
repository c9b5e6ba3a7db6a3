package app.model;

import java.util.Date;

import app.model.Usage.UnitType;

/**
 * Record representing a single transaction operation.
 * Contains details about the transaction including amount, date, and status.
 */
public class Transaction {

	/**
	 * Human-readable label describing the transaction.
	 */
	public String label;

	/**
	 * Reference identifier for the transaction.
	 */
	public String reference;

	/**
	 * Number the transaction was received from.
	 */
	public String receivedFrom;

	/**
	 * Number the transaction was sent to.
	 */
	public String sentTo;

	/**
	 * Transaction amount as a string (numeric value).
	 */
	public String amount;

	/**
	 * Price of the transaction.
	 */
	public String price;

	/**
	 * Unit type of the transaction amount (see {@link UnitType}).
	 */
	public UnitType unitType;

	/**
	 * Date/time when the transaction was executed.
	 */
	public Date date;

	/**
	 * Category type of this transaction.
	 */
	public TransactionKind kind;

	/**
	 * Direction of the transaction: in for incoming, out for outgoing.
	 */
	public Direction direction;

	/**
	 * Current status of this transaction.
	 */
	public TransactionStatus status;

	public String getAmount() {
		return amount != null ? amount : "";
	}

	public String getPrice() {
		return price != null ? price : "";
	}

	public TransactionKind getKind() {
		return kind != null ? kind : TransactionKind.none;
	}

	/**
	 * Enumeration of transaction directions.
	 */
	public enum Direction {
		in,
		out,
		none
	}

	/**
	 * Enumeration of transaction statuses.
	 */
	public enum TransactionStatus {
		done,
		initiated,
		pending,
		failed,
		none
	}

	/**
	 * Enumeration of transaction kinds.
	 */
	public enum TransactionKind {
		money,
		data,
		scratch,
		none,
		family;

		/**
		 * Any kind other than the four listed, including none, maps to "".
		 */
		public static String toLabel(final TransactionKind transactionKind) {

			final String label;

			// A null kind throws NullPointerException; getKind supplies none instead.
			switch (transactionKind) {

				case money:
					label = "SharedCredit";
					break;

				case data:
					label = "DataShared";
					break;

				case scratch:
					label = "ScratchCard";
					break;

				case family:
					label = "FamilyShare";
					break;

				default:
					label = "";
			}

			return label;
		}
	}

	/**
	 * Scales tb and gb amounts to the unit below mb using 1024 steps; "2" with gb gives "2048.0",
	 * "1" with tb gives "1048576.0".
	 */
	public String getNormalizedAmount() {

		int multiplier = 1;

		if (UnitType.tb.equals(unitType)) {
			// This product fits in int, and the multiplication is done in double anyway.
			multiplier = 1024 * 1024;
		} else if (UnitType.gb.equals(unitType)) {
			multiplier = 1024;
		}

		// A non-numeric amount throws NumberFormatException; the result always has a decimal part,
		// like "5.0".
		return amount != null ? String.valueOf(Double.parseDouble(amount) * multiplier) : "";
	}
}
