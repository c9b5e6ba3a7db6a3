/*
 * Reports a tap on an unchecked row as a SELECT action with the row's position; nothing here
 * updates selectedIndex, so the checkmark moves only when the receiver changes it and rebinds.
 */
package app.ui.choice;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.event.ActionType;
import app.listener.ActionListener;

import com.brilerix.kossayinfo.R;

public class ChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public final ActionListener listener;
   public int position;
   public boolean selected;

   public ChoiceViewHolder(View itemView, ActionListener listener) {
      super(itemView);
      this.listener = listener;
      itemView.findViewById(R.id.checkbox).setOnClickListener(this);
   }

   @Override
   public void onClick(View view) {
      if (this.listener != null && !this.selected) {
         this.listener.onAction(-1, this.position, ActionType.SELECT);
      }

   }
}
