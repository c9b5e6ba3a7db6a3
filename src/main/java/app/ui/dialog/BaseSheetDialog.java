/*
 * Base for the bottom-sheet dialogs in this package: it keeps the attached Context and an
 * EventListener that subclasses notify, expands the sheet once after its first layout pass, and
 * hides the keyboard on pause. Subclasses call wrapSheet after swapping visible sections so the
 * sheet fits its new content, or expandSheet to give it a fixed height. Either way, a follow-up
 * task is then posted on the view.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.brilerix.kossayinfo.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.listener.EventListener;
import app.ui.base.BaseActivity;
import base.util.AppUtils;

public class BaseSheetDialog extends BottomSheetDialogFragment {

    /**
     * Set in onAttach and null before it; subclasses use it for resources, analytics and the
     * keyboard.
     */
    public Context context;

    /**
     * Receives the events subclasses send, such as OFFER_SUCCESS, SHARING_CONFIRMATION or UPDATE.
     */
    public EventListener navigator;

    /**
     * Does nothing to the height until the dialog exists; the sheet is found by the Material
     * library's design_bottom_sheet id.
     */
    public void wrapSheet(final View view) {
        if (view == null) {
            return;
        }

        view.getViewTreeObserver();
        if (getDialog() != null) {
            View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // WRAP_CONTENT lets the sheet shrink or grow to fit its content.
                bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        // The task goes on the view's message queue, so it runs after this call returns, with the
        // new height already in the layout params.
        view.post(new ExpandSheetTask(this));
    }

    public void expandSheet(final View view) {
        if (view == null) {
            return;
        }

        view.getViewTreeObserver();
        if (getDialog() != null) {
            View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Unlike wrapSheet, the sheet gets the fixed height from AppUtils.getSheetHeight
                // instead of fitting its content.
                bottomSheet.getLayoutParams().height = AppUtils.getSheetHeight(true);
            }
        }

        view.post(new ConfigureSheetTask(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onPause() {
        super.onPause();

        // hideKeyboard takes a view; when the fragment has none, a new View built from the stored
        // context is passed so the call still happens.
        View v;
        if (getView() != null) {
            v = getView().findFocus();
        } else {
            v = new View(context);
        }
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).hideKeyboard(v);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ViewTreeObserver observer = view.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the sheet is expanded once;
                // later layouts keep whatever state the user dragged it to.
                ViewTreeObserver localObserver = view.getViewTreeObserver();
                if (localObserver != null)
                    localObserver.removeOnGlobalLayoutListener(this);

                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                if (dialog == null) {
                    return;
                }

                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet == null) {
                    return;
                }

                // The behavior is read from the sheet container, not from the fragment's content
                // view, because the Material dialog attaches it there.
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }
}
