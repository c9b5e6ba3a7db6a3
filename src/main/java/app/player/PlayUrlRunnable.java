/*
 * Replays the controller's stored url on the UI thread after a successful token refresh.
 */
package app.player;

public final class PlayUrlRunnable implements Runnable {

  public final PlayerController player;

  @Override
  public final void run() {
    this.player.play(this.player.url);
  }

  public PlayUrlRunnable(PlayerController player) {
    this.player = player;
  }
}
