/*
 * Shows one radio program in a dialog layout. onViewCreated caches the view lookups, then a
 * HeaderBinder observes the activity-scoped RadioViewModel's station data for this view's
 * lifecycle. onDestroy detaches that observer and clears the view model's fetched flag.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.screens.RadioViewModel;
import app.service.program.Program;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brilerix.kossayinfo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProgramDialogFragment extends BaseFragment {

    public RadioViewModel viewModel;

    public Observer<Program> programObserver;

    public CircleImageView imageView;
    public TextView titleView, timeView, descriptionView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_radio_program, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            // Removes the observer registered in onViewCreated so it does not outlive this view.
            viewModel.getRadioStation().removeObserver(programObserver);
        }
        // Clearing fetched lets RadioFragment open another program detail dialog on its next
        // RADIO_CURRENT_PROGRAM event.
        viewModel.fetched = false;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        titleView = view.findViewById(R.id.program_title);
        timeView = view.findViewById(R.id.program_time);
        descriptionView = view.findViewById(R.id.program_description);
        imageView = view.findViewById(R.id.program_image);
        programObserver = new HeaderBinder(this);
        // Scoping to the activity returns the same RadioViewModel instance that RadioFragment
        // obtains from that activity, so radioId and fetched are shared.
        viewModel = new ViewModelProvider(requireActivity()).get(RadioViewModel.class);
        viewModel.getRadioStation().observe(getViewLifecycleOwner(), programObserver);
    }
}
