package app.player;

import c.d.a.b.o0;

/**
 * Reports an "unknown error" to the controller when a token refresh returned no token.
 */
public final class UnknownErrorRunnable implements Runnable {

  public final PlayerController player;

  @Override
  public final void run() {
    PlayerController controller = this.player;
    controller.q(o0.b("unknown error"));
  }

  public UnknownErrorRunnable(PlayerController player) {
    this.player = player;
  }
}
