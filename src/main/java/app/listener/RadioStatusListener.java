package app.listener;

/**
 * Receives the playback status of the radio service.
 */
public interface RadioStatusListener {

    void onRadioStatus(Object station, String status);
}
