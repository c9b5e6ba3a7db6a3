package app.model;

/**
 * Data model representing a message.
 * Plain Old Java Object — no behavior, only data.
 */
public class Message {

	/**
	 * Message title.
	 */
	public String title;

	/**
	 * Main content/body of the message.
	 */
	public String body;

	/**
	 * Link referenced in the message.
	 */
	public String link;

	/**
	 * Display priority of the message.
	 */
	public int priority;

	/**
	 * Numeric code identifying the message type or category.
	 */
	public int code;

	/**
	 * Recipient number of a Bip SMS; SendBipSmsTask sends it as the option's bNumber (link).
	 */
	public String msisdn;

	/**
	 * Selected Bip SMS tab, 1 = call me, 2 = flexy me; SendBipSmsTask sends it as the option id
	 * (code).
	 */
	public int tab;
}
