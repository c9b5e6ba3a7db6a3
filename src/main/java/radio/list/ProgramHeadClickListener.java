/*
 * Toggles the description layout between visible and gone when the program's header card is
 * tapped, but only when the program has a non-empty description, so programs without text never
 * expand.
 */
package radio.list;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class ProgramHeadClickListener implements View.OnClickListener {
  public final ProgramViewHolder holder;
  public final LinearLayout layout;

  public ProgramHeadClickListener(ProgramViewHolder holder, LinearLayout layout) {
    this.holder = holder;
    this.layout = layout;
  }

  @Override
  public final void onClick(@NonNull View view) {
    var description = holder.program.descriptionText;

    if (description != null && !description.isEmpty()) {
      layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
  }
}
