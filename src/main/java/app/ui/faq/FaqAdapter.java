/*
 * Shows expandable question-and-answer rows in which at most one answer is open, tracked in
 * expandedPosition. A tap on a row reaches the listener through FaqViewHolder as a DETAIL action
 * with its position. switchExpanded records the new open row and notifies the changed rows with
 * Boolean payloads. The payload overload of onBindViewHolder applies these by toggling only the
 * answer's visibility. A full bind, used when no payload is given, sets both texts and takes the
 * visibility from expandedPosition.
 */
package app.ui.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.util.AppUtils;

import app.listener.ActionListener;
import app.model.InfoItem;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public final Context context;
   /**
    * -1 means no answer is open.
    */
   public int expandedPosition = -1;
   public List<InfoItem> items;
   public ActionListener listener;

   public FaqAdapter(Context context, List<InfoItem> items) {
      this.context = context;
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
      // Holders of other types get no binding.
      if (holder instanceof FaqViewHolder) {
         FaqViewHolder faqHolder = (FaqViewHolder)holder;
         InfoItem item = this.items.get(position);
         boolean expanded;
         if (this.expandedPosition == position) {
            expanded = true;
         } else {
            expanded = false;
         }

         // The holder reports this position when tapped, so it is refreshed on every bind.
         faqHolder.position = position;
         View responseLayout = faqHolder.itemView.findViewById(R.id.response_layout);
         TextView question = faqHolder.itemView.findViewById(R.id.faq_question);
         TextView response = faqHolder.itemView.findViewById(R.id.faq_response);
         question.setText(item.name.getText(AppUtils.getLanguage(faqHolder.context)));
         response.setText(item.description.getText(AppUtils.getLanguage(faqHolder.context)));
         int visibility;
         if (expanded) {
            // View.GONE removes the answer from the layout.
            visibility = View.VISIBLE;
         } else {
            visibility = View.GONE;
         }

         responseLayout.setVisibility(visibility);
      }

   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
      if (payloads.isEmpty() || !(holder instanceof FaqViewHolder)) {
         this.onBindViewHolder(holder, position);
      } else {
         // Boolean payloads only toggle the visibility of the answer
         Iterator iterator = payloads.iterator();

         while(iterator.hasNext()) {
            Object payload = iterator.next();
            // Payloads of other types are skipped; when several Boolean payloads are queued for
            // one row they apply in order, so the last one wins.
            if (payload instanceof Boolean) {
               FaqViewHolder faqHolder = (FaqViewHolder)holder;
               Boolean expanded = (Boolean)payload;
               View responseLayout = faqHolder.itemView.findViewById(R.id.response_layout);
               if (responseLayout != null) {
                  int visibility;
                  if (expanded) {
                     visibility = View.VISIBLE;
                  } else {
                     visibility = View.GONE;
                  }

                  responseLayout.setVisibility(visibility);
               }
            }
         }
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new FaqViewHolder(this.context, LayoutInflater.from(this.context).inflate(R.layout.item_expandable_faq, parent, false), this.listener);
   }

   /**
    * Expands the answer at this position, collapsing the one open before; a second tap on the open
    * row collapses it. Rows are refreshed with a Boolean payload, so only the answer's visibility
    * changes.
    */
   public void switchExpanded(int position) {
      // Example: with row 2 open, a tap on row 5 sets expandedPosition to 5 and sends false to row
      // 2 and true to row 5; tapping row 5 again sets it to -1 and sends false to row 5.
      int previous = this.expandedPosition;
      if (previous == position) {
         this.expandedPosition = -1;
         this.notifyItemChanged(position, false);
      } else {
         this.expandedPosition = position;
         if (previous != -1) {
            this.notifyItemChanged(previous, false);
         }

         this.notifyItemChanged(position, true);
      }

   }

   /**
    * Appends a further page of questions to the list.
    */
   public void addItems(List<InfoItem> newItems) {
      if (this.items == null) {
         this.items = new ArrayList<>();
      }

      // newItems must be non-null; no change is notified here, so the caller must notify the view
      // before the new rows appear.
      this.items.addAll(newItems);
   }

   @Override
   public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
      // Stops any running animation so a recycled row does not carry it when it is reused.
      holder.itemView.clearAnimation();
   }
}
