/*
 * Updates the dashboard's history section from an observed subscription list, but only while the
 * fragment has a view.
 */
package app.ui.fragments;

import android.view.View;

import androidx.lifecycle.Observer;

import app.model.Subscription;
import app.ui.activation.ActivationAdapter;

import com.brilerix.kossayinfo.R;

import java.util.List;

/** Switches between the history list and its empty state and passes the items to the adapter. */
public final class HistoryObserver implements Observer<List<Subscription>> {
    public final DashboardFragment fragment;

    public HistoryObserver(DashboardFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onChanged(List<Subscription> list) {
        View view = fragment.getView();
        // Without a view, before it is created or after it is destroyed, the change is dropped,
        // including the adapter update.
        if (view != null) {
            View historyContainer = view.findViewById(R.id.history_container);
            View noHistoryContainer = fragment.getView().findViewById(R.id.no_history_container);
            // Null counts as empty: null or [] shows the no-history container, and a one-item list
            // shows the history.
            if ((list == null ? 0 : list.size()) > 0) {
                noHistoryContainer.setVisibility(View.GONE);
                historyContainer.setVisibility(View.VISIBLE);
            } else {
                historyContainer.setVisibility(View.GONE);
                noHistoryContainer.setVisibility(View.VISIBLE);
            }
            if (fragment.historicList.getAdapter() instanceof ActivationAdapter) {
                ((ActivationAdapter) fragment.historicList.getAdapter()).items = list;
                fragment.historicList.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
