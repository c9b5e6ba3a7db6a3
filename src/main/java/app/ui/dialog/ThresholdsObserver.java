/*
 * Puts each new list of usage entries into the SharingDialog's ThresholdAdapter and redraws it;
 * the type check skips the update when the list holds another adapter.
 */
package app.ui.dialog;

import androidx.lifecycle.Observer;

import app.consumer.threshold.ThresholdAdapter;
import app.model.subscription.UsageEntry;

import java.util.List;

public final class ThresholdsObserver implements Observer<List<UsageEntry>> {

    public final SharingDialog fragment;

    public ThresholdsObserver(SharingDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(List<UsageEntry> thresholds) {
        if (fragment.thresholdsList.getAdapter() instanceof ThresholdAdapter) {
            ((ThresholdAdapter) fragment.thresholdsList.getAdapter()).thresholds = thresholds;
            // The whole list is redrawn, because the observer does not know which entries changed.
            fragment.thresholdsList.getAdapter().notifyDataSetChanged();
        }
    }
}
