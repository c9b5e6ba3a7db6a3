package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.home.cards.CardAdapter;

import java.util.List;
import java.util.Objects;

public final class OffersObserver2 implements Observer {
    public final LinksFragment fragment;

    public OffersObserver2(LinksFragment linksFragment) {
        this.fragment = linksFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        LinksFragment linksFragment = this.fragment;
        List list = (List) obj;
        Objects.requireNonNull(linksFragment);
        // A null list is ignored and the cards already shown stay.
        if (list != null && (linksFragment.recyclerView.getAdapter() instanceof CardAdapter)) {
            ((CardAdapter) linksFragment.recyclerView.getAdapter()).items = list;
            // Every card is refreshed, not only changed ones.
            linksFragment.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
