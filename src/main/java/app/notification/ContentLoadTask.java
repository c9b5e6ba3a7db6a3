package app.notification;

import app.api.NotificationRegistrar;

/**
 * Runnable that registers the stored payload as a token with the shared registrar.
 */
public final class ContentLoadTask implements Runnable {

    public final String payload;

    public ContentLoadTask(String payload) {
        this.payload = payload;
    }

    @Override
    public final void run() {

        // The second argument is passed as 10000 on every run.
        NotificationRegistrar.getInstance().registerToken(payload, 10000);

    }


}
