/*
 * Passes each transaction list the observer receives into the owning fragment's recycler view
 * adapter and redraws the list.
 */
package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.model.Transaction;
import app.transaction.list.TransactionAdapter;

import java.util.List;

/**
 * Replaces the transaction adapter's list and refreshes it; other adapter types are ignored.
 */
public final class FlexyHistoryObserver implements Observer<List<Transaction>> {
    /**
     * The adapter is looked up on each change, so it must already be attached.
     */
    public final FlexyFragment owner;

    @Override
    public final void onChanged(final List<Transaction> transactions) {
        // A null list is stored as is.
        if (owner.recyclerView.getAdapter() instanceof TransactionAdapter) {
            ((TransactionAdapter) owner.recyclerView.getAdapter()).transactions = transactions;
            owner.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public FlexyHistoryObserver(final FlexyFragment owner) {
        this.owner = owner;
    }
}
