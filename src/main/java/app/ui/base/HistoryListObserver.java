/*
 * Copies each new subscription list into the history screen's ActivationAdapter, then calls
 * notifyDataSetChanged so every row is bound again.
 */
package app.ui.base;

import androidx.lifecycle.Observer;
import app.model.Subscription;
import app.ui.activation.ActivationAdapter;

import com.brilerix.internet.ui.activities.HistoryActivity;

import java.util.List;

public final class HistoryListObserver implements Observer<List<Subscription>> {
    public final HistoryActivity activity;

    @Override
    public final void onChanged(List<Subscription> list) {
        // A null list is ignored, so the adapter keeps its previous items; adapters of other types
        // are left alone as well.
        if (list != null && activity.recyclerView.getAdapter() instanceof ActivationAdapter) {
            ((ActivationAdapter) activity.recyclerView.getAdapter()).items = list;
            activity.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public HistoryListObserver(HistoryActivity activity) {
        this.activity = activity;
    }
}
