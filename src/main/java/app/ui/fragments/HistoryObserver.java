package app.ui.fragments;

import android.view.View;

import app.ui.activation.ActivationAdapter;

import com.brilerix.kossayinfo.R;

import java.util.List;

/** Switches between the history list and its empty state and passes the items to the adapter. */
public final class HistoryObserver implements b.p.q {
    public final HomeFragment fragment;

    public HistoryObserver(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void a(Object obj) {
        HomeFragment homeFragment = this.fragment;
        List list = (List) obj;
        // The lookups below need a view, so a change that arrives while it is null is dropped,
        // adapter included.
        View view = homeFragment.H;
        if (view != null) {
            View historyContainer = view.findViewById(R.id.history_container);
            View noHistoryContainer = homeFragment.H.findViewById(R.id.no_history_container);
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
                homeFragment.historicList.getAdapter().a.b();
            }
        }
    }
}
