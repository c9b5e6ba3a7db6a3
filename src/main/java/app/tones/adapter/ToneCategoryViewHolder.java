/*
 * Holds one category row. When its layout has a see_more view, the holder makes it visible and
 * reports taps on it as a DETAIL action for the row's group, with -1 as the child index.
 */
package app.tones.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ActionType;
import app.listener.ActionListener;

import com.brilerix.kossayinfo.R;

public class ToneCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  public final Context context;
  public final ActionListener callback;
  /**
   * Set by ToneCategoryAdapter on each bind; onClick sends it as the group index.
   */
  public int position;

  public ToneCategoryViewHolder(
      @NonNull Context context, @NonNull View itemView, ActionListener callback) {
    super(itemView);
    this.context = context;
    this.callback = callback;
    if (itemView.findViewById(R.id.see_more) != null) {
      itemView.findViewById(R.id.see_more).setOnClickListener(this);
      itemView.findViewById(R.id.see_more).setVisibility(View.VISIBLE);
    }
  }

  public void onClick(@NonNull View v) {
    if (v.getId() == R.id.see_more && callback != null) {
      callback.onAction(position, -1, ActionType.DETAIL);
    }
  }
}
