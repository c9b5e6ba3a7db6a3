/*
 * Pushes each non-null list of tone groups into the RanatiFragment's category adapter and redraws
 * it; null lists and any other adapter type are ignored.
 */
package app.ui.fragments;

import app.service.tone.ToneGroup;
import app.tones.adapter.ToneCategoryAdapter;

import androidx.lifecycle.Observer;

import java.util.List;

public final class ToneCategoriesObserver implements Observer<List<ToneGroup>> {
    public final RanatiFragment fragment;

    public ToneCategoriesObserver(RanatiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(List<ToneGroup> categories) {
        if (categories != null && fragment.categoriesList.getAdapter() instanceof ToneCategoryAdapter) {
            ((ToneCategoryAdapter) fragment.categoriesList.getAdapter()).items = categories;
            // The whole list is redrawn because its items were replaced as a whole.
            fragment.categoriesList.getAdapter().notifyDataSetChanged();
        }
    }
}
