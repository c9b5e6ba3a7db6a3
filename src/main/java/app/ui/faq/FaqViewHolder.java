/*
 * Makes the whole FAQ row clickable and reports a tap to the listener as a DETAIL action with the
 * position FaqAdapter stored at the last bind; without a listener a tap does nothing.
 */
package app.ui.faq;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.event.ActionType;
import app.listener.ActionListener;

public class FaqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public final Context context;
   public final ActionListener listener;
   public int position;

   public FaqViewHolder(Context context, View itemView, ActionListener listener) {
      super(itemView);
      this.context = context;
      this.listener = listener;
      itemView.setOnClickListener(this);
   }

   @Override
   public void onClick(View view) {
      if (this.listener != null) {
         this.listener.onAction(0, this.position, ActionType.DETAIL);
      }

   }
}
