package app.ui.fragments;

import app.home.cards.CardAdapter;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Objects;

/**
 * Puts new replay items into ReplayFragment's CardAdapter; null data or another adapter type is
 * ignored.
 */
public final class ChannelsObserver implements Observer {
    public final ReplayFragment fragment;

    public ChannelsObserver(ReplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        ReplayFragment fragment = this.fragment;
        List details = (List) o;
        Objects.requireNonNull(fragment);
        if (details != null && fragment.replayList.getAdapter() instanceof CardAdapter) {
            ((CardAdapter) fragment.replayList.getAdapter()).items = details;
            // Full change notification so the replay list redraws.
            fragment.replayList.getAdapter().notifyDataSetChanged();
        }
    }
}
