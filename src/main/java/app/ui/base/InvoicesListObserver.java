/*
 * Copies each new invoice list into the invoices screen's InvoiceAdapter and calls
 * notifyDataSetChanged so every row is bound again.
 */
package app.ui.base;

import androidx.lifecycle.Observer;
import app.model.Invoice;
import app.ui.invoice.InvoiceAdapter;

import com.brilerix.internet.ui.activities.InvoicesActivity;

import java.util.List;

public final class InvoicesListObserver implements Observer<List<Invoice>> {
    public final InvoicesActivity activity;

    @Override
    public final void onChanged(List<Invoice> list) {
        // A null list or an adapter of another type is ignored, and the old invoices stay on
        // screen.
        if (list != null && activity.recyclerView.getAdapter() instanceof InvoiceAdapter) {
            ((InvoiceAdapter) activity.recyclerView.getAdapter()).invoices = list;
            activity.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public InvoicesListObserver(InvoicesActivity activity) {
        this.activity = activity;
    }
}
