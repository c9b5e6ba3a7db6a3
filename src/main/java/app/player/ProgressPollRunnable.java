package app.player;

import android.app.Activity;

/**
 * Polls progress every 200 ms while playing; the first poll is posted from onIsPlayingChanged
 * when playback
 * starts.
 */
public final class ProgressPollRunnable implements Runnable {

  public final PlayerController player;

  @Override
  public final void run() {
    ((Activity) this.player.context).runOnUiThread(new ProgressUpdateRunnable(this.player));
    // Removing first keeps at most one pending poll even when onIsPlayingChanged posts again.
    this.player.handler.removeCallbacks(this.player.progressRunnable);
    if (this.player.playing) {
      this.player.handler.postDelayed(this.player.progressRunnable, 200L);
    }
  }

  public ProgressPollRunnable(PlayerController player) {
    this.player = player;
  }
}
