/*
 * Holds one program row together with the Program it shows, which ProgramAdapter sets on each
 * bind.
 */
package radio.list;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.service.program.Program;

public class ProgramViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
  public final Context context;
  public final ActionListener callback;
  public Program program;

  public ProgramViewHolder(
      @NonNull Context context, @NonNull View itemView, ActionListener callback) {
    super(itemView);
    this.context = context;
    this.callback = null;
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(@NonNull View view) {
    // A tap on the whole row passes the row view and its program to callback's onResult, and is
    // ignored while callback is null.
    if (callback != null) {
      callback.onResult(itemView, program);
    }
  }
}
