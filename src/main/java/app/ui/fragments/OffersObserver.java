package app.ui.fragments;

import app.transaction.list.TransactionAdapter;

import java.util.List;

/**
 * Replaces the transaction adapter's list and refreshes it; other adapter types are ignored.
 */
public final class OffersObserver implements b.p.q {
    public final OffersFragment owner;

    @Override
    public final void a(final Object t) {
        if (owner.recyclerView.getAdapter() instanceof TransactionAdapter) {
            ((TransactionAdapter) owner.recyclerView.getAdapter()).transactions = (List) t;
            owner.recyclerView.getAdapter().a.b();
        }
    }

    public OffersObserver(final OffersFragment owner) {
        this.owner = owner;
    }
}
