/*
 * Sets up the bottom sheet of a BaseSheetDialog when run. It finds the sheet container inside the
 * fragment's dialog, then gives its BottomSheetBehavior a fixed peek height and makes it
 * non-hideable. It exits quietly if the dialog or the container does not exist yet.
 */
package app.ui.dialog;

import android.widget.FrameLayout;

import com.brilerix.kossayinfo.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import base.util.AppUtils;

public final class ConfigureSheetTask implements Runnable {
    public final BaseSheetDialog fragment;

    public ConfigureSheetTask(BaseSheetDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The fragment's dialog must be a BottomSheetDialog, or this cast throws.
        BottomSheetDialog dialog = (BottomSheetDialog) fragment.getDialog();
        if (dialog == null) {
            return;
        }
        FrameLayout layout = dialog.findViewById(R.id.design_bottom_sheet);
        if (layout == null) {
            return;
        }
        // Errors from finding or configuring the behaviour are printed, not rethrown.
        try {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(layout);
            behavior.setPeekHeight(AppUtils.getSheetHeight(true));
            behavior.setHideable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
