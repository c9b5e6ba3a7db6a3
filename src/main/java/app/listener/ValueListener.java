package app.listener;

/**
 * Listener interface for text, count and time values reported by components.
 */
public interface ValueListener {

	/**
	 * Handles a text-based value associated with a specific component.
	 *
	 * @param component the component triggering the event
	 * @param value     the text value
	 */
	void onText(Object component, String value);

	/**
	 * Handles a count-based value associated with a specific component.
	 *
	 * @param component the component triggering the event
	 * @param value     the count value
	 */
	void onCount(Object component, long value);

	/**
	 * Handles a time-based value associated with a specific component.
	 *
	 * @param component the component triggering the event
	 * @param value     the time value
	 */
	void onTime(Object component, long value);
}
