/*
 * Handles the play/stop button. It hides the playing overlay and pauses the pulse animation at
 * once, then sends RADIO_PAUSE with the bound position to the holder's controller, cast to
 * RadioFragment.
 */
package radio.list;

import android.view.View;

import app.event.EventType;
import app.ui.fragments.RadioFragment;

public final class PauseClickListener implements View.OnClickListener {
  public final RadioChannelViewHolder holder;
  public final int position;

  public PauseClickListener(RadioChannelViewHolder holder, final int position) {
    this.holder = holder;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    holder.overlayView.setVisibility(View.GONE);
    holder.getPulseAnimator().pause();
    ((RadioFragment) holder.controller).onRadioEvent(EventType.RADIO_PAUSE, position);
  }
}
