/*
 * Holds one history row and reports taps on its reactivation icon to the listener, passing the row
 * view and the Subscription that ActivationAdapter stored in item during binding.
 */
package app.ui.activation;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.model.Subscription;

import com.brilerix.kossayinfo.R;

public class ActivationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public final Context context;
   public Subscription item;
   public final ActionListener listener;

   public ActivationViewHolder(Context context, View itemView, ActionListener listener) {
      super(itemView);
      this.context = context;
      this.listener = listener;
      // Only the reactivation icon is clickable, not the whole row.
      itemView.findViewById(R.id.item_reactivation).setOnClickListener(this);
   }

   @Override
   public void onClick(View view) {
      if (this.listener != null) {
         this.listener.onResult(this.itemView, this.item);
      }

   }
}
