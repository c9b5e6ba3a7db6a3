package app.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.kossayinfo.R;

import java.util.Objects;

/**
 * Marks one BeepSmsFragment contact row as chosen and passes its number to the view model.
 */
public final class BipContactClickListener implements View.OnClickListener {
    public final BeepSmsFragment fragment;
    public final LinearLayout container;
    public final String number;
    public final LinearLayout contactView;

    public BipContactClickListener(BeepSmsFragment beepSmsFragment, LinearLayout linearLayout, String str, LinearLayout linearLayout2) {
        this.fragment = beepSmsFragment;
        this.container = linearLayout;
        this.number = str;
        this.contactView = linearLayout2;
    }

    @Override
    public final void onClick(View view) {
        BeepSmsFragment beepSmsFragment = this.fragment;
        LinearLayout linearLayout = this.container;
        String str = this.number;
        LinearLayout linearLayout2 = this.contactView;
        Objects.requireNonNull(beepSmsFragment);
        int childCount = linearLayout.getChildCount();
        // Resets every tagged row first; the tag is compared by reference to the literal
        // "contact_view", which only works with that same interned string.
        for (int i = 0; i < childCount; i++) {
            View childAt = linearLayout.getChildAt(i);
            if (childAt != null && childAt.getTag() == "contact_view") {
                ((AppCompatImageView) childAt.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
            }
        }
        beepSmsFragment.viewModel.setMsisdn(str);
        ((AppCompatImageView) linearLayout2.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
    }
}
