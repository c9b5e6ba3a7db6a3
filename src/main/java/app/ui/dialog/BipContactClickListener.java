/*
 * Handles a tap on one contact row in the beep SMS fragment's number list. It first resets the
 * image of every tagged row in the shared container to unselected, then hands the tapped number to
 * the fragment's view model as the MSISDN, and finally marks the tapped row as selected, so only
 * that tagged row shows the selected image.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.kossayinfo.R;

public final class BipContactClickListener implements View.OnClickListener {
    public final BeepSmsFragment fragment;
    public final LinearLayout container;
    public final String number;
    public final LinearLayout contactView;

    public BipContactClickListener(BeepSmsFragment beepSmsFragment, LinearLayout container, String number, LinearLayout contactView) {
        this.fragment = beepSmsFragment;
        this.container = container;
        this.number = number;
        this.contactView = contactView;
    }

    @Override
    public final void onClick(View view) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            // Only children carrying the contact_view tag that ContactsObserver gives each
            // inflated row are reset; any other child of the container is left untouched.
            if (child != null && child.getTag() == "contact_view") {
                ((AppCompatImageView) child.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
            }
        }
        // The view model's MSISDN follows the last tapped row, which replaces the first-row
        // preselection made when the list was built.
        fragment.viewModel.setMsisdn(number);
        ((AppCompatImageView) contactView.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
    }
}
