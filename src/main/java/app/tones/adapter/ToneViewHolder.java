/*
 * Holds a clickable tone row whose click goes one of two ways, decided by groupIndex.
 */
package app.tones.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ActionType;
import app.listener.ActionListener;
import app.service.tone.Tone;

public class ToneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  public int groupIndex, childIndex;
  public Tone tone;
  public final ActionListener callback;

  public ToneViewHolder(
      @NonNull Context context, @NonNull View itemView, ActionListener callback) {
    super(itemView);
    this.callback = callback;
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(@NonNull View v) {
    // A groupIndex of -1 hands the view and tone to onResult; any other value sends the group and
    // child indexes to onAction as DETAIL. The int fields default to 0, so a holder whose indexes
    // are never set takes the onAction path.
    if (this.groupIndex == -1)
      this.callback.onResult(this.itemView, this.tone);
    else this.callback.onAction(this.groupIndex, this.childIndex, ActionType.DETAIL);
  }
}
