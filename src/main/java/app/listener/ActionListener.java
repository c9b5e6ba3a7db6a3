package app.listener;

import app.event.ActionType;

/**
 * Listener interface for handling UI actions or callbacks from various user interactions.
 */
public interface ActionListener {

    /**
     * Called with a pair of result values.
     *
     * @param data  main result data
     * @param data2 secondary result data
     */
    void onResult(Object data, Object data2);

    /**
     * Called when an action is triggered.
     *
     * @param data  main data
     * @param data2 secondary data
     * @param type  type of action performed
     */
    void onAction(final int data, final int data2, final ActionType type);
}
