package app.player;

import c.d.a.b.o0;

/**
 * Reports an "unknown error" to the controller after a token refresh has thrown.
 */
public final class ExceptionErrorRunnable implements Runnable {

  public final PlayerController player;

  @Override
  public final void run() {
    PlayerController controller = this.player;
    controller.q(o0.b("unknown error"));
  }

  public ExceptionErrorRunnable(PlayerController player) {
    this.player = player;
  }
}
