package app.player;

import app.api.ApiClient;

import base.util.AppUtils;

/**
 * Runs on a background thread started by onPlayerError after an HTTP 401; results go back through
 * AppUtils.runOnUiThread.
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
        AppUtils.runOnUiThread(new PlayUrlRunnable(this.player));
      } else {
        AppUtils.runOnUiThread(new UnknownErrorRunnable(this.player));
      }
    } catch (Exception e) {
      AppUtils.runOnUiThread(new ExceptionErrorRunnable(this.player));
    }
  }

  public TokenRefreshRunnable(PlayerController player) {
    this.player = player;
  }
}
