/*
 * Reports an unknown remote error to PlayerController.onPlayerError on the UI thread after a token
 * refresh throws.
 */
package app.player;

import com.google.android.exoplayer2.ExoPlaybackException;

public final class ExceptionErrorRunnable implements Runnable {

  public final PlayerController player;

  @Override
  public final void run() {
    this.player.onPlayerError(ExoPlaybackException.createForRemote("unknown error"));
  }

  public ExceptionErrorRunnable(PlayerController player) {
    this.player = player;
  }
}
