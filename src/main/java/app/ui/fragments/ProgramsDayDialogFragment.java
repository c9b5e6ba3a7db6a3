/*
 * Lists radio programs in a dialog. onViewCreated builds a vertical RecyclerView with an empty
 * ProgramAdapter, then registers a ProgramListObserver on the activity-scoped RadioViewModel's
 * program list for the view's lifecycle. onDestroy removes that same observer.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.RadioViewModel;
import app.service.program.Program;
import radio.list.ProgramAdapter;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class ProgramsDayDialogFragment extends BaseFragment {

    public RadioViewModel viewModel;
    public RecyclerView programsList;

    public Observer<List<Program>> programsObserver;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_radio_day_program, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            // Removes the observer added in onViewCreated; the null check covers onDestroy running
            // before onViewCreated.
            viewModel.getRadioList().removeObserver(programsObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        programsList = view.findViewById(R.id.programs_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        programsList.setLayoutManager(layoutManager);
        // Fixed size tells the RecyclerView that content changes never resize the list itself, so
        // item updates skip a full relayout of the RecyclerView.
        programsList.setHasFixedSize(true);
        // The adapter starts with no items; ProgramListObserver supplies them.
        ProgramAdapter programAdapter = new ProgramAdapter(getContext(), null);
        programsList.setAdapter(programAdapter);

        // The observer is kept in a field so onDestroy can remove the same instance.
        programsObserver = new ProgramListObserver(this);
        // Activity scope shares one RadioViewModel with RadioFragment and the program dialog, so
        // this list shows whatever that shared model holds.
        viewModel = new ViewModelProvider(requireActivity()).get(RadioViewModel.class);
        // Binding to getViewLifecycleOwner stops deliveries once the view is destroyed, even
        // before onDestroy removes the observer.
        viewModel.getRadioList().observe(getViewLifecycleOwner(), programsObserver);
    }
}
