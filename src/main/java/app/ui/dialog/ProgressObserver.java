package app.ui.dialog;

import android.view.View;

import androidx.lifecycle.Observer;

import app.api.ResultCode;

import com.brilerix.kossayinfo.R;

/**
 * Shows or hides FlexyDialog's progress bar according to the observed result code. It is visible
 * only while the code is starting and invisible for any other code, null included. Nothing happens
 * while the dialog has no view.
 */
public final class ProgressObserver implements Observer<ResultCode> {
    public final FlexyDialog dialog;

    public ProgressObserver(FlexyDialog flexyDialog) {
        this.dialog = flexyDialog;
    }

    @Override
    public final void onChanged(ResultCode resultCode) {
        if (this.dialog.getView() != null) {
            if (resultCode == ResultCode.starting) {
                this.dialog.getView().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the bar's space in the layout, so nearby views
                // do not shift when loading ends.
                this.dialog.getView().findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            }
        }
    }
}
