package app.ui.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.n.a_2;

import app.listener.ActionListener;
import app.model.InfoItem;

import com.brilerix.kossayinfo.R;

import java.util.Iterator;
import java.util.List;

public class FaqAdapter extends RecyclerView.e_2<RecyclerView.a0> {
   public final Context context;
   /**
    * A value of -1 means no answer is expanded, because no position equals it.
    */
   public int expandedPosition = -1;
   public List<InfoItem> items;
   public ActionListener listener;

   public FaqAdapter(Context context, List<InfoItem> items) {
      this.context = context;
      this.items = null;
   }

   @Override
   public int a() {
      List list = this.items;
      int size;
      if (list != null) {
         size = list.size();
      } else {
         size = 0;
      }

      return size;
   }

   @Override
   public void f(RecyclerView.a0 holder, int position) {
      // Holders of any other type are left untouched.
      if (holder instanceof FaqViewHolder) {
         FaqViewHolder faqHolder = (FaqViewHolder)holder;
         InfoItem item = (InfoItem)this.items.get(position);
         boolean expanded;
         if (this.expandedPosition == position) {
            expanded = true;
         } else {
            expanded = false;
         }

         faqHolder.position = position;
         View responseLayout = faqHolder.d.findViewById(R.id.response_layout);
         TextView question = (TextView)faqHolder.d.findViewById(R.id.faq_question);
         TextView response = (TextView)faqHolder.d.findViewById(R.id.faq_response);
         question.setText(item.name.getText(a_2.K(faqHolder.context)));
         response.setText(item.description.getText(a_2.K(faqHolder.context)));
         byte visibility;
         if (expanded) {
            // 0 is View.VISIBLE, and 8 is View.GONE, which removes the answer from the layout.
            visibility = 0;
         } else {
            visibility = 8;
         }

         responseLayout.setVisibility(visibility);
      }

   }

   @Override
   public void g(RecyclerView.a0 holder, int position, List<Object> payloads) {
      // An empty payload list, or a holder of another type, gets a full bind. Otherwise only the
      // answer's visibility changes, which avoids rebinding the text.
      if (payloads.isEmpty() || !(holder instanceof FaqViewHolder)) {
         this.f(holder, position);
      } else {
         // Boolean payloads only toggle the visibility of the answer
         Iterator iterator = payloads.iterator();

         while(iterator.hasNext()) {
            Object payload = iterator.next();
            if (payload instanceof Boolean) {
               FaqViewHolder faqHolder = (FaqViewHolder)holder;
               Boolean expanded = (Boolean)payload;
               View responseLayout = faqHolder.d.findViewById(R.id.response_layout);
               // A row without a response_layout is skipped rather than failing.
               if (responseLayout != null) {
                  byte visibility;
                  if (expanded) {
                     visibility = 0;
                  } else {
                     visibility = 8;
                  }

                  responseLayout.setVisibility(visibility);
               }
            }
         }
      }

   }

   @Override
   public RecyclerView.a0 h(ViewGroup parent, int viewType) {
      return new FaqViewHolder(this.context, LayoutInflater.from(this.context).inflate(R.layout.item_expandable_faq, parent, false), this.listener);
   }

   /**
    * Clears any animation still running on the row's view.
    */
   @Override
   public void i(RecyclerView.a0 holder) {
      holder.d.clearAnimation();
   }
}
