/*
 * Holds the status row at the top of the tone list and turns each change of its switch into an
 * ACTIVATE or DEACTIVATE action on callback.
 */
package app.tones.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ActionType;
import app.listener.ActionListener;

import com.brilerix.kossayinfo.R;

public class ToneStatusViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
  public final Context context;
  public final ActionListener callback;

  public ToneStatusViewHolder(
      @NonNull Context context, @NonNull View itemView, ActionListener callback) {
    super(itemView);
    this.context = context;
    this.callback = callback;
    var btn = (SwitchCompat) itemView.findViewById(R.id.item_status_btn);
    if (btn != null) {
      btn.setOnCheckedChangeListener(this);
    }
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (callback != null) {
      // Both indexes are -1 because the status row belongs to no group or tone, and nothing is
      // reported while callback is null.
      callback.onAction(-1, -1, isChecked ? ActionType.ACTIVATE : ActionType.DEACTIVATE);
    }
  }
}
