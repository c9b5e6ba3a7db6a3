package app.model;

import java.util.Date;

/**
 * Record representing a single service or offer subscription.
 * Plain Old Java Object — no behavior, only data.
 */
public class Subscription {

	/**
	 * Reference identifier assigned to the subscription.
	 */
	public String reference;

	/**
	 * Human-readable title of the subscription.
	 */
	public LocalizedText title;

	/**
	 * Payment amount associated with the subscription.
	 */
	public double amount;

	/**
	 * Date on which the subscription was recorded; may be {@code null} if unspecified.
	 */
	public Date date;

	/**
	 * Indicates whether the subscription can be taken again.
	 */
	public boolean eligible;

	/**
	 * Product category of the subscription (e.g. data, extra).
	 */
	public ProductGroup.Category category;
}
