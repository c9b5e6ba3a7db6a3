/*
 * Reports a tap on a channel's current-program area as a RADIO_CURRENT_PROGRAM event, for the
 * position captured when the listener was built. The holder's controller is cast to RadioFragment,
 * so it must be that fragment.
 */
package radio.list;

import android.view.View;

import androidx.annotation.NonNull;

import app.event.EventType;
import app.ui.fragments.RadioFragment;

public final class CurrentProgramClickListener implements View.OnClickListener {
  public final RadioChannelViewHolder holder;
  public final int position;

  public CurrentProgramClickListener(@NonNull RadioChannelViewHolder holder, final int position) {
    this.holder = holder;
    this.position = position;
  }

  @Override
  public final void onClick(@NonNull View view) {
    ((RadioFragment) holder.controller).onRadioEvent(EventType.RADIO_CURRENT_PROGRAM, position);
  }
}
