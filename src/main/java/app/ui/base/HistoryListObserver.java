package app.ui.base;

import app.ui.activation.ActivationAdapter;

import com.brilerix.internet.ui.activities.HistoryActivity;

import java.util.List;

public final class HistoryListObserver implements b.p.q {
    public final HistoryActivity activity;

    @Override
    public final void a(Object obj) {
        HistoryActivity activity = this.activity;
        List list = (List) obj;
        // A null list is ignored, and the items are replaced only when the adapter is an
        // ActivationAdapter; otherwise the update is dropped.
        if (list != null && activity.recyclerView.getAdapter() instanceof ActivationAdapter) {
            ((ActivationAdapter) activity.recyclerView.getAdapter()).items = list;
            activity.recyclerView.getAdapter().a.b();
        }
    }

    public HistoryListObserver(HistoryActivity activity) {
        this.activity = activity;
    }
}
