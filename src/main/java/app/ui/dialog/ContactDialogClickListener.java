package app.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.kossayinfo.R;

import java.util.Objects;

/**
 * Marks one ContactDialog row as chosen and stores its number in selectedNumber.
 */
public final class ContactDialogClickListener implements View.OnClickListener {
    public final ContactDialog dialog;
    public final LinearLayout container;
    public final String number;
    public final LinearLayout contactView;

    public ContactDialogClickListener(ContactDialog contactDialog, LinearLayout linearLayout, String str, LinearLayout linearLayout2) {
        this.dialog = contactDialog;
        this.container = linearLayout;
        this.number = str;
        this.contactView = linearLayout2;
    }

    @Override
    public final void onClick(View view) {
        ContactDialog contactDialog = this.dialog;
        LinearLayout linearLayout = this.container;
        String str = this.number;
        LinearLayout linearLayout2 = this.contactView;
        Objects.requireNonNull(contactDialog);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = linearLayout.getChildAt(i);
            // A reference comparison with the literal tag that the rows are given; another String
            // with equal text would not match.
            if (childAt != null && childAt.getTag() == "contact_view") {
                ((AppCompatImageView) childAt.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
            }
        }
        contactDialog.selectedNumber = str;
        ((AppCompatImageView) linearLayout2.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
    }
}
