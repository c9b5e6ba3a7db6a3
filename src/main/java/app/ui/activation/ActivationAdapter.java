/*
 * Shows a list of subscriptions as history rows, each with a localized title, a formatted date, a
 * price and a reactivation icon that appears only for eligible subscriptions outside the excluded
 * categories. getItemCount caps the rows at limit, and onCreateViewHolder builds
 * ActivationViewHolder instances that carry the listener. onBindViewHolder fills each row and
 * stores its Subscription in the holder for the icon's click. The listener must be set before rows
 * are created, because each holder keeps the listener it was given.
 */
package app.ui.activation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.util.AppUtils;

import app.listener.ActionListener;
import app.model.ProductGroup;
import app.model.Subscription;
import app.util.text.DateUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;
import java.util.List;

public class ActivationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public final Context context;
   public List<Subscription> items;
   /**
    * Maximum number of rows shown, or -1 for no cap; see getItemCount.
    */
   public final int limit;
   public ActionListener listener;

   public ActivationAdapter(Context context, List<Subscription> items, int limit) {
      this.limit = limit;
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

      // a limit of -1 shows every item
      // With a limit of 3, ten items show 3 and two items show 2. A limit of -1 never caps the
      // list.
      if (limit != -1 && limit <= size) {
         size = limit;
      }

      return size;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ActivationViewHolder activationHolder = (ActivationViewHolder)holder;
      // items must be non-null here; the holder keeps the bound subscription so a later tap
      // reports this row's data.
      Subscription subscription = this.items.get(position);
      activationHolder.item = subscription;
      // Shows up to two decimals without trailing zeros: 12.5 becomes "12.5", 10.0 becomes "10"
      // and 3.456 becomes "3.46".
      DecimalFormat format = new DecimalFormat("#.##");
      ((TextView)activationHolder.itemView.findViewById(R.id.item_activation_name)).setText(subscription.title.getText(AppUtils.getLanguage(activationHolder.context)));
      ((TextView)activationHolder.itemView.findViewById(R.id.item_activation_date)).setText(DateUtils.formatDate(subscription.date, "E dd MMM, HH:mm"));
      ((TextView)activationHolder.itemView.findViewById(R.id.item_activation_price)).setText(String.format(activationHolder.context.getString(R.string.double_dinar_unit), format.format(subscription.amount)));
      ImageView reactivation = activationHolder.itemView.findViewById(R.id.item_reactivation);
      // reactivation is offered only for eligible subscriptions outside the excluded categories
      if (subscription.eligible
            && !(ProductGroup.Category.none.equals(subscription.category) || ProductGroup.Category.flexy.equals(subscription.category) || ProductGroup.Category.loan.equals(subscription.category) || ProductGroup.Category.flash.equals(subscription.category))
            && !(ProductGroup.Category.surprise.equals(subscription.category) || ProductGroup.Category.shake.equals(subscription.category))) {
         reactivation.setVisibility(View.VISIBLE);
      } else {
         // The hidden icon keeps its space, so rows stay aligned.
         reactivation.setVisibility(View.INVISIBLE);
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The listener is read once here, so changing it later does not reach holders already
      // created.
      return new ActivationViewHolder(this.context, LayoutInflater.from(this.context).inflate(R.layout.item_activation_history, parent, false), this.listener);
   }
}
