/*
 * Replaces the ReplayFragment's CardAdapter items with each non-null video list and redraws the
 * list; null lists and any other adapter type leave it unchanged.
 */
package app.ui.fragments;

import app.home.cards.CardAdapter;
import app.model.InfoItem;

import androidx.lifecycle.Observer;

import java.util.List;

public final class VideosObserver implements Observer<List<InfoItem>> {
    public final ReplayFragment fragment;

    public VideosObserver(ReplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(List<InfoItem> videos) {
        if (videos != null && fragment.replayList.getAdapter() instanceof CardAdapter) {
            ((CardAdapter) fragment.replayList.getAdapter()).items = videos;
            fragment.replayList.getAdapter().notifyDataSetChanged();
        }
    }
}
