/*
 * Lists usage limits as rows with a type label and a progress bar, or a placeholder when the list
 * is empty. Stored amounts are converted to display units by type and unit before they reach the
 * label and the bar: gigabyte data is divided by 1024, and credit or money by 100. The row layout
 * decides which views are filled. A percent view gets the used share, while a level view gets the
 * bar range and the current amount. ConsumerAdapter swaps thresholds and status on a live instance
 * and then calls notifyDataSetChanged.
 */
package app.consumer.threshold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Transaction;
import app.model.Transaction.TransactionStatus;
import app.model.Usage;
import app.model.subscription.UsageEntry;
import app.ui.holder.EmptyViewHolder;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;
import java.util.List;

public class ThresholdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Fixed at creation, it picks the row layout. If that layout's progress view is a SeekBar,
     * ThresholdViewHolder listens to it.
     */
    public final boolean editable;
    public List<UsageEntry> thresholds;
    /**
     * Only pending is tested, and it blanks the percent text.
     */
    public TransactionStatus status;

    public ThresholdAdapter(Context context, List<UsageEntry> thresholds, TransactionStatus status, boolean editable) {

        this.status = status;
        this.context = context;
        this.editable = editable;
        this.thresholds = thresholds;

    }

    @Override
    public int getItemCount() {
        // An empty or null list yields one placeholder row of type 20000.
        if(thresholds == null || thresholds.size() == 0) {
            return 1;
        }

        return thresholds.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(thresholds == null || thresholds.size() == 0) {
            return 20000;
        } else {
            return 20001;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 20000) {
            EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
            emptyHolder.setEmptyText(context.getString(R.string.description_no_threshold));

        } else {
            ThresholdViewHolder thresholdHolder = (ThresholdViewHolder) holder;
            UsageEntry threshold = thresholds.get(position);
            // The holder keeps the entry so SeekBar moves can write back into it.
            thresholdHolder.threshold = threshold;

            TextView typeView = thresholdHolder.itemView.findViewById(R.id.item_threshold_type);
            TextView levelView = thresholdHolder.itemView.findViewById(R.id.item_threshold_level);
            TextView percentView = thresholdHolder.itemView.findViewById(R.id.item_threshold_percent);
            ProgressBar progressBar = thresholdHolder.itemView.findViewById(R.id.item_threshold_progress);

            // Shows up to two decimals and drops trailing zeros, so 2.5 prints as 2.5 and 3.0
            // prints as 3.
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            String valueFormat = Usage.UnitType.getLongLabel(thresholdHolder.context, threshold.unit);
            String typeFormat = Usage.UsageType.describe(thresholdHolder.context, threshold.type);
            // freeLimit sets the bar maximum and the label amount, and limit sets the current
            // progress.
            double limit = threshold.freeLimit;
            double progress = threshold.limit;

            int scale = 1;
            // For example, a freeLimit of 5120 becomes a limit of 5, which is shown as 5 and used
            // as the bar maximum.
            if (Usage.UsageType.data.equals(threshold.type) && Usage.UnitType.gb.equals(threshold.unit)) {
                // gigabyte values are stored scaled by 1024
                limit = threshold.freeLimit / 1024.0;
                progress = threshold.limit / 1024.0;
            }

            // Stored amounts are divided by 100 here and multiplied back by scale when
            // formatted. For example, 1500 shows as 1500, while the bar max uses 15.
            if (Usage.UsageType.credit.equals(threshold.type) || Usage.UsageType.money.equals(threshold.type)) {
                // credit and money are stored in hundredths
                progress = threshold.limit / 100.0;

                // scale is used later for formatting the threshold number
                scale = 100;
                limit = threshold.freeLimit / 100.0;
            }

            // valueFormat is a format string taken from the unit label that receives the formatted
            // number. The type description wraps it in parentheses.
            typeView.setText(String.format("%s (%s)", typeFormat, String.format(valueFormat, decimalFormat.format(limit * scale))));

            // A layout with a percent view shows the used share. Otherwise, a level view shows the
            // current amount.
            if (percentView != null) {

                int percent = 100;
                // Pending rows blank the text but still fill the bar, because percent stays at
                // 100.
                if (Transaction.TransactionStatus.pending.equals(status)) {
                    percentView.setText("");
                } else {
                    // For example, with limit 30 and freeLimit 60, this gives 50. A freeLimit of
                    // zero divides by zero in double arithmetic before the int cast.
                    percent = (int) (threshold.limit * 100.0 / threshold.freeLimit);
                    percentView.setText(String.format("%s%%", percent));
                }
                progressBar.setProgress(percent);

            } else if (levelView != null) {
                // Both values are truncated to int, so a limit of 2.5 GB gives a maximum of 2.
                progressBar.setMax((int) limit);
                progressBar.setProgress((int) progress);

                // The amount is scaled back like the limit. For example, a stored limit of 1500 in
                // hundredths gives progress 15 and the text 1500.
                levelView.setText(String.format("%s", String.format(valueFormat, decimalFormat.format(progress * scale))));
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
        }

        if (editable) {
            view = inflater.inflate(R.layout.item_sharing_threshold_editable, parent, false);
            return new ThresholdViewHolder(context, view);
        } else {
            view = inflater.inflate(R.layout.item_sharing_threshold, parent, false);
            return new ThresholdViewHolder(context, view);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Stops any running animation so a reused view does not carry it into its next bind.
        holder.itemView.clearAnimation();
    }
}
