/*
 * Fills a list of service groups, one row per group, or a single placeholder row when the list is
 * null or empty. Each group row shows a formatted number, a pending marker and a nested two-column
 * grid of usage limits that a ThresholdAdapter fills. ConsumerViewHolder handles taps and menu
 * choices and reports them to the listener, with offerIndex as the section and the row position as
 * the item.
 */
package app.consumer.grid;

import base.util.AppUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.consumer.threshold.ThresholdAdapter;
import app.listener.ActionListener;
import app.model.Transaction;
import app.model.subscription.ServiceGroup;
import app.ui.holder.EmptyViewHolder;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class ConsumerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public List<ServiceGroup> groups;
    /**
     * Read when a holder is created and kept by that holder. It must be set before rows are first
     * created, because holders made earlier keep the listener they got.
     */
    public ActionListener listener;
    /**
     * Chooses which group field is shown as the number, whether the separator is shown and which
     * menu the holder opens.
     */
    public boolean isProvider;
    public int offerIndex;


    public ConsumerAdapter(Context context, List<ServiceGroup> groups, boolean isProvider, int offerIndex) {
        this.offerIndex = offerIndex;
        this.context = context;
        this.groups = groups;
        this.isProvider = isProvider;
    }

    @Override
    public int getItemCount() {
        // An empty or null list still yields one row, the placeholder typed 20000 below.
        if(groups == null || groups.size() == 0) {
            return 1;
        }

        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on position: 20000 is the
        // placeholder and 20001 a group row.
        if(groups == null || groups.size() == 0) {
            return 20000;
        } else {
            return 20001;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 20000) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            emptyHolder.setEmptyText(context.getString(R.string.description_empty_consumers));

        } else {
            ConsumerViewHolder groupHolder = (ConsumerViewHolder) holder;
            // sectionIndex holds the offer index rather than a group index. The click listener
            // reports it back as the section.
            groupHolder.sectionIndex = offerIndex;
            groupHolder.itemPosition = position;
            groupHolder.isProvider = isProvider;

            ServiceGroup group = groups.get(position);

            TextView nameView = groupHolder.itemView.findViewById(R.id.item_consumer_msisdn);
            // Provider rows show the group name, and other rows show the group description.
            String msisdn = isProvider ? group.name : group.description;
            nameView.setText(AppUtils.formatNumber(msisdn));

            AppCompatImageView status = groupHolder.itemView.findViewById(R.id.item_consumer_status);
            // The marker is visible only for a pending group. Recycled rows hide it again for any
            // other status.
            status.setVisibility(Transaction.TransactionStatus.pending.equals(group.status) ? View.VISIBLE : View.GONE);

            View separator = groupHolder.itemView.findViewById(R.id.item_consumer_separator);
            separator.setVisibility(isProvider ? View.VISIBLE : View.GONE);

            RecyclerView thresholdView = groupHolder.itemView.findViewById(R.id.item_thresholds_list);
            // A recycled holder already owns a nested adapter, so only its data is swapped and
            // refreshed. The first bind builds the grid and a read-only adapter.
            if(thresholdView.getAdapter() instanceof ThresholdAdapter) {
                ThresholdAdapter adapter = (ThresholdAdapter) thresholdView.getAdapter();
                adapter.thresholds = group.freeUsages;
                adapter.status = group.status;
                adapter.notifyDataSetChanged();
            } else {
                GridLayoutManager layoutManager = new GridLayoutManager(groupHolder.context,2);
                // The lookup lets the nested placeholder row span both columns of this two-column
                // grid.
                layoutManager.setSpanSizeLookup(new ConsumerSpanSizeLookup(groupHolder, thresholdView));
                thresholdView.setLayoutManager(layoutManager);
                thresholdView.setAdapter(new ThresholdAdapter(groupHolder.context, group.freeUsages, group.status, false));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        if(viewType == 20000) {
            view = inflater.inflate(R.layout.item_empty, parent, false);
            return new EmptyViewHolder(view);

        } else {
            view = inflater.inflate(R.layout.item_consumer, parent, false);
            return new ConsumerViewHolder(context, view, listener);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Stops any running animation so a reused view does not carry it into its next bind.
        holder.itemView.clearAnimation();
    }
}
