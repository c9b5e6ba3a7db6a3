/*
 * Forces the bottom sheet of a BaseSheetDialog fully open when run. It uses the same dialog and
 * container lookup as ConfigureSheetTask and does nothing while either is absent.
 */
package app.ui.dialog;

import android.widget.FrameLayout;

import com.brilerix.kossayinfo.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ExpandSheetTask implements Runnable {
    public final BaseSheetDialog fragment;

    public ExpandSheetTask(BaseSheetDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        BottomSheetDialog dialog = (BottomSheetDialog) fragment.getDialog();
        if (dialog == null) {
            return;
        }
        FrameLayout layout = dialog.findViewById(R.id.design_bottom_sheet);
        if (layout == null) {
            return;
        }
        // Unlike ConfigureSheetTask, this does not catch errors from BottomSheetBehavior.from.
        BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
