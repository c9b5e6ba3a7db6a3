package app.ui.base;

import app.ui.invoice.InvoiceAdapter;

import com.brilerix.internet.ui.activities.InvoicesActivity;

import java.util.List;

/**
 * Pushes each new invoice list into the screen's adapter.
 */
public final class InvoicesListObserver implements b.p.q {
    public final InvoicesActivity activity;

    @Override
    public final void a(Object obj) {
        InvoicesActivity activity = this.activity;
        List list = (List) obj;
        // A null list is ignored, and the items are replaced only when the adapter is an
        // InvoiceAdapter; otherwise the update is dropped.
        if (list != null && activity.recyclerView.getAdapter() instanceof InvoiceAdapter) {
            ((InvoiceAdapter) activity.recyclerView.getAdapter()).items = list;
            activity.recyclerView.getAdapter().a.b();
        }
    }

    public InvoicesListObserver(InvoicesActivity activity) {
        this.activity = activity;
    }
}
