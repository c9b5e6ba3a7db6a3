package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.transaction.list.TransactionAdapter;

import java.util.List;

/**
 * Replaces the transaction adapter's list and refreshes it; other adapter types are ignored.
 */
public final class OffersObserver implements Observer {
    public final FlexyFragment owner;

    @Override
    public final void onChanged(final Object t) {
        if (owner.recyclerView.getAdapter() instanceof TransactionAdapter) {
            ((TransactionAdapter) owner.recyclerView.getAdapter()).transactions = (List) t;
            owner.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public OffersObserver(final FlexyFragment owner) {
        this.owner = owner;
    }
}
