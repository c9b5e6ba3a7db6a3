/*
 * Holds a threshold row and, when the row's progress view is a SeekBar, writes the user's moves
 * back into the bound UsageEntry. Each move converts the bar position to the stored unit, which is
 * the inverse of ThresholdAdapter's scaling. It then stores the result as the entry's limit and
 * refreshes the level text.
 */
package app.consumer.threshold;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Usage;
import app.model.subscription.UsageEntry;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;

public class ThresholdViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {

    public final Context context;
    /**
     * Set by ThresholdAdapter on each bind, and written to by the SeekBar callback.
     */
    public UsageEntry threshold;

    public ThresholdViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;

        View progress = itemView.findViewById(R.id.item_threshold_progress);
        if (progress instanceof SeekBar) {
            ((SeekBar) progress).setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's moves set the limit; the adapter's bind sets a truncated display value.
        if (!fromUser) {
            return;
        }
        // limit drives the label and progress the stored value, and the two differ for gigabytes.
        double limit = progress;

        if (Usage.UsageType.data.equals(threshold.type) && Usage.UnitType.gb.equals(threshold.unit)) {
            // gigabyte values are stored scaled by 1024
            progress = progress * 1024;
        }

        if (Usage.UsageType.credit.equals(threshold.type) || Usage.UsageType.money.equals(threshold.type)) {
            // credit and money are stored in hundredths
            limit = limit * 100.0;
            progress = progress * 100;
        }

        // For example, position 3 on a gigabyte data bar stores 3072 and shows 3, while on a money
        // bar it stores 300 and shows 300.
        threshold.limit = progress;

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String valueFormat = Usage.UnitType.getLongLabel(context, threshold.unit);
        TextView levelView = itemView.findViewById(R.id.item_threshold_level);
        levelView.setText(String.format("%s", String.format(valueFormat, decimalFormat.format(limit))));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
