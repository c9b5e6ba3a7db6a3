package app.listener;

/**
 * Receives the playback status of the radio service.
 */
public interface Listener {

    void onRadioStatus(Object object, String status);
}
