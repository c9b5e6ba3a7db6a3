/*
 * Swaps the ToneService held by the user screen's ToneAdapter whenever the observed value changes,
 * so the adapter binds against the new service.
 */
package app.ui.base;

import androidx.lifecycle.Observer;

import app.service.tone.ToneService;
import app.tones.adapter.ToneAdapter;

import com.brilerix.internet.ui.activities.RbtUserActivity;

public final class UserSelectionObserver implements Observer<ToneService> {
    public final RbtUserActivity activity;

    @Override
    public final void onChanged(ToneService service) {
        // A null recycler view or an adapter of another type drops the update, and the adapter
        // keeps its previous service.
        if (activity.recyclerView != null && activity.recyclerView.getAdapter() instanceof ToneAdapter) {
            ((ToneAdapter) activity.recyclerView.getAdapter()).service = service;
            // After the service is swapped in, only position 0 is passed to notifyItemChanged.
            activity.recyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    public UserSelectionObserver(RbtUserActivity rbtUserActivity) {
        this.activity = rbtUserActivity;
    }
}
