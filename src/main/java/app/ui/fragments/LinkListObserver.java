package app.ui.fragments;

import app.home.cards.ParameterListAdapter;

import java.util.List;

/**
 * Sets the Ramadan fragment's parameter list when it arrives.
 */
public final class LinkListObserver implements b.p.q {
    public final RamadanFragment holder;

    public LinkListObserver(RamadanFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void a(Object o) {
        RamadanFragment holder = this.holder;
        List list = (List) o;
        // Does nothing for a null list or when some other adapter is attached.
        if (list != null && holder.recyclerView.getAdapter() instanceof ParameterListAdapter) {
            ((ParameterListAdapter) holder.recyclerView.getAdapter()).items = list;
            holder.recyclerView.getAdapter().a.b();
        }
    }
}
