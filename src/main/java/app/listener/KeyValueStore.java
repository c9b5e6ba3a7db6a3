package app.listener;

/**
 * Contract for an element that exposes a label and accepts a pair of text values.
 */
public interface KeyValueStore {

	String getLabel();

	/**
	 * The contract only fixes two strings; TabFragment selects its tab by the key.
	 */
	void update(final String key, final String value);
}
