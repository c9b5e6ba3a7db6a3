/*
 * Opens a ListDialog of prayer-time department names when clicked. It stores the dialog on the
 * RamadanFragment as departmentPicker, with that fragment as navigator, and preselects the
 * department that ServiceManager reports.
 */
package app.ui.fragments;

import android.view.View;

import app.remote.jobs.ServiceManager;
import app.ui.dialog.ListDialog;

import base.util.AppUtils;

import com.brilerix.internet.AppDelegate;

import java.util.ArrayList;
import java.util.Objects;

public final class ShowListClickListener implements View.OnClickListener {
    public final RamadanFragment fragment;

    public ShowListClickListener(RamadanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ListDialog dialog = new ListDialog();
        fragment.departmentPicker = dialog;
        dialog.navigator = fragment;
        // Throws a NullPointerException at once if the fragment's view model is not set yet.
        Objects.requireNonNull(fragment.viewModel);
        ServiceManager manager = ServiceManager.getInstance();
        String lang = AppUtils.getLanguage(AppDelegate.instance.getApplicationContext());
        ArrayList<String> departments = new ArrayList<>();
        // A null prayerTimes list yields an empty dialog instead of a crash; names are resolved
        // in the current app language.
        int length = manager.prayerTimes != null ? manager.prayerTimes.size() : 0;
        for (int i = 0; i < length; i++) {
            departments.add(manager.prayerTimes.get(i).name.getText(lang));
        }
        // Names keep the order of prayerTimes, so a dialog position maps to the same index in that
        // list.
        dialog.items = departments;
        fragment.departmentPicker.selectedPosition = ServiceManager.getInstance().getDepartment();
        fragment.departmentPicker.show(fragment.getChildFragmentManager(), "list_fragment");
    }
}
