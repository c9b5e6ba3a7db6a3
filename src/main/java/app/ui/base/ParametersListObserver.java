/*
 * Copies each new list of info items into the parameters screen's CardAdapter and calls
 * notifyDataSetChanged so every card is bound again.
 */
package app.ui.base;

import androidx.lifecycle.Observer;
import app.home.cards.CardAdapter;
import app.model.InfoItem;

import com.brilerix.internet.ui.activities.SupParametersActivity;

import java.util.List;

public final class ParametersListObserver implements Observer<List<InfoItem>> {
    public final SupParametersActivity activity;

    @Override
    public final void onChanged(List<InfoItem> list) {
        // A null list is ignored, so the cards shown before stay on screen; adapters of other
        // types are never written to.
        if (list != null && activity.recyclerView.getAdapter() instanceof CardAdapter) {
            ((CardAdapter) activity.recyclerView.getAdapter()).items = list;
            activity.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public ParametersListObserver(SupParametersActivity supParametersActivity) {
        this.activity = supParametersActivity;
    }
}
