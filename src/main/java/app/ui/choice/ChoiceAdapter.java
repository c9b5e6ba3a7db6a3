/*
 * Lists strings as single-choice rows, with the row at selectedIndex checked. onBindViewHolder
 * sets each checkbox's text and checked state and copies the position and selection into
 * ChoiceViewHolder. The holder uses them to report taps on unchecked rows to the listener. The
 * listener must be set before holders are created, since each holder keeps the one it received.
 */
package app.ui.choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public List<String> items;
   public ActionListener listener;
   public final Context context;
   public int selectedIndex;

   public ChoiceAdapter(Context context, List<String> items, int selectedIndex) {
      this.context = context;
      this.selectedIndex = selectedIndex;
      this.items = items;
   }

   @Override
   public int getItemCount() {
      int size;
      if (items != null) {
         size = items.size();
      } else {
         size = 0;
      }

      return size;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Holders come only from onCreateViewHolder, so this cast holds. items must be non-null here even though the
      // count tolerates null.
      ChoiceViewHolder choiceHolder = (ChoiceViewHolder)holder;
      String text = this.items.get(position);
      boolean selected;
      // With selectedIndex 2, only row 2 is checked; -1 or any index past the end checks none.
      if (position == this.selectedIndex) {
         selected = true;
      } else {
         selected = false;
      }

      // Stored so that a tap on the row that is already checked is ignored.
      choiceHolder.selected = selected;
      choiceHolder.position = position;
      CheckedTextView checkbox = choiceHolder.itemView.findViewById(R.id.checkbox);
      checkbox.setText(text);
      checkbox.setChecked(selected);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ChoiceViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_single_choice, parent, false), this.listener);
   }
}
