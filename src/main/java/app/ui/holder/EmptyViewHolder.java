/*
 * Holds a placeholder row; setEmptyText puts the given message into its item_empty TextView.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilerix.kossayinfo.R;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
   public EmptyViewHolder(View itemView) {
      super(itemView);
   }

   public void setEmptyText(String text) {
      ((TextView)this.itemView.findViewById(R.id.item_empty)).setText(text);
   }
}
