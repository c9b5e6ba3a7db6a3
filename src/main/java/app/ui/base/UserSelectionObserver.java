package app.ui.base;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.service.tone.ToneService;
import app.tones.adapter.ToneAdapter;

import com.brilerix.internet.ui.activities.RbtUserActivity;

public final class UserSelectionObserver implements Observer {
    public final RbtUserActivity activity;

    @Override
    public final void onChanged(Object obj) {
        RbtUserActivity activity = this.activity;
        ToneService service = (ToneService) obj;
        RecyclerView recyclerView = activity.recyclerView;
        // A missing recycler view, or an adapter that is not a ToneAdapter, drops the service
        // update.
        if (recyclerView != null && recyclerView.getAdapter() instanceof ToneAdapter) {
            ((ToneAdapter) activity.recyclerView.getAdapter()).tone = service;
            // After the service is swapped in, only position 0 is passed to d.
            activity.recyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    public UserSelectionObserver(RbtUserActivity rbtUserActivity) {
        this.activity = rbtUserActivity;
    }
}
