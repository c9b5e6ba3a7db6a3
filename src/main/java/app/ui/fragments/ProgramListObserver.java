/*
 * Replaces the items of the holder dialog's program list adapter with each non-null list and
 * redraws it. A null list, or an adapter that is not a ProgramAdapter, leaves the list unchanged.
 */
package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.service.program.Program;

import radio.list.ProgramAdapter;

import java.util.List;

public final class ProgramListObserver implements Observer<List<Program>> {

    public final ProgramsDayDialogFragment holder;

    public ProgramListObserver(ProgramsDayDialogFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(List<Program> list) {
        if (list != null && holder.programsList.getAdapter() instanceof ProgramAdapter) {
            ((ProgramAdapter) holder.programsList.getAdapter()).items = list;
            holder.programsList.getAdapter().notifyDataSetChanged();
        }
    }

}
