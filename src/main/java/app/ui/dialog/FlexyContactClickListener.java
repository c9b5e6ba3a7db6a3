/*
 * Handles a tap on one contact row in FlexyDialog. It resets every tagged row in the shared
 * container to the unselected image, passes the tapped number to the dialog's view model as the
 * MSISDN, and then marks the tapped row as selected, so only one tagged row looks chosen.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.kossayinfo.R;

public final class FlexyContactClickListener implements View.OnClickListener {
    public final FlexyDialog dialog;
    public final LinearLayout container;
    public final String number;
    public final LinearLayout contactView;

    public FlexyContactClickListener(FlexyDialog flexyDialog, LinearLayout container, String number, LinearLayout contactView) {
        this.dialog = flexyDialog;
        this.container = container;
        this.number = number;
        this.contactView = contactView;
    }

    @Override
    public final void onClick(View view) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            // Only children tagged contact_view are reset, so other views placed in the container
            // keep their images.
            if (child != null && child.getTag() == "contact_view") {
                ((AppCompatImageView) child.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
            }
        }
        // The view model, not the view, holds the selection; the image change below only mirrors
        // it.
        dialog.viewModel.setMsisdn(number);
        ((AppCompatImageView) contactView.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
    }
}
