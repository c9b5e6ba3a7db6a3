/*
 * Puts each non-null InfoItem list into the adapter of the holder RamadanFragment's proverbsList
 * and redraws it. It acts only when that adapter is a ParameterListAdapter, and null lists are
 * ignored.
 */
package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.home.cards.ParameterListAdapter;
import app.model.InfoItem;

import java.util.List;

public final class RecipesObserver implements Observer<List<InfoItem>> {
    public final RamadanFragment holder;

    public RecipesObserver(RamadanFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(List<InfoItem> list) {
        if (list != null && holder.proverbsList.getAdapter() instanceof ParameterListAdapter) {
            ((ParameterListAdapter) holder.proverbsList.getAdapter()).items = list;
            holder.proverbsList.getAdapter().notifyDataSetChanged();
        }
    }
}
