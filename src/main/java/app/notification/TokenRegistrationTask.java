package app.notification;

import app.api.NotificationRegistrar;

/**
 * Runnable that registers the stored token with the shared registrar.
 */
public final class TokenRegistrationTask implements Runnable {

    public final String token;

    public TokenRegistrationTask(String token) {
        this.token = token;
    }

    @Override
    public final void run() {

        // The second argument is passed as 10000 on every run.
        NotificationRegistrar.getInstance().registerToken(token, 10000);

    }


}
