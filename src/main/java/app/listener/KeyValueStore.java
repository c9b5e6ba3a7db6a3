package app.listener;

/**
 * Contract for an element that exposes a label and accepts a pair of text values.
 */
public interface KeyValueStore {

	String getLabel();

	/**
	 * The parameter names suggest a currency and content, but the contract only fixes two strings.
	 */
	void update(final String currency, final String content);
}
