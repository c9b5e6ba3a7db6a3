/*
 * Hands each non-null list of info items to the links list's CardAdapter and redraws it; a null
 * list or an adapter of another type leaves the current items on screen.
 */
package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.home.cards.CardAdapter;
import app.model.InfoItem;

import java.util.List;

public final class LinksObserver implements Observer<List<InfoItem>> {
    public final LinksFragment fragment;

    public LinksObserver(LinksFragment linksFragment) {
        this.fragment = linksFragment;
    }

    @Override
    public final void onChanged(List<InfoItem> list) {
        if (list != null && (fragment.recyclerView.getAdapter() instanceof CardAdapter)) {
            ((CardAdapter) fragment.recyclerView.getAdapter()).items = list;
            fragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
