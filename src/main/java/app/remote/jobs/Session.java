package app.remote.jobs;

import app.api.HttpHandler;
import app.service.program.ProgramParser;
import app.service.program.RadioChannel;

import java.util.List;

/**
 * Process-wide session holding the radio channels and the HTTP handler and parser created with it.
 */
public class Session {
    public static Session instance;
    public List<RadioChannel> items;
    public HttpHandler httpHandler;
    public ProgramParser programParser;

    public Session() {
        programParser = new ProgramParser();
        httpHandler = new HttpHandler();
    }

    /**
     * Synchronized so concurrent first calls share a single instance.
     */
    public static synchronized Session getInstance() {
        if (instance == null)
            instance = new Session();

        return instance;
    }
}
