/*
 * Click handler for one number row built by NumbersObserver. It first sets every row's icon to
 * unselected, then marks the tapped row and copies its number into the view model's consumer name.
 * As a result, the last tap decides which number the dialog confirms.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.kossayinfo.R;

/**
 * Marks the tapped number as chosen and stores it on the view model's consumer.
 */
public final class ContactClickListener implements View.OnClickListener {

    public final SharingDialog fragment;
    public final LinearLayout container, selectedView;
    public final String number;

    public ContactClickListener(SharingDialog fragment, LinearLayout container, String number, LinearLayout selectedView) {
        this.fragment = fragment;
        this.container = container;
        this.number = number;
        this.selectedView = selectedView;
    }

    @Override
    public final void onClick(View view) {
        final int childCount = container.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            // Rows are recognised by the "contact_view" tag that NumbersObserver sets; both sides
            // use the same string literal, which Java interns, so the reference comparison
            // matches.
            if (child != null && child.getTag() == "contact_view") {
                ((AppCompatImageView)child.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
            }
        }
        fragment.viewModel.consumer.name = number;
        ((AppCompatImageView)selectedView.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
    }
}
