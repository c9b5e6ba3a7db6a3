/*
 * Dialog that shows a title and a description passed in through its arguments. newInstance packs
 * both strings into the arguments, onCreateDialog reads them back into fields and calls dismiss
 * when either one is missing or empty, onCreateView inflates the layout on a transparent window,
 * and onViewCreated writes both strings into their text views.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.brilerix.kossayinfo.R;

public class ServiceDetailDialogFragment extends DialogFragment {


    /**
     * Filled from the arguments in onCreateDialog; it is an empty string when the key is absent.
     */
    public String description;
    public String title;

    /**
     * Use this factory, since onCreateDialog reads both values from the arguments.
     */
    public static ServiceDetailDialogFragment newInstance(String title, String description) {
        ServiceDetailDialogFragment fragment = new ServiceDetailDialogFragment();
        Bundle args = new Bundle();
        args.putString("description", description);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing key becomes an empty string, so the isEmpty checks below never meet null
        // unless a null value was stored under the key.
        title = getArguments().getString("title", "");
        description = getArguments().getString("description", "");
        // An empty title or description triggers dismiss, but a dialog is still returned, as this
        // method must always return one.
        if (description.isEmpty() || title.isEmpty()) dismiss();
        return new Dialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout to use as dialog
        final View v = inflater.inflate(R.layout.dialog_service_detail, container, false);
        // The window background is cleared so that only the layout's own background shows around
        // the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatTextView titleView = view.findViewById(R.id.bonus_detail_title);
        AppCompatTextView descriptionView = view.findViewById(R.id.bonus_detail_description);
        // Both fields were set in onCreateDialog, which runs before the view is created, so they
        // hold the argument values here.
        titleView.setText(this.title);
        descriptionView.setText(this.description);

    }
}
