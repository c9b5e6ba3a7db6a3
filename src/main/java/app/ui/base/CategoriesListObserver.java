package app.ui.base;

import app.tones.adapter.ToneAdapter2;

import com.brilerix.internet.ui.activities.RbtCategoriesActivity;

import java.util.List;

public final class CategoriesListObserver implements b.p.q {
    public final RbtCategoriesActivity activity;

    @Override
    public final void a(Object obj) {
        RbtCategoriesActivity activity = this.activity;
        List list = (List) obj;
        if (list != null && activity.recyclerView.getAdapter() instanceof ToneAdapter2) {
            ((ToneAdapter2) activity.recyclerView.getAdapter()).items = list;
            activity.recyclerView.getAdapter().a.b();
            // The saved position is scrolled to only after the new items are set, so it indexes
            // the new list. A negative value means there is no selection, and scrolling is
            // skipped.
            int selectedPosition = activity.viewModel.selectedPosition;
            if (selectedPosition >= 0) {
                activity.recyclerView.n0(selectedPosition);
            }
        }
    }

    public CategoriesListObserver(RbtCategoriesActivity rbtCategoriesActivity) {
        this.activity = rbtCategoriesActivity;
    }
}
