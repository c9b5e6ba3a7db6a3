/*
 * Handles a tap on one contact row inside ContactDialog. It resets every tagged row in the shared
 * container to the unselected image, stores the tapped number directly in the dialog's
 * selectedNumber field rather than in a view model, and then marks the tapped row as selected.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.kossayinfo.R;

public final class ContactDialogClickListener implements View.OnClickListener {
    public final ContactDialog dialog;
    public final LinearLayout container;
    public final String number;
    public final LinearLayout contactView;

    public ContactDialogClickListener(ContactDialog contactDialog, LinearLayout container, String number, LinearLayout contactView) {
        this.dialog = contactDialog;
        this.container = container;
        this.number = number;
        this.contactView = contactView;
    }

    @Override
    public final void onClick(View view) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            // Rows without the contact_view tag, or null children, are skipped, so non-contact
            // views in the same container keep their images.
            if (child != null && child.getTag() == "contact_view") {
                ((AppCompatImageView) child.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
            }
        }
        // This overwrites any earlier choice, so selectedNumber always holds the number of the
        // last tapped row.
        dialog.selectedNumber = number;
        ((AppCompatImageView) contactView.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
    }
}
