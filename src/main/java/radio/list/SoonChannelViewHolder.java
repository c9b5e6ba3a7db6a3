/*
 * Holds a coming-soon channel row and keeps only the context, which RadioChannelAdapter uses to
 * load the channel logo with Glide.
 */
package radio.list;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.RadioEventListener;

public class SoonChannelViewHolder extends RecyclerView.ViewHolder {

  public final Context context;

  public SoonChannelViewHolder(
      @NonNull View itemView, @NonNull Context context, @NonNull RadioEventListener callback) {
    super(itemView);
    this.context = context;
  }
}
