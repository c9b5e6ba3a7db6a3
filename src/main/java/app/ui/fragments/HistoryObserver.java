package app.ui.fragments;

import android.view.View;

import androidx.lifecycle.Observer;

import app.ui.activation.ActivationAdapter;

import com.brilerix.kossayinfo.R;

import java.util.List;

/** Switches between the history list and its empty state and passes the items to the adapter. */
public final class HistoryObserver implements Observer {
    public final DashboardFragment fragment;

    public HistoryObserver(DashboardFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        DashboardFragment homeFragment = this.fragment;
        List list = (List) obj;
        // The lookups below need a view, so a change that arrives while it is null is dropped,
        // adapter included.
        View view = homeFragment.getView();
        if (view != null) {
            View historyContainer = view.findViewById(R.id.history_container);
            View noHistoryContainer = homeFragment.getView().findViewById(R.id.no_history_container);
            // A null list counts as empty, so the empty-state container shows and the history
            // container hides.
            if ((list == null ? 0 : list.size()) > 0) {
                noHistoryContainer.setVisibility(8);
                historyContainer.setVisibility(0);
            } else {
                historyContainer.setVisibility(8);
                noHistoryContainer.setVisibility(0);
            }
            // The adapter gets the list even when it is null or empty, then a full refresh.
            if (homeFragment.historicList.getAdapter() instanceof ActivationAdapter) {
                ((ActivationAdapter) homeFragment.historicList.getAdapter()).items = list;
                homeFragment.historicList.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
