package app.player;

import app.api.ApiClient;

import b.n.a_2;

/**
 * Runs on a background thread started by q after an HTTP 401; results go back through a_2.a.
 */
public final class TokenRefreshRunnable implements Runnable {

  public final PlayerController player;

  @Override
  public final void run() {
    try {
      String accessToken = ApiClient.getInstance().refreshToken();
      if (accessToken != null) {
        // The retried stream is loaded without starting; play resets playWhenReady to true
        // afterwards.
        this.player.playWhenReady = false;
        a_2.a(new PlayUrlRunnable(this.player));
      } else {
        a_2.a(new UnknownErrorRunnable(this.player));
      }
    } catch (Exception e) {
      a_2.a(new ExceptionErrorRunnable(this.player));
    }
  }

  public TokenRefreshRunnable(PlayerController player) {
    this.player = player;
  }
}
