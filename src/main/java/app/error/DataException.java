package app.error;

/**
 * Checked exception without a message or cause.
 */
public class DataException extends Exception {

	/**
	 * Carries no message or cause, so callers can only tell it apart by its type.
	 */
	public DataException() {
		super();
	}
}
