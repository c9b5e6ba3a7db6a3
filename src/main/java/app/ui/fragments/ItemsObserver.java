package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.sharing.adapter.SharingAdapter;

import java.util.List;

/**
 * Pushes a new list into the shares adapter and refreshes it; any other adapter type is left
 * untouched.
 */
public final class ItemsObserver implements Observer {
    public final ItemsFragment owner;

    @Override
    public final void onChanged(final Object t) {
        if (owner.sharesList.getAdapter() instanceof SharingAdapter) {
            ((SharingAdapter) owner.sharesList.getAdapter()).offers = (List) t;
            owner.sharesList.getAdapter().notifyDataSetChanged();
        }
    }

    public ItemsObserver(final ItemsFragment owner) {
        this.owner = owner;
    }
}
