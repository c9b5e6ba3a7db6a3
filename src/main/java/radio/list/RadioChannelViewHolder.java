/*
 * Holds a playable channel row's views, filled in by RadioChannelAdapter on bind. It also owns a
 * pulse animator on the play/stop button, which the adapter and PauseClickListener start and
 * pause.
 */
package radio.list;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.RadioEventListener;

public class RadioChannelViewHolder extends RecyclerView.ViewHolder {

  public final Context context;
  public final RadioEventListener controller;
  public AppCompatTextView titleView;
  public AppCompatTextView timeView;
  public RelativeLayout overlayView;
  public ImageView playStopButton;
  /**
   * Created on first use by getPulseAnimator and kept for the holder's life.
   */
  public ObjectAnimator pulseAnimator;

  public RadioChannelViewHolder(
      @NonNull View itemView, @NonNull Context context, @NonNull RadioEventListener callback) {
    super(itemView);
    this.context = context;
    this.controller = callback;
  }

  public ObjectAnimator getPulseAnimator() {
    // The animator scales the button to 1.6 times its size and fades it to half alpha over 800 ms,
    // then repeats forever in REVERSE mode, so it grows and shrinks back in a loop; playStopButton
    // must already be set.
    if (pulseAnimator == null) {
      pulseAnimator =
          ObjectAnimator.ofPropertyValuesHolder(
              playStopButton,
              PropertyValuesHolder.ofFloat("scaleX", 1.6f),
              PropertyValuesHolder.ofFloat("scaleY", 1.6f),
              PropertyValuesHolder.ofFloat("alpha", 0.5f));

      pulseAnimator.setDuration(800);
      pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
      pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
    }
    return pulseAnimator;
  }
}
