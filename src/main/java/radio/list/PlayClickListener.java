/*
 * Sends RADIO_PLAY for the bound channel position to the holder's controller, cast to
 * RadioFragment, when a row is tapped.
 */
package radio.list;

import android.view.View;

import app.event.EventType;
import app.ui.fragments.RadioFragment;

import com.brilerix.internet.services.radio.RadioService;

public final class PlayClickListener implements View.OnClickListener {
  public final RadioChannelViewHolder holder;
  public final int position;

  public PlayClickListener(RadioChannelViewHolder holder, final int position) {
    this.holder = holder;
    this.position = position;
  }

  @Override
  public final void onClick(View view) {
    // Taps are dropped while RadioService.isLoading is true, so no new play request goes out
    // during loading.
    if (!RadioService.isLoading) {
      ((RadioFragment) holder.controller).onRadioEvent(EventType.RADIO_PLAY, position);
    }
  }
}
