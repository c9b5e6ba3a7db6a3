package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilerix.kossayinfo.R;

/**
 * Row holder for an empty list. setEmptyText expects the row layout to contain an item_empty
 * TextView.
 */
public class EmptyViewHolder extends RecyclerView.a0 {
   public EmptyViewHolder(View itemView) {
      super(itemView);
   }

   public void setEmptyText(String text) {
      ((TextView)this.d.findViewById(R.id.item_empty)).setText(text);
   }
}
