package app.ui.base;

import app.home.cards.CardAdapter;

import com.brilerix.internet.ui.activities.SupParametersActivity;

import java.util.List;

public final class ParametersListObserver implements b.p.q {
    public final SupParametersActivity activity;

    @Override
    public final void a(Object obj) {
        SupParametersActivity activity = this.activity;
        List list = (List) obj;
        // A null list is ignored, and the cards are replaced only when the adapter is a
        // CardAdapter; otherwise the update is dropped.
        if (list != null && activity.recyclerView.getAdapter() instanceof CardAdapter) {
            ((CardAdapter) activity.recyclerView.getAdapter()).items = list;
            activity.recyclerView.getAdapter().a.b();
        }
    }

    public ParametersListObserver(SupParametersActivity supParametersActivity) {
        this.activity = supParametersActivity;
    }
}
