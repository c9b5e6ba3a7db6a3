/*
 * Reports an unknown remote error to PlayerController.onPlayerError when a token refresh returns
 * no token.
 */
package app.player;

import com.google.android.exoplayer2.ExoPlaybackException;

public final class UnknownErrorRunnable implements Runnable {

  public final PlayerController player;

  @Override
  public final void run() {
    this.player.onPlayerError(ExoPlaybackException.createForRemote("unknown error"));
  }

  public UnknownErrorRunnable(PlayerController player) {
    this.player = player;
  }
}
