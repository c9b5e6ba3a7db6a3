package app.ui.fragments;

import radio.list.ProgramAdapter;

import java.util.List;

/**
 * Replaces the program list of the day dialog and then refreshes it.
 */
public final class DetailListObserver implements b.p.q {

    public final ProgramsDayDialogFragment holder;

    public DetailListObserver(ProgramsDayDialogFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void a(Object o) {
        ProgramsDayDialogFragment holder = this.holder;
        List list = (List) o;
        // The update is skipped when the list is null or the adapter is not a ProgramAdapter.
        if (list != null && holder.recyclerView.getAdapter() instanceof ProgramAdapter) {
            ((ProgramAdapter) holder.recyclerView.getAdapter()).items = list;
            holder.recyclerView.getAdapter().a.b();
        }
    }

}
