/*
 * Performs the same toggle as the header listener for taps on the program title: the description
 * layout flips between visible and gone only when descriptionText is non-empty.
 */
package radio.list;

import android.view.View;
import android.widget.LinearLayout;

public final class ProgramTitleClickListener implements View.OnClickListener {
  public final ProgramViewHolder holder;
  public final LinearLayout layout;

  public ProgramTitleClickListener(ProgramViewHolder holder, LinearLayout layout) {
    this.holder = holder;
    this.layout = layout;
  }

  @Override
  public final void onClick(View view) {
    var description = holder.program.descriptionText;

    if (description != null && !description.isEmpty()) {
      layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
  }
}
