package app.listener;

import app.event.EventType;

/**
 * Receives the actions of a radio channel row (play, pause, current program).
 */
public interface RadioEventListener {

    void onRadioEvent(EventType eventType, int position);
}
