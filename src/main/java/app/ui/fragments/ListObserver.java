package app.ui.fragments;

import app.tones.adapter.ParameterAdapter;

import b.p.q;

import java.util.List;
import java.util.Objects;

/**
 * Puts a new parameters list into RanatiFragment's adapter; null data or another adapter type is
 * ignored.
 */
public final class ListObserver implements q {
    public final RanatiFragment fragment;

    public ListObserver(RanatiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Object o) {
        RanatiFragment fragment = this.fragment;
        List details = (List) o;
        Objects.requireNonNull(fragment);
        if (details != null && fragment.parametersList.getAdapter() instanceof ParameterAdapter) {
            ((ParameterAdapter) fragment.parametersList.getAdapter()).items = details;
            // Signals a full data change so the list redraws.
            fragment.parametersList.getAdapter().a.b();
        }
    }
}
