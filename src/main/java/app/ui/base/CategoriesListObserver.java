/*
 * Puts each new tone list from a LiveData into the categories screen's ToneListAdapter and redraws
 * every row. It then scrolls to the view model's selected position when that position is zero or
 * more.
 */
package app.ui.base;

import androidx.lifecycle.Observer;
import app.service.tone.Tone;
import app.tones.adapter.ToneListAdapter;

import com.brilerix.internet.ui.activities.RbtCategoriesActivity;

import java.util.List;

public final class CategoriesListObserver implements Observer<List<Tone>> {
    public final RbtCategoriesActivity activity;

    @Override
    public final void onChanged(List<Tone> list) {
        // A null list or an adapter of another type leaves the screen as it was.
        if (list != null && activity.recyclerView.getAdapter() instanceof ToneListAdapter) {
            ((ToneListAdapter) activity.recyclerView.getAdapter()).tones = list;
            activity.recyclerView.getAdapter().notifyDataSetChanged();
            int selectedPosition = activity.viewModel.selectedPosition;
            if (selectedPosition >= 0) {
                activity.recyclerView.smoothScrollToPosition(selectedPosition);
            }
        }
    }

    public CategoriesListObserver(RbtCategoriesActivity rbtCategoriesActivity) {
        this.activity = rbtCategoriesActivity;
    }
}
