package app.listener;

import app.event.EventType;

/**
 * Listener used to handle application events.
 */
public interface EventListener {
    /**
     * Handles an event triggered in the application.
     *
     * @param eventType The type of event that occurred.
     * @param data      Additional data related to the event.
     */
    void onEvent(EventType eventType, String data);
}
