package app.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.kossayinfo.R;

import java.util.Objects;

/**
 * Marks one FlexyDialog contact row as chosen and passes its number to the view model.
 */
public final class FlexyContactClickListener implements View.OnClickListener {
    public final FlexyDialog dialog;
    public final LinearLayout container;
    public final String number;
    public final LinearLayout contactView;

    public FlexyContactClickListener(FlexyDialog flexyDialog, LinearLayout linearLayout, String str, LinearLayout linearLayout2) {
        this.dialog = flexyDialog;
        this.container = linearLayout;
        this.number = str;
        this.contactView = linearLayout2;
    }

    @Override
    public final void onClick(View view) {
        FlexyDialog flexyDialog = this.dialog;
        LinearLayout linearLayout = this.container;
        String str = this.number;
        LinearLayout linearLayout2 = this.contactView;
        Objects.requireNonNull(flexyDialog);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = linearLayout.getChildAt(i);
            // A reference comparison with the tag literal; it matches only rows tagged with that
            // same constant.
            if (childAt != null && childAt.getTag() == "contact_view") {
                ((AppCompatImageView) childAt.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_unselected);
            }
        }
        // The view model is updated before the clicked row's image changes.
        flexyDialog.viewModel.setMsisdn(str);
        ((AppCompatImageView) linearLayout2.findViewById(R.id.contact_img)).setImageResource(R.drawable.contact_selected);
    }
}
