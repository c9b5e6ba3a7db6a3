package app.ui.fragments;

import app.tones.adapter.ParameterAdapter;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Objects;

/**
 * Puts a new parameters list into RanatiFragment's adapter; null data or another adapter type is
 * ignored.
 */
public final class ListObserver implements Observer {
    public final RanatiFragment fragment;

    public ListObserver(RanatiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        RanatiFragment fragment = this.fragment;
        List details = (List) o;
        Objects.requireNonNull(fragment);
        if (details != null && fragment.categoriesList.getAdapter() instanceof ParameterAdapter) {
            ((ParameterAdapter) fragment.categoriesList.getAdapter()).items = details;
            // Signals a full data change so the list redraws.
            fragment.categoriesList.getAdapter().notifyDataSetChanged();
        }
    }
}
