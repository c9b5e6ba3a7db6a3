/*
 * Starts a fresh FAQ search for each new query. It clears the activity's end-of-list flag, resets
 * the loading state, sets the page back to 1 and searches with the current filter.
 */
package app.ui.base;

import androidx.lifecycle.Observer;
import app.client.core.viewmodel.screens.FaqViewModel;

import com.brilerix.internet.ui.activities.FaqActivity;

public final class FaqUrlObserver implements Observer<String> {
    public final FaqActivity activity;

    @Override
    public final void onChanged(String query) {
        // Null and the literal "none" are skipped, so neither of them starts a search.
        if (query != null && !"none".equals(query)) {
            // Restart paging from the first page for the new query
            FaqViewModel viewModel = activity.viewModel;
            activity.hasReachedEnd = false;
            viewModel.setLoading(false);
            viewModel.page = 1;
            viewModel.search(query, viewModel.getFilter());
        }
    }

    public FaqUrlObserver(FaqActivity activity) {
        this.activity = activity;
    }
}
