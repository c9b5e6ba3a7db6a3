/*
 * Sends the current position through onCount, then the duration through onTime, to the
 * controller's listener. ProgressPollRunnable posts it to the UI thread on each poll, and it does
 * nothing once playing is false.
 */
package app.player;

import app.listener.ValueListener;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class ProgressUpdateRunnable implements Runnable {

  public final PlayerController player;

  @Override
  public final void run() {
    if (this.player.playing) {
      SimpleExoPlayer exoPlayer = this.player.player;
      long position = 0L;
      // Both values stay 0 when the player has been released.
      long duration = exoPlayer == null ? 0L : exoPlayer.getDuration();
      SimpleExoPlayer current = this.player.player;
      if (current != null) {
        position = current.getCurrentPosition();
      }
      ValueListener listener = this.player.listener;
      if (listener != null) {
        listener.onCount(this.player, position);
      }
      listener = this.player.listener;
      if (listener != null) {
        listener.onTime(this.player, duration);
      }
    }
  }

  public ProgressUpdateRunnable(PlayerController player) {
    this.player = player;
  }
}
